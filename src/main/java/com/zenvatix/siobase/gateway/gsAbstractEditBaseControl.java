/*
 * Holds an edit control's settings apart from any view: position, size, caption, flags, styling,
 * data source, cursor and editor. It pushes them to the visual object kept in component, which
 * each forwarding method casts to gsEditBaseControl. Subclasses create that object, call
 * AssignEvents, then call SetCommonProperties, which copies every stored setting across, with the
 * editor's geometry taking priority. After that, setters such as setEnabled, setVisible and
 * SetSize forward changes to the live component, and GetValue and SetValue read and write through
 * it. Clicks and value changes come back from the component to the editor and to the listeners
 * registered here.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;

import java.util.ArrayList;

/**
 * Declared abstract but has no abstract members, so it is used only through subclasses that supply
 * a CreateVisualComponent method.
 */
public abstract class gsAbstractEditBaseControl {

    public boolean getHideCaption() {
        return hideCaption;
    }

    public void setHideCaption(boolean hideCaption) {
        this.hideCaption = hideCaption;
    }

    public ViewParent getParent() {
        return parent;
    }

    public void setParent(ViewParent parent) {
        this.parent = parent;
    }

    public Object getParentView() {
        return parentView;
    }

    public void setParentView(Object parentView) {
        this.parentView = parentView;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    private int top;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    private int left;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Defaults to ViewGroup.LayoutParams.WRAP_CONTENT, so a control whose size is never set, and
     * which has no editor, asks its view to fit its content.
     */
    private int width= ViewGroup.LayoutParams.WRAP_CONTENT;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    private int height= ViewGroup.LayoutParams.WRAP_CONTENT;

    private String caption;


    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {this.caption = caption; }

    private Boolean required;

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    private Boolean onlyRead;

    public Boolean getOnlyRead() {
        return onlyRead;
    }

    public void setOnlyRead(Boolean onlyRead) {
        this.onlyRead = onlyRead;
    }

    private gsEditor editor;

    public gsEditor getEditor() {
        return editor;
    }

    public void setEditor(gsEditor editor) {
        this.editor = editor;
    }

    private Object dataSource;

    public Object getDataSource() {
        return dataSource;
    }

    public void setDataSource(Object dataSource) {
        this.dataSource = dataSource;
    }

    private Object abstractBinding;

    public Object getAbstractBinding() {
        return abstractBinding;
    }

    public void setAbstractBinding(Object abstractBinding) {
        this.abstractBinding = abstractBinding;
    }

    /**
     * Only stored here and handed to the component in SetCommonProperties; no code here reads its
     * fields.
     */
    private Camera.Size size;

    public Camera.Size getSize() {
        return size;
    }

    public void setSize(Camera.Size size) {
        this.size = size;
    }

    /**
     * A Boolean wrapper that defaults to true and is passed unchanged to the component in
     * SetCommonProperties.
     */
    private Boolean enabled= true;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {

        this.enabled = enabled;
        // Forwards the new value at once if the component exists; otherwise the stored value is
        // applied later by SetCommonProperties.
        ChangeEnabled();
    }

    private Point location;

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    private Boolean visible= true;

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
        // Before the component exists only the field changes; SetCommonProperties later passes it
        // on.
        if (component != null) {
            ((gsEditBaseControl) component).setVisible(visible);
        }
    }

    /**
     * The only styling value with a default; background, border and font colour stay null until
     * set and reach the component as null.
     */
    protected Float elementFontSize= 14.0f;

    public Float getElementFontSize() {
        return elementFontSize;
    }

    public void setElementFontSize(Float elementFontSize) {
        this.elementFontSize = elementFontSize;
    }

    protected Paint elementBackground;

    public Paint getElementBackground() {
        return elementBackground;
    }

    public void setElementBackground(Paint elementBackground) {
        this.elementBackground = elementBackground;
    }


    protected Paint elementBorderBrush;

    public Paint getElementBorderBrush() {
        return elementBorderBrush;
    }

    public void setElementBorderBrush(Paint elementBorderBrush) {
        this.elementBorderBrush = elementBorderBrush;
    }

    protected Float elementBorderThickness;

    public Float getElementBorderThickness() {
        return elementBorderThickness;
    }

    public void setElementBorderThickness(Float elementBorderThickness) {
        this.elementBorderThickness = elementBorderThickness;
    }

    protected Float elementBorderCornerRadius;

    public Float getElementBorderCornerRadius() {
        return elementBorderCornerRadius;
    }

    public void setElementBorderCornerRadius(Float elementBorderCornerRadius) {
        this.elementBorderCornerRadius = elementBorderCornerRadius;
    }

    protected Float elementBorderPadding;

    public Float getElementBorderPadding() {
        return elementBorderPadding;
    }

    public void setElementBorderPadding(Float elementBorderPadding) {
        this.elementBorderPadding = elementBorderPadding;
    }

    protected Color elementFontColor;

    public Color getElementFontColor() {
        return elementFontColor;
    }

    public void setElementFontColor(Color elementFontColor) {
        this.elementFontColor = elementFontColor;
    }

    /**
     * Null before a subclass's CreateVisualComponent and again after Dispose; the forwarding
     * methods below check for null and then cast to gsEditBaseControl.
     */
    protected Object component;

    public Object getComponent() { return  component; }
    public void setComponent(Object value) { component = value; }

    protected Context context;

    public Context getContext() { return  context; }
    public void setContext(Context value) { context = value; }

    private pCursor dataCursor;
    public pCursor getDataCursor() { return  dataCursor; }
    public void setDataCursor(pCursor value) { dataCursor = value; }

    private Object parentView;
    private ViewParent parent;

    /**
     * Replaces top, left, width and height with the editor's values, discarding anything set
     * through the setters. It calls getEditor() without a check, so callers must make sure an
     * editor is set.
     */
    public void SetValuesFromEditor()
    {
        setTop(getEditor().getEditorYPos());
        setLeft(getEditor().getEditorXPos());
        setWidth(getEditor().getEditorWidth());
        setHeight(getEditor().getEditorHeight());
    }

    protected boolean hideCaption= false;

    /**
     * Must run after component has been assigned, because it casts and calls it directly. The
     * editor's geometry is copied first so that it wins. For example, setWidth(200) followed by an
     * editor width of 150 gives the view a width of 150.
     */
    protected  void SetCommonProperties()
    {
        if (getEditor() != null) {
            SetValuesFromEditor();
        }

        ((gsEditBaseControl)component).setViewTop(this.top);
        ((gsEditBaseControl)component).setViewLeft(this.left);
        ((gsEditBaseControl)component).setViewWidth(this.width);
        ((gsEditBaseControl)component).setViewHeight(this.height);

        ((gsEditBaseControl)component).setCaption(this.caption);
        ((gsEditBaseControl)component).setDataSource(dataSource);
        ((gsEditBaseControl)component).setDataCursor(dataCursor);
        ((gsEditBaseControl)component).setEditor(editor);
        ((gsEditBaseControl)component).setElementBackground(this.elementBackground);
        ((gsEditBaseControl)component).setElementBorderBrush(this.elementBorderBrush);
        ((gsEditBaseControl)component).setElementBorderCornerRadius(this.elementBorderCornerRadius);
        ((gsEditBaseControl)component).setElementBorderPadding(this.elementBorderPadding);
        ((gsEditBaseControl)component).setElementBorderThickness(this.elementBorderThickness);
        ((gsEditBaseControl)component).setElementFontColor(this.elementFontColor);
        ((gsEditBaseControl)component).setElementFontSize(this.elementFontSize);
        ((gsEditBaseControl)component).setEnabled(this.enabled);
        ((gsEditBaseControl)component).setLocation(this.location);
        ((gsEditBaseControl)component).setOnlyRead(this.onlyRead);
        ((gsEditBaseControl)component).setParentView(this.parent);
        ((gsEditBaseControl)component).setParentView(this.parentView);
        ((gsEditBaseControl)component).setRequired(this.required);
        ((gsEditBaseControl)component).setSize(this.size);
        ((gsEditBaseControl)component).setVisible(this.visible);
        ((gsEditBaseControl)component).setHideCaption(this.hideCaption);
        ((gsEditBaseControl)component).setIdentifier(this.id);

    }

    /**
     * Passed to the component through setIdentifier in SetCommonProperties.
     */
    private int id;

    public void setId(int value) { id= value; }
    public int getId() { return id; }

    /**
     * Called by setEnabled; before the component exists nothing happens here.
     */
    public void ChangeEnabled()
    {
        if (component != null) {
            ((gsEditBaseControl)component).setEnabled(enabled);
        }
    }

    public void SetValue(Object value)
    {
        // With no component the value is dropped and is not stored for later.
        if (component != null) {
            ((gsEditBaseControl)component).SetValue(value);
        }
    }

    /**
     * Returns null when there is no component, so a null result can mean either that there is no
     * view or that the value is null.
     */
    public Object GetValue()
    {
        if (component != null) {
            return ((gsEditBaseControl)component).GetValue();
        }

        return null;
    }


    /**
     * The size is stored even without a component, so a later SetCommonProperties applies it,
     * unless an editor is set and its size takes priority.
     */
    public void SetSize(int width, int height)
    {
        setWidth(width);
        setHeight(height);
        if (component != null) {
            ((gsEditBaseControl)component).setSize(width, height);
        }
    }

    /**
     * Passes DSNId to the component's own toRightOf. The call is skipped when the component is
     * null or is not a gsEditBaseControl; the three placement methods below behave the same way.
     */
    public void toRightOf(int DSNId)
    {
        if ((component != null) && 	((component instanceof gsEditBaseControl)) )
        {
            ((gsEditBaseControl)component).toRightOf(DSNId);
        }
    }

    public void toBelowOf(int DSNId)
    {
        if ((component != null) && 	((component instanceof gsEditBaseControl)) )
        {
            ((gsEditBaseControl)component).toBelowOf(DSNId);
        }
    }

    public void toTopOf(int DSNId)
    {
        if ((component != null) && 	((component instanceof gsEditBaseControl)) )
        {
            ((gsEditBaseControl)component).toTopOf(DSNId);
        }
    }

    public void toLeftAlign()
    {
        if ((component != null) && 	((component instanceof gsEditBaseControl)) )
        {
            ((gsEditBaseControl)component).toLeftAlign();
        }
    }

    /**
     * Clears component in every case, so later forwarding calls do nothing and GetValue returns
     * null until a subclass creates a new component.
     */
    public void Dispose()
    {
        if ((component != null) && 	((component instanceof gsEditBaseControl)) )
        {
            ((gsEditBaseControl)component).Dispose();
        }

        component= null;
    }

    /**
     * The base setCaption only stores the text, so this asks a live component to refresh its
     * caption; some subclasses instead override setCaption to forward the text.
     */
    public void UpdateCaption()
    {
        if ((component != null) && 	((component instanceof gsEditBaseControl)) )
        {
            ((gsEditBaseControl)component).UpdateCaption();
        }
    }

    // region disparadores de eventos para los comonentes de la app

    public interface OnAbstractControlClickListener {

        public void onClick(Object src, gsEditor editor);
    }

    /**
     * Holds a single listener, and setting it replaces the previous one. When an editor is
     * present, AssignEvents overwrites it with the editor's internal listener.
     */
    public OnAbstractControlClickListener onAbstractControlClickListener = null;

    public void setOnControlClickListener(OnAbstractControlClickListener listener) {
        onAbstractControlClickListener = listener;
    }

    public interface OnAbstractControlChangeValueListener {

        public void onChangeValue(Object oldvalue, Object newValue);
    }

    public OnAbstractControlChangeValueListener onAbstractControlChangeValueListener = null;
    public void setOnControlChangeValueListener(OnAbstractControlChangeValueListener listener) {
        onAbstractControlChangeValueListener = listener;
    }

    /**
     * The editor is told first through CurrentValueChanged, then the external listener; both get
     * the same old and new pair. AssignEvents routes the component's value-change events here.
     */
    protected void ControlChangeValue(Object oldvalue, Object newValue) {

        if (getEditor() != null) {
            getEditor().CurrentValueChanged(oldvalue, newValue);
        }
        if (onAbstractControlChangeValueListener != null) {
            onAbstractControlChangeValueListener.onChangeValue(oldvalue, newValue);
        }
    }

    // endregion disparadores de eventos para los comonentes de la app

    protected void AssignEvents() {

        // When an editor is set, this wires clicks through to the editor's own click listener and
        // lets the editor read and write the value through this control. The component's listeners
        // are attached in every case.
        if (getEditor() != null) {

            // Looks up editor.onEditorControlClickListener at click time, so the editor's listener
            // may be assigned after AssignEvents has run.
            getEditor().internalListener = new OnAbstractControlClickListener() {
                @Override
                public void onClick(Object src, gsEditor editor)
                {
                    if (editor.onEditorControlClickListener != null) {
                        editor.onEditorControlClickListener.onClick(src, editor);
                    }
                }
            };

            // Replaces any click listener set earlier on this control; a later call to
            // setOnControlClickListener would in turn cut the editor out of click handling.
            setOnControlClickListener((OnAbstractControlClickListener)getEditor().internalListener);

            // Editor reads go through GetValue, so they return null while no component exists, and
            // editor writes made then are lost.
            getEditor().setOnCurrentValueListener(new gsEditor.OnCurrentValueListener() {
                @Override
                public Object onGetCurrentValue() {
                    return GetValue();
                }

                @Override
                public void OnSetCurrentValue(Object value) {
                    SetValue(value);
                }
            });
        }

        ((gsEditBaseControl)component).setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object src, gsEditor editor) {

                // Reads the field when the click happens, so a listener set after AssignEvents
                // still receives clicks.
                if (onAbstractControlClickListener != null) {
                    onAbstractControlClickListener.onClick(src, editor);
                }
            }
        });

        ((gsEditBaseControl)component).setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {

            @Override
            public void onChangeValue(Object oldValue, Object newValue) {
                ControlChangeValue(oldValue, newValue);
            }
        });
    }

    // region Binding

    public interface OnBindingValueChanged {

        public void BindingValueChanged(Object srcController, ArrayList<gsSubscriptorFieldMap> TargetController);
    }

    /**
     * A list, so several listeners can be registered; a listener added twice is called twice for
     * each event.
     */
    public ArrayList<OnBindingValueChanged> onBindingValueChanged = new ArrayList<OnBindingValueChanged>();

    public void addOnBindingValueChanged(OnBindingValueChanged listener) {
        onBindingValueChanged.add(listener);
    }
    /**
     * Uses ArrayList.remove(Object), which removes only the first matching registration of the
     * listener.
     */
    public void removeOnColumnChange(OnBindingValueChanged listener) {
        onBindingValueChanged.remove(listener);
    }
    public void clearOnBindingValueChanged() {
        onBindingValueChanged.clear();
    }

    /**
     * Calls each listener in the order it was registered. The component parameter shadows the
     * field, so listeners receive the argument passed in, not this control's view. A listener that
     * adds or removes listeners during the loop causes a ConcurrentModificationException.
     */
    public void BindingValueChanged(Object component, ArrayList<gsSubscriptorFieldMap> maplist)
    {
        if (onBindingValueChanged != null) {

            for (OnBindingValueChanged listener : onBindingValueChanged) {
                listener.BindingValueChanged(component, maplist);
            }
        }
    }

    //endregion Binding


}

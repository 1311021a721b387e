/*
 * Base class for data-bound edit controls, each laid out as a vertical LinearLayout. It holds the
 * control's editor, data cursor, caption and styling state; subclasses supply GetValue/SetValue
 * and may override the cursor-event hooks. CreateVisualComponent drives setup: it resolves the
 * view width and height into layout params through setSize, builds the caption TextView in
 * constructUI, fills it in displayCaption, and, when a cursor is set, registers listeners that
 * forward to the Cursor*Event hooks. Enabled state is worked out from the enabled flag and the
 * editor's field settings and applied through _EnableDisable, which subclasses extend to reach
 * their inner widgets. Dispose removes the cursor listeners and destroys a lookup data domain held
 * by the editor.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;

import java.util.ArrayList;

abstract public class gsEditBaseControl extends LinearLayout {

	private pCursor dataCursor;
	private Object parentView;
	protected String caption;
	private Boolean required;
	private Boolean onlyRead = false;
	private gsEditor editor;
	private Object dataSource;
	private Object abstractBinding;
	private Camera.Size size;
	private Boolean enabled;
	private Point location;

	protected int NEXTEDITOR;
	protected int IDENTIFIER;
	/**
	 * When true, displayCaption shows the caption bold with a " (*)" suffix even if the editor
	 * field is not marked required.
	 */
	public boolean CAPTION_REMARK;

	/**
	 * Read by constructUI, so it must be set before CreateVisualComponent; it collapses the
	 * caption row to zero height rather than removing it.
	 */
	private boolean noCaption;



	public boolean getHideCaption() {
		return hideCaption;
	}

	public void setHideCaption(boolean hidecaption) {
		this.hideCaption = hidecaption;
	}

	public void setNoCaption(boolean nocaption) {
		this.noCaption = nocaption;
	}

	public boolean getNoCaption() {
		return this.noCaption;
	}

	/**
	 * Falls back to layer 0 when no editor is attached.
	 */
	protected int getLayer(){
		if (getEditor() != null){
			return getEditor().getLayer();
		}else
			return 0;

	}

	private Boolean visible;
	protected Float elementFontSize = 14f;

	protected Paint elementBackground;
	protected Paint elementBorderBrush;
	protected Float elementBorderThickness;
	protected Float elementBorderCornerRadius;
	protected Float elementBorderPadding;
	protected Color elementFontColor;





	public pCursor getDataCursor() {
		return dataCursor;
	}

	public void setDataCursor(pCursor dataCursor) {
		this.dataCursor = dataCursor;
	}

	public Object getParentView() {
		return parentView;
	}
	public void setParentView(Object parentView) {
		this.parentView = parentView;
	}

	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Boolean getRequired() {
		return required;
	}
	public void setRequired(Boolean required) {
		this.required = required;
	}

	public Boolean getOnlyRead() {
		return onlyRead;
	}
	public void setOnlyRead(Boolean onlyRead) {
		this.onlyRead = onlyRead;
	}

	public gsEditor getEditor() {
		return editor;
	}
	public void setEditor(gsEditor editor) {
		this.editor = editor;
	}

	public Object getDataSource() {
		return dataSource;
	}
	public void setDataSource(Object dataSource) {
		this.dataSource = dataSource;
	}

	public Object getAbstractBinding() {
		return abstractBinding;
	}
	public void setAbstractBinding(Object abstractBinding) {
		this.abstractBinding = abstractBinding;
	}

	public Camera.Size getSize() {
		return size;
	}
	public void setSize(Camera.Size size) {
		this.size = size;
	}

	public Boolean getEnabled() {
		return enabled;
	}
	public void setEnabled(Boolean enabled) {
		// Recomputes through ChangeEnabled right away, so editor field rules can still disable the
		// control after a true. A call with a primitive boolean resolves to
		// View.setEnabled(boolean) instead of this Boolean overload.
		this.enabled = enabled;
		ChangeEnabled();
	}

	public Point getLocation() {
		return location;
	}
	public void setLocation(Point location) {
		this.location = location;
	}

	public Boolean getVisible() {
		return visible;
	}
	public void setVisible(Boolean visible) {
		this.visible = visible;
		// Unboxes the stored Boolean, so a null argument throws here; hiding uses GONE so the
		// control frees its layout space.
		if (this.visible == true)
		{
			this.setVisibility(View.VISIBLE);
		}
		else
		{
			this.setVisibility(View.GONE);
		}
	}

	public Float getElementFontSize() {
		return elementFontSize;
	}
	public void setElementFontSize(Float elementFontSize) {
		this.elementFontSize = elementFontSize;
	}

	public Paint getElementBackground() {
		return elementBackground;
	}
	public void setElementBackground(Paint elementBackground) {
		this.elementBackground = elementBackground;
	}

	public Paint getElementBorderBrush() {
		return elementBorderBrush;
	}
	public void setElementBorderBrush(Paint elementBorderBrush) {
		this.elementBorderBrush = elementBorderBrush;
	}

	public Float getElementBorderThickness() {
		return elementBorderThickness;
	}
	public void setElementBorderThickness(Float elementBorderThickness) {
		this.elementBorderThickness = elementBorderThickness;
	}

	public Float getElementBorderCornerRadius() {
		return elementBorderCornerRadius;
	}
	public void setElementBorderCornerRadius(Float elementBorderCornerRadius) {
		this.elementBorderCornerRadius = elementBorderCornerRadius;
	}

	public Float getElementBorderPadding() {
		return elementBorderPadding;
	}
	public void setElementBorderPadding(Float elementBorderPadding) {
		this.elementBorderPadding = elementBorderPadding;
	}

	public Color getElementFontColor() {
		return elementFontColor;
	}
	public void setElementFontColor(Color elementFontColor) {
		this.elementFontColor = elementFontColor;
	}

	//InnerControls
	LinearLayout innerLayout;
	TextView innerCaption;
	/**
	 * Rebuilt by setSize and by the sized constructor, then applied as this view's layout params.
	 */
	protected LinearLayout.LayoutParams rLayout;
	private int viewTop;
	private int viewLeft;
	/**
	 * CreateVisualComponent reads width and height: 0 means wrap content, and -5 for both skips
	 * sizing and the caption row.
	 */
	private int viewWidth;
	private int viewHeight;

	public int getViewTop(){
		return viewTop;
	}

	public void setViewTop(int top){
		viewTop = top;
	}

	public int getViewLeft(){
		return viewLeft;
	}

	public void setViewLeft(int left){
		viewLeft = left;
	}

	public int getViewWidth(){
		return viewWidth;
	}

	public void setViewWidth(int width){
		viewWidth = width;
	}

	public int getViewHeight(){
		return viewHeight;
	}

	public void setViewHeight(int height){
		viewHeight = height;
	}




	protected Context theContext;

	protected boolean hideCaption = false;

	public gsEditBaseControl(Context context) {
		super(context);
		// This constructor builds no layout params and does not link the editor; sizing happens
		// later in CreateVisualComponent.
		this.setPadding(0, 0, 0, 0);
		this.setOrientation(LinearLayout.VERTICAL);
		NEXTEDITOR = 0;
		IDENTIFIER = 0;
		CAPTION_REMARK = false;
		onlyRead = false;
		visible = enabled = true;
		elementFontSize = 14f;
		hideCaption = false;
		noCaption = false;
		theContext = context;
		setBackgroundColor(Color.TRANSPARENT);
		setClipChildren(false);
		setClipToPadding(false);
	}
	
	public gsEditBaseControl(Context context, int width, int height) {
		super(context);
		NEXTEDITOR = 0;
		IDENTIFIER = 0;
		CAPTION_REMARK = false;
		onlyRead = false;
		visible = enabled = true;
		elementFontSize = 14f;
		hideCaption = false;
		noCaption = false;
		this.setOrientation(LinearLayout.VERTICAL);
		
		// Width and height are taken as dp; a non-zero editor weight is copied so a LinearLayout
		// parent can share extra space by weight.
		rLayout = new LinearLayout.LayoutParams(pBasics.DPtoPixels(width), pBasics.DPtoPixels(height));
		if (getEditor() != null)
			if (getEditor().getWeight() != 0)
				rLayout.weight = getEditor().getWeight();
		this.setLayoutParams(rLayout);

		theContext = context;
		setBackgroundColor(Color.TRANSPARENT);		
		setClipChildren(false);
		setClipToPadding(false);

		InitializeComponentPointer();
	}

	protected void constructUI(int width, int height){
		// Toolbar, label and date-range controls get no caption TextView here; every other control
		// gets one as its first child.
		if (!(this instanceof gsToolBar) && !(this instanceof gsEditLabel) && !(this instanceof gsEditDateRange)){


			
			innerCaption = new TextView(theContext);
			innerCaption.setTypeface(psCommon.tf_Normal);
			innerCaption.setSingleLine();

			innerCaption.setTextColor(Color.BLACK);
			// Screens that are not over 8 inches get a fixed 12dip caption; larger ones keep the
			// TextView's default size.
			if (!pBasics.isPlus8Inch()) innerCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

			TextPaint paint = innerCaption.getPaint();

			int layoutHeight = 0;

			// Sample text used only to measure the height of a single caption line
			String captiontext = "ZZZ";

			StaticLayout capLayout = null;
			// One line of sample text at 1000px width gives the height of a single caption line;
			// 3px is added, so a 16px line yields a 19px caption row.
			capLayout = new StaticLayout(captiontext, paint, 1000, Layout.Alignment.ALIGN_NORMAL, 1,
					0, true);

			Canvas capCanvas = new Canvas();
			capLayout.draw(capCanvas);

			layoutHeight = capLayout.getHeight();

			layoutHeight = layoutHeight + 3;

			// Tab components and no-caption controls keep the TextView but give it zero height, so
			// displayCaption can still set its text without taking space.
			if (this instanceof gsEditTabComponent)
				layoutHeight = 0;

			if (this.getNoCaption())
				layoutHeight = 0;
			
			
			
			// Added before any subclass widget, so the caption row always sits above the control's
			// own view.
			if  (!(this instanceof gsEditText)){
				innerCaption.setLayoutParams(new LinearLayout.LayoutParams(-1, layoutHeight));
				this.addView(innerCaption);
			}else{
				innerCaption.setLayoutParams(new LinearLayout.LayoutParams(-1, layoutHeight));
				this.addView(innerCaption);
			}
			
			// Subclasses add their widgets through innerLayout, which is the control itself.
			innerLayout = this;
		}
		if (this instanceof gsEditDateRange){
			
			innerLayout = this;
		}

	}

	protected void  displayCaption(){

		// Button controls use the caption row only as a blank spacer, shown when there is a label
		// (editor label, or caption with no editor), so they line up with captioned controls; the
		// other listed types are left alone.
		if (this instanceof gsEditButtonSimple || this instanceof gsEditButton || this instanceof gsToolBar || this instanceof gsEditLabel || this instanceof gsEditDateRange) {
			
			if (this instanceof gsEditButtonSimple || this instanceof gsEditButton){
				if (!hideCaption){
					boolean vis = pBasics.isNotNullAndEmpty((getEditor() != null ?  getEditor().getEditorLabel() : getCaption()));
					if (vis){
						innerCaption.setVisibility(View.VISIBLE);
						innerCaption.setText(" ");
					}else{
						innerCaption.setVisibility(View.GONE);
					}
				}else{
					if (innerCaption != null)
						innerCaption.setVisibility(View.GONE);
				}
			}
		}else{

			if (!hideCaption){
				
				// Remark mode or a required editor field shows the label bold and black with "
				// (*)", so a required field labelled "Name" shows "Name (*)"; otherwise the editor
				// label is used, or the caption when no editor is attached.
				if (CAPTION_REMARK) {
					this.innerCaption.setTextColor(Color.BLACK);
					this.innerCaption.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					if (getEditor() != null)
						this.innerCaption.setText(getEditor().getEditorLabel() + " (*)");
					else
						this.innerCaption.setText(getCaption() + " (*)");
				} else {
					if (getEditor() != null) {
						if( getEditor().getEditorField() != null)
							if (getEditor().getEditorField().getFieldRequired()) {
								this.innerCaption.setTextColor(Color.BLACK);
								this.innerCaption.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
								this.innerCaption.setText(getEditor().getEditorLabel() + " (*)");
							} else {
								this.innerCaption.setText(getEditor().getEditorLabel());
							}
						else
							this.innerCaption.setText(getEditor().getEditorLabel());
					}
					else {
						this.innerCaption.setText(getCaption());
					}
				}
			}else{
				if (innerCaption != null)
					innerCaption.setVisibility(View.GONE);
			}
		}
		
		if (this instanceof gsEditGridView){
			if (hideCaption){
				innerCaption.setVisibility(View.GONE);
			}
		}
	}

	public void setSize(int width, int height){

		// gsEditButtonSimple keeps whatever layout params it already has.
		if (!(this instanceof  gsEditButtonSimple)) {

			// Sizes are in dp and converted to pixels, except negative layout constants, which are
			// kept as they are. A zero weight leaves the default.
			rLayout = new LinearLayout.LayoutParams(width < 0 ? width : pBasics.DPtoPixels(width), height < 0 ? height : pBasics.DPtoPixels(height));
			if (getEditor() != null)
				if (getEditor().getWeight() != 0)
					rLayout.weight = getEditor().getWeight();
			this.setLayoutParams(rLayout);

			// Minimums are set only for concrete pixel sizes, so MATCH_PARENT (-1) and
			// WRAP_CONTENT (-2) are skipped; 100dp at density 2 gives a 200px minimum width.
			if (rLayout.width >= 1)
				this.setMinimumWidth(rLayout.width);
			if (rLayout.height >= 1)
				this.setMinimumHeight(rLayout.height);
		}
	}

	public void toLeftAlign() {
	}

	public void toRightOf(int column){
		if (!(this instanceof  gsEditButtonSimple)) {

		}
	}

	public void toBelowOf(int column){
		if (!(this instanceof  gsEditButtonSimple)) {

		}
	}

	public void toTopOf(int columns){
		if (!(this instanceof  gsEditButtonSimple)) {

		}
	}

	//abstract Derivated Classes
	public abstract Object GetValue();
	public abstract void SetValue(Object value);
	/**
	 * The remaining methods are no-op hooks; the three Cursor*Event methods are called by the
	 * listeners CreateVisualComponent registers on the data cursor.
	 */
	public void SetNextEditor(int sigidentifier) { }
	public void InitializeSubscriptorValue(){ }
	public void SetFocus(){ };
	public void CursorChangedEvent(pCursor element){ }
	public void CursorPositionChangeEvent(pCursor element){ }
	public void CursorRefreshedEvent(pCursor element){ }



	//Visual PUBLIC Methods

	public Boolean IsXLarge(){
		int screenSize = theContext.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		boolean isxLargeScreen =
				(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		return isxLargeScreen;
	}

	/**
	 * Masks screenLayout down to its size bits; true only for the large class, so an xlarge screen
	 * returns false here.
	 */
	public Boolean IsLarge(){
		int screenSize = theContext.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		boolean isLargeScreen =
				(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return isLargeScreen;
	}

	/**
	 * Starts from the enabled flag; when enabled it re-enables, then disables for a code field on
	 * an existing record, a read-only field, or, only when there is no editor field, a read-only
	 * editor. Nothing re-enables after a disable, so any one rule wins.
	 */
	public void ChangeEnabled(){

		if (enabled == false)
		{
			_EnableDisable(false);
		}
		else
		{
			_EnableDisable(true);
			if (getEditor() != null)
			{
				if (getEditor().getNewRecord() == false && getEditor().getEditorField() != null && getEditor().getEditorField().getFieldIsCode())
					_EnableDisable(false);
				if (getEditor().getEditorField() != null) {
					if (getEditor().getEditorField().getFieldOnlyRead() == true)
						_EnableDisable(false);
				}
				else
					if (getEditor().getEditorReadOnly() == true)
						_EnableDisable(false);
			}
		}
	}

	/**
	 * Does nothing until constructUI has created the caption TextView.
	 */
	public void UpdateCaption() {
		if (innerCaption != null)
			displayCaption();
	}

	public void CreateVisualComponent() {
		int htmW = 0;
		int htmH = 0;

		// With -5 for both sizes no layout params or caption are built, innerCaption stays null,
		// and UpdateCaption becomes a no-op.
		if (this.getViewWidth() == -5 && this.getViewHeight() == -5) {
			innerLayout = this;
		} else {

     		if (getViewWidth() == 0)
				htmW = LinearLayout.LayoutParams.WRAP_CONTENT;
			else
				htmW = getViewWidth();

			if (getViewHeight() == 0) {
				htmH = LinearLayout.LayoutParams.WRAP_CONTENT;
				// Buttons with wrap height record the minimum button height in pixels as
				// viewHeight, while this call still sizes them as wrap content.
				if (this instanceof gsEditButtonSimple) {
					setViewHeight((int)TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, getResources().getDisplayMetrics()));
				}
			}
			else
				htmH = getViewHeight();

			setSize(htmW, htmH);
			constructUI(htmW, htmH);
			displayCaption();
		}

		// Listeners are only added when the cursor is set before this call; Dispose removes the
		// same instances.
		if (dataCursor != null) {
			dataCursor.addOnCursorRefreshed(OCR);
			dataCursor.addOnCursorChanged(OCC);
			dataCursor.addOnCursorPositionChange(OCP);
		}
	}

	//Eventos
	pCursor.OnCursorPositionChange OCP = new pCursor.OnCursorPositionChange(){
		// Held in fields so Dispose can remove exactly the instances that were added; each one
		// only forwards to its overridable hook.
		@Override
		public void onPositionChange(pCursor cursor) {
			CursorPositionChangeEvent(cursor);
		}
	};
	pCursor.OnCursorRefreshed OCR = new pCursor.OnCursorRefreshed(){
		@Override
		public void onRefreshed(pCursor cursor) {
			CursorRefreshedEvent(cursor);
		}
	};
	pCursor.OnCursorChanged OCC = new pCursor.OnCursorChanged(){
		@Override
		public void onChanged(pCursor cursor) {
			CursorChangedEvent(cursor);
		}
	};

	/**
	 * Same checks as ChangeEnabled, except a read-only editor disables even when a field is
	 * present, and the enabled flag is applied last; an existing record with a code field ends
	 * disabled even with enabled true.
	 */
	public void InitializeEnabledStatus() {
		_EnableDisable(true);
		if (getEditor() != null)
		{
			if (getEditor().getNewRecord() == false && getEditor().getEditorField() != null && getEditor().getEditorField().getFieldIsCode())
				_EnableDisable(false);
			if (getEditor().getEditorField() != null) {
				if (getEditor().getEditorField().getFieldOnlyRead() == true)
					_EnableDisable(false);
			}
			if (getEditor().getEditorReadOnly() == true)
				_EnableDisable(false);
		}
		if (enabled == false)
		{
			_EnableDisable(false);
		}
	}



	/**
	 * Only lookup domains are destroyed and detached from the editor; other domain kinds stay
	 * attached, and the cast expects a gsDataDomain.
	 */
	public void Dispose() {
		if (dataCursor != null){
			dataCursor.removeOnCursorRefreshed(OCR);
			dataCursor.removeOnCursorChanged(OCC);
			dataCursor.removeOnCursorPositionChange(OCP);
		}

		if (this.getEditor() != null) if (this.getEditor().getEditorDomainObject() != null) {
			if ((((gsDataDomain)this.getEditor().getEditorDomainObject()).getDomain_Kind()) == pEnum.DataDomainKind.LookupData) {
				((gsDataDomain)getEditor().getEditorDomainObject()).Destroy();
				getEditor().setEditorDomainObject(null);
			}
		}
	}

	public void setIdentifier(int identifier){
		this.setId(identifier);
	}

	public interface OnControlClickListener {
		void onClick(Object sender, gsEditor editor);
	}

	/**
	 * Single listener; a later set replaces it, and subclasses call it with the editor when
	 * clicked.
	 */
	public OnControlClickListener onControlClickListener = null;

	public void setOnControlClickListener(OnControlClickListener holderControlClickListener){
		onControlClickListener = holderControlClickListener;
	}


	public interface OnControlChangeValueListener {
		void onChangeValue(Object sender, Object value);
	}

	public OnControlChangeValueListener onControlChangeValueListener = null;
	public void setOnControlChangeValueListener(OnControlChangeValueListener holderControlChangeValuelistener){
		onControlChangeValueListener = holderControlChangeValuelistener;
	}

	/**
	 * Subclasses call this to report a new value; without a listener the value is dropped.
	 */
	protected void ControlChangeValue(Object value){
		if (onControlChangeValueListener != null){
			onControlChangeValueListener.onChangeValue(this, value);
		}
	}

	/**
	 * Toggles only this view; subclasses override it to also reach their inner widget.
	 */
	protected void _EnableDisable(Boolean valor){
		super.setEnabled(valor);
	}

	//listeners

	public interface OnBindingValueChanged {
		void BindingValueChanged(Object sender, ArrayList<gsSubscriptorFieldMap> fields);
	}

	/**
	 * Duplicates are allowed, and the remove method below drops only the first matching entry.
	 */
	public ArrayList<OnBindingValueChanged> onBindingValueChanged = new ArrayList<>();

	public void addOnBindingValueChanged(OnBindingValueChanged listener){

		onBindingValueChanged.add(listener);
	}

	public void removeOnColumnChange(OnBindingValueChanged listener){

		onBindingValueChanged.remove(listener);
	}

	public void clearOnBindingValueChanged(){
		onBindingValueChanged.clear();
	}

	/**
	 * Listeners are called in registration order; adding or removing one during this loop makes
	 * the ArrayList iterator throw ConcurrentModificationException.
	 */
	public void BindingValueChanged(Object sender, ArrayList<gsSubscriptorFieldMap> fields){

		if (onBindingValueChanged != null) {
			for (OnBindingValueChanged ab : onBindingValueChanged) {
				ab.BindingValueChanged(sender, fields);
			}
		}
	}

	//Ancillar
	private void InitializeComponentPointer() {
		// Gives the editor a back reference to this control; does nothing without an editor.
		if (getEditor() != null)
			getEditor().setComponentFinalReference(this);
	}


}

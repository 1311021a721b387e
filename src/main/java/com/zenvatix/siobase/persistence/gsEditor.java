/*
 * Holds the configuration and runtime hooks for one form editor: layout, text, grid, chart, lookup
 * and data-binding settings, mostly exposed as getter and setter pairs over fields that start with
 * fixed defaults. Beyond plain storage, the class routes events through pluggable listener
 * interfaces. Reading and writing the current value both go to a single OnCurrentValueListener,
 * while change notifications go out to every listener in a list. The customize hooks fall back to
 * a value supplied by the caller when no listener is set. The constructor installs a default click
 * listener that runs whatever click action is stored at click time, and it copies the dominant
 * colour from psCommon.currentPragma. Editors can point to a parent editor and a next editor, and
 * setDefaultSection also overwrites the image default category, so the order of those two setter
 * calls matters.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.util.ArrayList;

/**
 * Plain mutable holder with no synchronization. Every setter stores its argument by reference
 * without validation, so arrays, lists and objects passed in stay shared with the caller, and
 * later changes on either side are visible to both.
 */
public class gsEditor {

    private String columnClass;
    private gsField editorField;
    private gsAction actionOnClick;
    private gsAction actionOnGetFocus;
    private gsAction actionOnLostFocus;

    private Object componentReference;
    private Object dataSource;
    private String editorDomain;
    private int editorHeight;
    /**
     * No initializer, so getEditorKind returns null until setEditorKind is called; code that
     * switches on the kind must handle that case.
     */
    private pEnum.EditorKindEnum editorKind;
    private String editorLabel;
    private String editorName;
    private gsEditor editorParent;
    private int editorWidth;
    private int editorXPos;
    private int editorYPos;
    /**
     * Boxed Boolean defaulting to false; because setEditorReadOnly accepts a Boolean, a null
     * passed in is stored and returned by the getter unchanged, and unboxing that result would
     * throw a NullPointerException.
     */
    private Boolean editorReadOnly = false;
    private Object editorDomainObject;
    private int layer = 0;
    /**
     * Same boxed pattern as editorReadOnly: defaults to false, but setNewRecord(null) leaves the
     * getter returning null.
     */
    private Boolean newRecord = false;
    private pEnum.imageSize imageSize = pEnum.imageSize.Normal;
    /**
     * Stored as Boolean, yet its getter and setter use primitive boolean, so through these
     * accessors it can only hold true or false; it starts as true.
     */
    private Boolean valueMandatory = true;
    private boolean editorShowEmptyZero;
    private boolean editorDateTimeShortOnPda;
    private boolean switchMustBeTranslated = true;
    private float weight = 0;
    private boolean textMultiLanguage = false;
    private boolean textCameraBarcode = false;
    private boolean textTriggeredBarcode = false;
    /**
     * Kept as a bare Object; nothing here checks its type, so whoever reads it must cast it to the
     * type that was stored.
     */
    private Object textTriggeredBarcodeDevice = null;
    /**
     * Read and written only through getTextMaxLength and setTextMaxLength; it starts at -1 and
     * keeps that value until a length is set, and any int, including 0 or a negative value, is
     * stored as given.
     */
    private int textMaxLenght = -1;
    private boolean isFancy = false;
    /**
     * Starts at 1 line; setTextMaxLines applies no range check, so 0 or negative values are kept
     * as passed.
     */
    private int textMaxLines = 1;

    public void setTextMaxLines(int textMaxLines) {
        this.textMaxLines = textMaxLines;
    }

    public int getTextMaxLines() {
        return textMaxLines;
    }

    public void setIsFancy(boolean isFancy) {
        this.isFancy = isFancy;
    }

    public boolean getIsFancy() {

        return this.isFancy;

    }

    public void setSwitchMustBeTranslated(boolean switchMustBeTranslated) {
        this.switchMustBeTranslated = switchMustBeTranslated;
    }

    public boolean getSwitchMustBeTranslated() {
        return this.switchMustBeTranslated;
    }

    public boolean getEditorShowEmptyZero() {
        return editorShowEmptyZero;
    }

    public void setEditorShowEmptyZero(boolean editorShowEmptyZero) {
        this.editorShowEmptyZero = editorShowEmptyZero;
    }

    public boolean getEditorDateTimeShortOnPda() {
        return editorDateTimeShortOnPda;
    }

    public void setEditorDateTimeShortOnPda(boolean editorDateTimeShortOnPda) {
        this.editorDateTimeShortOnPda = editorDateTimeShortOnPda;
    }

    public int getTextMaxLength() {
        return textMaxLenght;
    }

    public void setTextMaxLength(int maxLength) {
        this.textMaxLenght = maxLength;
    }

    public boolean getValueMandatory() {
        return valueMandatory;
    }

    public void setValueMandatory(boolean mandatory) {
        this.valueMandatory = mandatory;
    }

    public boolean getTextMultiLanguage() {
        return textMultiLanguage;
    }

    public void setTextMultiLanguage(boolean value) {
        this.textMultiLanguage = value;
    }

    public boolean getTextCameraBarcode() {
        return textCameraBarcode;
    }

    public void setTextCameraBarcode(boolean value) {
        this.textCameraBarcode = value;
    }

    public boolean getTextTriggeredBarcode() {
        return textTriggeredBarcode;
    }

    public void setTextTriggeredBarcode(boolean value) {
        this.textTriggeredBarcode = value;
    }

    public Object getTextTriggeredBarcodeDevice() {
        return textTriggeredBarcodeDevice;
    }

    public void setTextTriggeredBarcodeDevice(Object value) {
        this.textTriggeredBarcodeDevice = value;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float value) {
        this.weight = value;
    }

    public pEnum.imageSize getImageSize() {
        return imageSize;
    }

    public void setImageSize(pEnum.imageSize value) {
        this.imageSize = value;
    }

    public Boolean getNewRecord() {
        return newRecord;
    }

    public void setNewRecord(Boolean value) {
        this.newRecord = value;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int value) {
        this.layer = value;
    }

    /**
     * The default click listener installed by the constructor reads this field on every click
     * rather than capturing it once, so an action set after construction, or cleared to null,
     * takes effect on the next click.
     */
    public gsAction getActionOnClick() {
        return actionOnClick;
    }

    public void setActionOnClick(gsAction value) {
        this.actionOnClick = value;
    }

    public gsAction getActionOnGetFocus() {
        return actionOnGetFocus;
    }

    public void setActionOnGetFocus(gsAction value) {
        this.actionOnGetFocus = value;
    }

    public gsAction getActionOnLostFocus() {
        return actionOnLostFocus;
    }

    public void setActionOnLostFocus(gsAction value) {
        this.actionOnLostFocus = value;
    }

    public Object getComponentReference() {
        return componentReference;
    }

    public void setComponentReference(Object value) {
        this.componentReference = value;
    }

    public Object getDataSource() {
        return dataSource;
    }

    public void setDataSource(Object value) {
        this.dataSource = value;
    }

    public String getEditorDomain() {
        return editorDomain;
    }

    public void setEditorDomain(String value) {
        this.editorDomain = value;
    }

    public gsField getEditorField() {
        return editorField;
    }

    public void setEditorField(gsField value) {
        this.editorField = value;
    }

    public int getEditorHeight() {
        return editorHeight;
    }

    public void setEditorHeight(int value) {
        this.editorHeight = value;
    }

    public pEnum.EditorKindEnum getEditorKind() {
        return editorKind;
    }

    public void setEditorKind(pEnum.EditorKindEnum value) {
        this.editorKind = value;
    }

    public String getEditorLabel() {
        return editorLabel;
    }

    public void setEditorLabel(String value) {
        this.editorLabel = value;
    }

    public String getEditorName() {
        return editorName;
    }

    public void setEditorName(String value) {
        this.editorName = value;
    }

    public gsEditor getEditorParent() {
        return editorParent;
    }

    public void setEditorParent(gsEditor value) {
        this.editorParent = value;
    }

    public int getEditorWidth() {
        return editorWidth;
    }

    public void setEditorWidth(int value) {
        this.editorWidth = value;
    }

    public int getEditorXPos() {
        return editorXPos;
    }

    public void setEditorXPos(int value) {
        this.editorXPos = value;
    }

    public int getEditorYPos() {
        return editorYPos;
    }

    public void setEditorYPos(int value) {
        this.editorYPos = value;
    }

    public Boolean getEditorReadOnly() {
        return editorReadOnly;
    }

    public void setEditorReadOnly(Boolean value) {
        this.editorReadOnly = value;
    }

    public Object getEditorDomainObject() {
        return editorDomainObject;
    }

    public void setEditorDomainObject(Object value) {
        this.editorDomainObject = value;
    }

    /**
     * Instance field initializers, including those declared below this constructor, run right
     * after super() and before the body. The assignments in the body therefore override any
     * initializer values for the same fields.
     */
    public gsEditor() {
        super();
        // Default click handler runs the configured click action
        setOnControlClickListener(new OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                // actionOnClick is resolved through the enclosing instance at click time. The null
                // check makes a click with no action a no-op, and the action object is passed to
                // its own DoAction as the argument.
                if (actionOnClick != null)
                    actionOnClick.DoAction(actionOnClick);
            }
        });
        // Overrides the blue initializer of mTabColorDominant, because the body runs after field
        // initializers. The value is read once here, so later changes to psCommon.currentPragma do
        // not reach editors that already exist, and a null currentPragma at construction throws a
        // NullPointerException.
        mTabColorDominant = psCommon.currentPragma.COLORDOMINANT;
    }

    /**
     * Declared after the constructor but still initialized to 0 before the constructor body runs,
     * like every field initializer in this class.
     */
    private float gridElementoTextSize = 0;

    public float getGridElementoTextSize() {
        return gridElementoTextSize;
    }

    public void setGridElementoTextSize(float value) {
        gridElementoTextSize = value;
    }

    /**
     * Null means no colour has been set. setTextColor takes a primitive int that is auto-boxed, so
     * once a colour is set, this setter can no longer return it to null.
     */
    private Integer textColor = null;

    public Integer getTextColor() {
        return textColor;
    }

    /**
     * Any int is accepted and boxed; for example, setTextColor(0) makes getTextColor return
     * Integer 0, not null.
     */
    public void setTextColor(int value) {
        textColor = value;
    }

    private boolean gridAutoEdit = true;

    public void setGridAutoEdit(boolean value) {
        gridAutoEdit = value;
    }

    public boolean getGridAutoEdit() {
        return gridAutoEdit;
    }

    private float gridElementoHeight = 0;

    public void setGridElementoHeight(float value) {
        gridElementoHeight = value;
    }

    private float gridElementoWidth = 0;

    public void setGridElementoWidth(float value) {
        gridElementoWidth = value;
    }

    public float getGridElementoHeight() {
        return gridElementoHeight;
    }

    public float getGridElementoWidth() {
        return gridElementoWidth;
    }

    private boolean gridShowScrollbarsAllways = false;

    public boolean getGridShowScrollbarsAllways() {
        return gridShowScrollbarsAllways;
    }

    public void setGridShowScrollbarsAllways(boolean value) {
        gridShowScrollbarsAllways = value;
    }

    private boolean gridHideHeader = false;

    public boolean getGridHideHeader() {
        return gridHideHeader;
    }

    public void setGridHideHeader(boolean value) {
        gridHideHeader = value;
    }

    private gsField fieldColor;

    public gsField getFieldColor() {
        return fieldColor;
    }

    public void setFieldColor(gsField value) {
        fieldColor = value;
    }

    private gsField fieldPrice;

    public gsField getFieldPrice() {
        return fieldPrice;
    }

    public void setFieldPrice(gsField value) {
        fieldPrice = value;
    }

    private gsField fieldCodigo;

    public gsField getFieldCodigo() {
        return fieldCodigo;
    }

    public void setFieldCodigo(gsField value) {
        fieldCodigo = value;
    }

    /**
     * Starts as an empty list rather than null. getFieldCollection returns this same list, so
     * callers can add fields directly. setFieldCollection replaces the reference itself, so
     * passing null makes the getter return null.
     */
    private ArrayList<gsField> fieldCollection = new ArrayList<gsField>();

    public ArrayList<gsField> getFieldCollection() {
        return fieldCollection;
    }

    public void setFieldCollection(ArrayList<gsField> value) {
        fieldCollection = value;
    }

    private gsField fieldImage;

    public gsField getFieldImage() {
        return fieldImage;
    }

    public void setFieldImage(gsField value) {
        fieldImage = value;
    }

    private gsField fieldOrder;

    public gsField getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(gsField value) {
        fieldOrder = value;
    }

    private gsField fieldSelected;

    public gsField getFieldSelected() {
        return fieldSelected;
    }

    public void setFieldSelected(gsField value) {
        fieldSelected = value;
    }

    private gsField fieldTexto;

    public gsField getFieldTexto() {
        return fieldTexto;
    }

    public void setFieldTexto(gsField value) {
        fieldTexto = value;
    }

    private gsField fieldTextoExtended;

    public gsField getFieldTextoExtended() {
        return fieldTextoExtended;
    }

    public void setFieldTextoExtended(gsField value) {
        fieldTextoExtended = value;
    }

    private gsField fieldHasChildren;

    public gsField getFieldHasChildren() {
        return fieldHasChildren;
    }

    public void setFieldHasChildren(gsField value) {
        fieldHasChildren = value;
    }

    /**
     * Defaults to Normal; the setter accepts null, and the getter then returns null.
     */
    private pEnum.ButtonsGridModeEnum buttonsGridMode = pEnum.ButtonsGridModeEnum.Normal;

    public pEnum.ButtonsGridModeEnum getButtonsGridMode() {
        return buttonsGridMode;
    }

    public void setButtonsGridMode(pEnum.ButtonsGridModeEnum value) {
        buttonsGridMode = value;
    }

    /**
     * Boxed and protected, so subclasses can read or change it directly without going through the
     * accessors; it starts as true, and null can be stored through the setter.
     */
    protected Boolean gridCellsCanDecreaseSize = true;

    public Boolean getGridCellsCanDecreaseSize() {
        return gridCellsCanDecreaseSize;
    }

    public void setGridCellsCanDecreaseSize(Boolean value) {
        gridCellsCanDecreaseSize = value;
    }

    protected Boolean gridCellsCanIncreaseSize = true;

    public Boolean getGridCellsCanIncreaseSize() {
        return gridCellsCanIncreaseSize;
    }

    public void setGridCellsCanIncreaseSize(Boolean value) {
        gridCellsCanIncreaseSize = value;
    }

    /**
     * gridCellsHeight, gridCellsWidth, gridCols, gridColsLow and gridRows have no initializer, so
     * each starts at 0 until set; subclasses can reach them directly because they are protected.
     */
    protected int gridCellsHeight;

    public int getGridCellsHeight() {
        return gridCellsHeight;
    }

    public void setGridCellsHeight(int value) {
        gridCellsHeight = value;
    }

    protected int gridCellsWidth;

    public int getGridCellsWidth() {
        return gridCellsWidth;
    }

    public void setGridCellsWidth(int value) {
        gridCellsWidth = value;
    }

    protected int gridCols;

    public int getGridCols() {
        return gridCols;
    }

    public void setGridCols(int value) {
        gridCols = value;
    }

    protected int gridColsLow;

    public int getGridColsLow() {
        return gridColsLow;
    }

    public void setGridColsLow(int value) {
        gridColsLow = value;
    }

    private double gridItemsHeight;

    public double getGridItemsHeight() {
        return gridItemsHeight;
    }

    public void setGridItemsHeight(double value) {
        gridItemsHeight = value;
    }

    /**
     * Defaults to 0; stored as a plain int with no range check.
     */
    private int gridItemsColor = 0;

    public void setGridItemsColor(int value) {
        gridItemsColor = value;
    }

    public int getGridItemsColor() {
        return gridItemsColor;
    }

    private boolean isKiosk = false;

    public void setIsKiosk(boolean value) {
        isKiosk = value;
    }

    public boolean getIsKiosk() {
        return isKiosk;
    }

    private String gridItemsType;

    public String getGridItemsType() {
        return gridItemsType;
    }

    public void setGridItemsType(String value) {
        gridItemsType = value;
    }

    private double gridItemsWidth;

    public double getGridItemsWidth() {
        return gridItemsWidth;
    }

    public void setGridItemsWidth(double value) {
        gridItemsWidth = value;
    }

    protected int gridRows;

    public int getGridRows() {
        return gridRows;
    }

    public void setGridRows(int value) {
        gridRows = value;
    }

    /**
     * Starts at Order; the four Boolean gridOrderBy flags below are separate fields, and nothing
     * in this class keeps them consistent with this mode or with each other.
     */
    private pEnum.gsGridOrderModeEnum gridOrderMode = pEnum.gsGridOrderModeEnum.Order;

    public pEnum.gsGridOrderModeEnum getGridOrderMode() {
        return gridOrderMode;
    }

    public void setGridOrderMode(pEnum.gsGridOrderModeEnum value) {
        gridOrderMode = value;
    }

    private Boolean gridCanChangeValues = false;

    public Boolean getGridCanChangeValues() {
        return gridCanChangeValues;
    }

    public void setGridCanChangeValues(Boolean value) {
        gridCanChangeValues = value;
    }

    private Boolean gridOrderByOrder = false;

    public Boolean getGridOrderByOrder() {
        return gridOrderByOrder;
    }

    public void setGridOrderByOrder(Boolean value) {
        gridOrderByOrder = value;
    }

    private Boolean gridOrderByText = false;

    public Boolean getGridOrderByText() {
        return gridOrderByText;
    }

    public void setGridOrderByText(Boolean value) {
        gridOrderByText = value;
    }

    private Boolean gridOrderByCode = false;

    public Boolean getGridOrderByCode() {
        return gridOrderByCode;
    }

    public void setGridOrderByCode(Boolean value) {
        gridOrderByCode = value;
    }

    private Boolean gridOrderByCount = false;

    public Boolean getGridOrderByCount() {
        return gridOrderByCount;
    }

    public void setGridOrderByCount(Boolean value) {
        gridOrderByCount = value;
    }

    /**
     * Unlike the other grid Boolean flags, which start false, multiselect starts as true.
     */
    private Boolean gridMultiselect = true;

    public Boolean getGridMultiselect() {
        return gridMultiselect;
    }

    public void setGridMultiselect(Boolean value) {
        gridMultiselect = value;
    }

    public String getColumnClass() {
        return columnClass;
    }

    public void setColumnClass(String columnClass) {
        this.columnClass = columnClass;
    }

    private Boolean isEditable = false;

    public Boolean getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(Boolean value) {
        isEditable = value;
    }

    private pEnum.ColumnOperationKindEnum columnOperationKind = pEnum.ColumnOperationKindEnum.None;

    public pEnum.ColumnOperationKindEnum getColumnOperationKind() {
        return columnOperationKind;
    }

    public void setColumnOperationKind(pEnum.ColumnOperationKindEnum value) {
        columnOperationKind = value;
    }

    private String columnOperationLiteral = "";

    public String getColumnOperationLiteral() {
        return columnOperationLiteral;
    }

    public void setColumnOperationLiteral(String value) {
        columnOperationLiteral = value;
    }

    private Boolean mustBeTranslated = false;

    public Boolean getMustBeTranslated() {
        return mustBeTranslated;
    }

    public void setMustBeTranslated(Boolean value) {
        mustBeTranslated = value;
    }

    private Boolean bW = false;

    public Boolean getbW() {
        return bW;
    }

    public void setbW(Boolean value) {
        bW = value;
    }

    private String defaultSection = "";

    public String getDefaultSection() {
        return defaultSection;
    }

    /**
     * Writes two fields. For example, setImageDefaultCategory("a") followed by
     * setDefaultSection("b") leaves both fields as "b", while the reverse order leaves the section
     * as "b" and the image category as "a". Call setImageDefaultCategory after this setter when
     * the two values must differ.
     */
    public void setDefaultSection(String value) {
        defaultSection = value;
        imageDefaultCategory = value;
    }

    private boolean onlyColor = false;

    public boolean getOnlyColor() {
        return onlyColor;
    }

    public void setOnlyColor(boolean value) {
        onlyColor = value;
    }

    private int maxImageWidth = 0;

    public int getMaxImageWidth() {
        return maxImageWidth;
    }

    public void setMaxImageWidth(int value) {
        maxImageWidth = value;
    }

    private pEnum.GridViewKind gridViewKind = pEnum.GridViewKind.Default;

    public pEnum.GridViewKind getGridViewKind() {
        return gridViewKind;
    }

    public void setGridViewKind(pEnum.GridViewKind value) {
        gridViewKind = value;
    }

    /**
     * Starts as null, unlike fieldCollection, so callers must check for null before iterating the
     * list returned by getGridViewButtons.
     */
    private ArrayList<pButtonSimple> gridViewButtons;

    public ArrayList<pButtonSimple> getGridViewButtons() {
        return gridViewButtons;
    }

    public void setGridViewButtons(ArrayList<pButtonSimple> value) {
        gridViewButtons = value;
    }

    private String labelClass;

    public String getLabelClass() {
        return labelClass;
    }

    public void setLabelClass(String labelClass) {
        this.labelClass = labelClass;
    }

    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The array is stored and returned by reference, so changing its elements after calling
     * setKeyFields also changes what getKeyFields returns.
     */
    private String[] keyFields;

    public String[] getKeyFields() {
        return keyFields;
    }

    public void setKeyFields(String[] keyFields) {
        this.keyFields = keyFields;
    }

    private int labelTopMargin = 0;

    public void setLabelTopMargin(int value) {
        labelTopMargin = value;
    }

    public void setLabelBottomMargin(int value) {
        labelBottomMargin = value;
    }

    public int getLabelTopMargin() {
        return labelTopMargin;
    }

    public int getLabelBottomMargin() {
        return labelBottomMargin;
    }

    /**
     * Declared after the accessors that use it; Java resolves fields across the whole class body,
     * and it starts at 0 like labelTopMargin.
     */
    private int labelBottomMargin = 0;

    private boolean tabVisible = true;

    public boolean getTabVisible() {
        return tabVisible;
    }

    public void setTabVisible(boolean value) {
        tabVisible = value;
    }

    /**
     * Receives the previous and new value, in that order, each time CurrentValueChanged is called.
     */
    public interface OnCurrentValueChangedListener {
        void OnCurrentValueChanged(Object oldValue, Object newValue);
    }

    /**
     * Public list, so code outside this class can also add or clear entries directly; duplicate
     * registrations are allowed.
     */
    public ArrayList<OnCurrentValueChangedListener> onCurrentValueChangedListener = new ArrayList<>();

    /**
     * Adding the same listener twice makes CurrentValueChanged call it twice for each change.
     */
    public void addOnCurrentValueChangedListener(OnCurrentValueChangedListener listener) {
        onCurrentValueChangedListener.add(listener);
    }

    /**
     * ArrayList.remove(Object) drops only the first entry that matches by equals; removing a
     * listener that is not present does nothing.
     */
    public void removeOnCurrentValueChangedListener(OnCurrentValueChangedListener listener) {
        onCurrentValueChangedListener.remove(listener);
    }

    /**
     * Calls the listeners synchronously, in the order they were registered. The for-each loop uses
     * ArrayList's fail-fast iterator, so a listener that adds or removes listeners during dispatch
     * causes a ConcurrentModificationException. An exception from any listener also stops the
     * listeners after it from being called.
     */
    public void CurrentValueChanged(Object oldValue, Object newValue) {
        for (OnCurrentValueChangedListener l : onCurrentValueChangedListener)
            l.OnCurrentValueChanged(oldValue, newValue);
    }

    /**
     * Pairs a getter and a setter so a single object both supplies and accepts the editor's
     * current value.
     */
    public interface OnCurrentValueListener {
        Object onGetCurrentValue();

        void OnSetCurrentValue(Object value);
    }

    /**
     * Holds only one listener; calling setOnCurrentValueListener again replaces the previous
     * listener instead of adding to it.
     */
    public OnCurrentValueListener onCurrentValueListener;

    public void setOnCurrentValueListener(OnCurrentValueListener listener) {
        this.onCurrentValueListener = listener;
    }

    /**
     * Returns null when no listener is set, so a null result does not show whether a listener
     * exists or whether it returned null.
     */
    public Object GetCurrentValue() {
        if (onCurrentValueListener != null) {
            return onCurrentValueListener.onGetCurrentValue();
        }
        return null;
    }

    /**
     * Without a listener the value is discarded; nothing is stored in this class, and
     * CurrentValueChanged is not fired from here.
     */
    public void SetCurrentValue(Object value) {
        if (onCurrentValueListener != null) {
            onCurrentValueListener.OnSetCurrentValue(value);
        }
    }

    /**
     * Although the initializer is null, the constructor always sets this field, so it is non-null
     * after construction unless a caller sets it back to null.
     */
    public OnEditorControlClickListener onEditorControlClickListener = null;

    public interface OnEditorControlClickListener {
        void onClick(Object sender, gsEditor editor);
    }

    /**
     * Replacing the listener drops the default one installed by the constructor, so actionOnClick
     * no longer runs on click unless the new listener runs it.
     */
    public void setOnControlClickListener(OnEditorControlClickListener listener) {
        this.onEditorControlClickListener = listener;
    }

    public OnEditorControlLanguageClickListener onEditorControlLanguageClickListener = null;

    public interface OnEditorControlLanguageClickListener {
        void onClick(Object sender, gsEditor editor);
    }

    public void setOnControlLanguageClickListener(OnEditorControlLanguageClickListener listener) {
        this.onEditorControlLanguageClickListener = listener;
    }

    /**
     * Does nothing when no language listener is set; otherwise it passes this editor as both
     * sender and editor.
     */
    public void OnControlLanguageClickListener() {
        if (this.onEditorControlLanguageClickListener != null) {
            this.onEditorControlLanguageClickListener.onClick(this, this);
        }
    }

    public OnEditorControlBarcodeClickListener onEditorControlBarcodeClickListener = null;

    public interface OnEditorControlBarcodeClickListener {
        void onClick(Object sender, gsEditor editor);
    }

    public void setOnControlBarcodeClickListener(OnEditorControlBarcodeClickListener listener) {
        this.onEditorControlBarcodeClickListener = listener;
    }

    /**
     * Works the same way as the language variant: it is a no-op without a listener, and it passes
     * this editor as both arguments.
     */
    public void OnControlBarcodeClickListener() {
        if (this.onEditorControlBarcodeClickListener != null) {
            this.onEditorControlBarcodeClickListener.onClick(this, this);
        }
    }

    public Object internalListener;

    /**
     * A single implementation supplies both value and colour customization, so setting or clearing
     * it affects both Fire methods together.
     */
    public interface OnCustomizeValueListener {
        Object CustomizeValue(Object sender, gsEditor editor, Object currentValue, pCursor cursor);

        Integer CustomizeColor(Object sender, gsEditor editor, Object currentValue, pCursor cursor);
    }

    private OnCustomizeValueListener mCustomizeValueListener;

    public void setCustomizeValueListener(OnCustomizeValueListener CustomizeValueListener) {
        this.mCustomizeValueListener = CustomizeValueListener;
    }

    /**
     * Without a listener, the default value is returned unchanged; for example, a default of 12.5
     * comes back as 12.5. With a listener, its result is returned as-is, including null.
     */
    public Object FireCustomizeValue(Object sender, gsEditor editor, Object defaultValue, pCursor cursor) {

        if (mCustomizeValueListener != null)
            return mCustomizeValueListener.CustomizeValue(sender, editor, defaultValue, cursor);

        return defaultValue;

    }

    /**
     * The colorInt argument is forwarded to CustomizeColor in the currentValue position. Without a
     * listener the result is null, not colorInt, so callers must fall back to their own colour
     * when they get null.
     */
    public Integer FireCustomizeColor(Object sender, gsEditor editor, Object colorInt, pCursor cursor) {

        if (mCustomizeValueListener != null)
            return mCustomizeValueListener.CustomizeColor(sender, editor, colorInt, cursor);

        return null;

    }

    /**
     * True exactly when FireCustomizeValue and FireCustomizeColor will call a listener instead of
     * using their fallbacks.
     */
    public boolean HasCustomizer() {

        return mCustomizeValueListener != null;

    }

    public interface OnButtonCustomizeValueListener {
        Object CustomizeValue(Object sender, gsEditor editor, Object defaultDisplayValue, Object currentValue);
    }

    private OnButtonCustomizeValueListener mButtonCustomizeValueListener;

    public void setButtonCustomizeValueListener(OnButtonCustomizeValueListener customizeValueListener) {
        this.mButtonCustomizeValueListener = customizeValueListener;
    }

    /**
     * Without a listener, this returns currentValue rather than defaultDisplayValue; for example,
     * with a display value of "Red" and a current value of 3, the result is 3. With a listener,
     * whatever the listener returns is passed through.
     */
    public Object FireButtonCustomizeValue(Object sender, gsEditor editor, Object defaultDisplayValue, Object currentValue) {

        Object value = currentValue;

        if (mButtonCustomizeValueListener != null)
            value = mButtonCustomizeValueListener.CustomizeValue(sender, editor, defaultDisplayValue, currentValue);

        return value;

    }

    /**
     * True exactly when FireButtonCustomizeValue will call the listener instead of returning
     * currentValue.
     */
    public boolean HasButtonCustomizer() {

        return mButtonCustomizeValueListener != null;

    }

    /**
     * The caller supplies the children list; this class only passes it on and does not fill or
     * check it.
     */
    public interface OnComboValueChangedListener {
        void ValueChanged(Object sender, gsEditor editor, ArrayList<gsEditor> children, Object newValue);
    }

    private OnComboValueChangedListener mComboValueChangedListener;

    public void setComboValueChangedListener(OnComboValueChangedListener comboValueChangedListener) {
        this.mComboValueChangedListener = comboValueChangedListener;
    }

    /**
     * A no-op when no listener is set; otherwise the arguments are passed through unchanged.
     */
    public void FireComboValueChanged(Object sender, gsEditor editor, ArrayList<gsEditor> children, Object newValue) {

        if (mComboValueChangedListener != null)
            mComboValueChangedListener.ValueChanged(sender, editor, children, newValue);

    }

    /**
     * Stored by reference like keyFields; it has no default, so getAutoEditClaves returns null
     * until the setter is called.
     */
    private String[] autoEditClaves;

    public String[] getAutoEditClaves() {
        return autoEditClaves;
    }

    public void setAutoEditClaves(String[] autoEditClaves) {
        this.autoEditClaves = autoEditClaves;
    }

    private String autoEditTable;

    public String getAutoEditTable() {
        return autoEditTable;
    }

    public void setAutoEditTable(String autoEditTable) {
        this.autoEditTable = autoEditTable;
    }

    private boolean tabPageIsScrollable = true;

    public boolean getTabPageIsScrollable() {
        return tabPageIsScrollable;
    }

    public void setTabPageIsScrollable(boolean value) {
        tabPageIsScrollable = value;
    }

    /**
     * Null means no next editor. The setter accepts any editor, including this one, so code that
     * follows these links relies on callers not creating a loop.
     */
    private gsEditor nextEditor = null;

    public gsEditor getNextEditor() {
        return nextEditor;
    }

    public void setNextEditor(gsEditor value) {
        nextEditor = value;
    }

    private Object componentFinalReference = null;

    public Object getComponentFinalReference() {
        return componentFinalReference;
    }

    public void setComponentFinalReference(Object value) {
        componentFinalReference = value;
    }

    private String webClass = "";

    public String getWebClass() {
        return webClass;
    }

    public void setWebClass(String value) {
        webClass = value;
    }

    private String chartSeriesTitle;

    public String getChartSeriesTitle() {
        return chartSeriesTitle;
    }

    public void setChartSeriesTitle(String chartSeriesTitle) {
        this.chartSeriesTitle = chartSeriesTitle;
    }

    private String chartCategoryField;

    public String getChartCategoryField() {
        return chartCategoryField;
    }

    public void setChartCategoryField(String chartCategoryField) {
        this.chartCategoryField = chartCategoryField;
    }

    private String chartValueField;

    public String getChartValueField() {
        return chartValueField;
    }

    public void setChartValueField(String chartValueField) {
        this.chartValueField = chartValueField;
    }

    private String chartSeries2Title;

    public String getChartSeries2Title() {
        return chartSeries2Title;
    }

    public void setChartSeries2Title(String chartSeries2Title) {
        this.chartSeries2Title = chartSeries2Title;
    }

    private String chartCategory2Field;

    public String getChartCategory2Field() {
        return chartCategory2Field;
    }

    public void setChartCategory2Field(String chartCategory2Field) {
        this.chartCategory2Field = chartCategory2Field;
    }

    private String chartValue2Field;

    public String getChartValue2Field() {
        return chartValue2Field;
    }

    public void setChartValue2Field(String chartValue2Field) {
        this.chartValue2Field = chartValue2Field;
    }

    /**
     * Starts as null, but setDefaultSection also writes this field, so its value depends on which
     * of the two setters ran last.
     */
    private String imageDefaultCategory = null;

    public void setImageDefaultCategory(String value) {

        imageDefaultCategory = value;

    }

    public String getImageDefaultCategory() {

        return imageDefaultCategory;

    }

    private boolean noCaption = false;

    public void setNoCaption(boolean caption) {
        this.noCaption = caption;
    }

    public boolean getNoCaption() {
        return noCaption;
    }

    private int tabCaptionMaxLines = 1;

    public void setTabCaptionMaxLines(int value) {
        tabCaptionMaxLines = value;
    }

    public int getTabCaptionMaxLines() {
        return tabCaptionMaxLines;
    }

    private boolean tabCaptionScroll = false;

    public void setTabCaptionScroll(boolean value) {
        tabCaptionScroll = value;
    }

    public boolean getTabCaptionScroll() {
        return tabCaptionScroll;
    }

    /**
     * This blue initializer is always replaced in the constructor, so setTabColorDominant is the
     * only way to change the colour after construction.
     */
    private pEnum.ColorDominant mTabColorDominant = pEnum.ColorDominant.blue;

    public void setTabColorDominant(pEnum.ColorDominant value) {
        mTabColorDominant = value;
    }

    public pEnum.ColorDominant getTabColorDominant() {
        return mTabColorDominant;
    }

    /**
     * Charts start with LineOneAxis and with mChartInitiallyFreezed set to true until the setters
     * change them.
     */
    private pEnum.ChartType mChartType = pEnum.ChartType.LineOneAxis;

    public void setChartType(pEnum.ChartType value) {
        mChartType = value;
    }

    public pEnum.ChartType getChartType() {
        return mChartType;
    }

    private boolean mChartInitiallyFreezed = true;

    public void setChartInitiallyFreezed(boolean value) {
        mChartInitiallyFreezed = value;
    }

    public boolean getChartInitiallyFreezed() {
        return mChartInitiallyFreezed;
    }

    /**
     * Null until setLookupList is called; the list is stored by reference, so later changes by the
     * caller are seen through getLookupList.
     */
    private ArrayList<pCommonClases.ComboBoxData> mLookupList = null;

    public void setLookupList(ArrayList<pCommonClases.ComboBoxData> value) {
        mLookupList = value;
    }

    public ArrayList<pCommonClases.ComboBoxData> getLookupList() {
        return mLookupList;
    }

    /**
     * mLookupCode and mLookupName start as null and are stored separately from mLookupList;
     * nothing here checks that they match entries in that list.
     */
    private String mLookupCode = null;

    public void setLookupCode(String value) {
        mLookupCode = value;
    }

    public String getLookupCode() {
        return mLookupCode;
    }

    private String mLookupName = null;

    public void setLookupName(String value) {
        mLookupName = value;
    }

    public String getLookupName() {
        return mLookupName;
    }

    public Object LAST_KNOWN_VALUE = null;

}

/*
 * A data-bound text field that wraps an AppCompatEditText inside the base control's innerLayout
 * and configures it from the editor definition and its data domain. Numeric, money and percent
 * domains keep two text forms: an edit form with a dot decimal and no grouping while the field has
 * focus, and a display form built with psCommon.siodroidDecimalFormatSymbols while it does not.
 * The focus listener switches between the two forms, SetValue picks the form from the current
 * focus, and GetValue turns text back into the edit form. CreateVisualComponent must run before
 * SetValue, GetValue or the conversion helpers, because they use the inner view directly. Edits
 * set the public changed flag, and losing focus reports them to the data cursor and to
 * ControlChangeValue.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

public class gsEditText extends gsEditBaseControl {

    public gsEditText(Context context) {
        super(context);
    }
    /**
     * Identifier and NextEditor are stored by the base class, and CreateVisualComponent applies
     * each one only when it is not 0.
     */
    public gsEditText(Context context, int Identifier,int NextEditor) {
        super(context,Identifier,NextEditor);
    }



    /**
     * Null until CreateVisualComponent builds it. SetValue, SetValueNoEvents, GetValue and
     * PreGetFieldValue dereference it without a null check.
     */
    private AppCompatEditText component;
    public EditText getComponent(){ return component; }

    /**
     * Before the view exists the id is only stored, and CreateVisualComponent then applies it as
     * next-focus-down only. After creation both left and down are updated at once.
     */
    public void SetNextEditor(int NextEditor){
        NEXTEDITOR=NextEditor;
        if(component!=null){
            component.setNextFocusLeftId(NEXTEDITOR);
            component.setNextFocusDownId(NEXTEDITOR);
        }
    }

    /**
     * Only stored: CreateVisualComponent reads it once, so a call made after creation leaves the
     * view id unchanged.
     */
    public void setIdentifier(int Identifier) {
        IDENTIFIER = Identifier;
    }
    /**
     * Cleared when the field gains focus and set by every text change, including programmatic
     * setText other than the focus reformatting. It decides whether losing focus reports a change.
     */
    public boolean changed=true;

    /**
     * Builds and wires the inner view in a fixed order: configure it, add it to innerLayout,
     * attach the click, key, text and focus listeners, then load the cursor value. Because the
     * TextWatcher is attached before the load, loading a row value sets changed and fires
     * onControlChangeValueListener if one is already set. The keyboard kind and the enabled state
     * are applied last.
     */
    public void CreateVisualComponent(){
        super.CreateVisualComponent();

        component = new AppCompatEditText(theContext){

            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                // OR-ing keeps the flags the base class already put in outAttrs and adds the Next
                // action, so the soft keyboard offers Next.
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
                return super.onCreateInputConnection(outAttrs);
            }
        };

        component.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Focus is moved explicitly to the next editor's control, but only when the whole
                // editor chain exists. Returning false still lets the platform's default Next
                // handling run.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (getEditor()!=null&&getEditor().getNextEditor()!=null&&getEditor().getNextEditor().getComponentFinalReference()!=null)
                        ((gsEditBaseControl)getEditor().getNextEditor().getComponentFinalReference()).SetFocus();
                    Log.d("gsEditText","onEditorAction");
                }
                return false;
            }
        });

        if(getEditor()!=null){
            // A limit of 1 gives a true single-line field. Any other limit starts at one line and
            // can grow up to getTextMaxLines. Without an editor the field is single-line.
            if(getEditor().getTextMaxLines()==1){
                component.setLines(1);
                component.setMaxLines(1);
                component.setSingleLine(true);
            }
            else{
                component.setLines(1);
                component.setMaxLines(getEditor().getTextMaxLines());
                component.setSingleLine(false);
            }
        }
        else{
            component.setLines(1);
            component.setMaxLines(1);
            component.setSingleLine(true);
        }
        // This is only the default vertical gravity. A domain alignment further down replaces it.
        if(getLayoutParams().height== ViewGroup.LayoutParams.WRAP_CONTENT)
             component.setGravity(Gravity.TOP);
        else
             component.setGravity(Gravity.CENTER_VERTICAL);

        component.setTextColor(Color.BLACK);
        component.setFocusable(true);
        component.setTypeface(psCommon.tf_Normal);

        if(NEXTEDITOR!=0)
            component.setNextFocusDownId(NEXTEDITOR);
        if(IDENTIFIER!=0)
            component.setId(IDENTIFIER);
        // Each right-icon branch sets the drawable before it creates the listener, because
        // RightDrawableOnTouchListener captures the drawable in its constructor.
        // setOnTouchListener and setCompoundDrawables replace earlier values, so when several
        // flags are true the last branch that runs wins.
        if(getEditor()!=null){
            if(getEditor().getTextMultiLanguage()){
                component.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.edittext_languages, 0);
                component.setOnTouchListener(new RightDrawableOnTouchListener(component) {
                    @Override
                    public boolean onDrawableTouch(final MotionEvent event) {
                        return onClickIdioma(component);
                    }
                });
            }
            if(getEditor().getTextCameraBarcode()){
                // Registers OBR as the pipe's barcode callback, so a camera scan result is written
                // into this field through SetValue.
                com.zenvatix.siobase.common.pPipes.setOnBarcodeReaded(OBR);
                component.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.edittext_barcodes, 0);
                component.setOnTouchListener(new RightDrawableOnTouchListener(component) {
                    @Override
                    public boolean onDrawableTouch(final MotionEvent event) {
                        return onClickBarcode(component);
                    }
                });
            }
            if(getEditor().getTextTriggeredBarcode()){
                component.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.edittext_barcodes, 0);
                component.setOnTouchListener(new RightDrawableOnTouchListener(component) {
                    @Override
                    public boolean onDrawableTouch(final MotionEvent event) {
                        return onClickTriggerBarcode(component);
                    }
                });
            }
            if(com.zenvatix.siobase.common.pBasics.isNotNullAndEmpty(getEditor().getEditorDomain())){
                gsDataDomain aDataDomain = gsCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());
                if(aDataDomain!=null) {
                    // Replaces the gravity chosen from the layout height. Left and Right keep
                    // vertical centering, Center centers both ways, and any other alignment keeps
                    // the earlier gravity.
                    switch (aDataDomain.getDomain_Align()){

                        case Left:
                            component.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            break;
                        case Center:
                            component.setGravity(Gravity.CENTER);
                            break;
                        case Right:
                            component.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                            break;
                        default:
                            break;
                    }
                }
            }

            // Values of -1 or below mean no limit. A limit of 0 would accept no input. setFilters
            // replaces any filters already on the view.
            if(getEditor().getTextMaxLength()>-1){
                component.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getEditor().getTextMaxLength())});
            }
        }

        // The inner view copies this control's height mode: it wraps when the control wraps, and
        // otherwise fills it.
        if(getLayoutParams().height== ViewGroup.LayoutParams.WRAP_CONTENT)
           component.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        else
            component.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        // The smaller padding applies only when pBasics.isPlus8Inch() is false.
        if(!com.zenvatix.siobase.common.pBasics.isPlus8Inch())
            component.setPadding(6,-1,6,0);

        innerLayout.addView(component);

        // Taps are forwarded with this control and its editor, so the listener can tell which
        // field was clicked.
        component.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onControlClickListener != null) {
                    onControlClickListener.onClick(gsEditText.this, getEditor());
                }
            }
        });

        component.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        // Fires for programmatic setText too, so SetValue also marks the field changed, and both
        // SetValue and the focus reformatting call onControlChangeValueListener.
        component.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changed = true;
            if (onControlChangeValueListener != null) {
                onControlChangeValueListener.onChangeValue(gsEditText.this, GetValue());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
        });

        // Switches the text between its display and edit forms and decides whether to report an
        // edit. If the editor has a domain id that GetDataDomainFindById cannot find, both
        // branches return early, so a focus loss then reports nothing.
        component.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                changed = false;
                // The keyboard is requested explicitly on every focus gain, including focus
                // reached through SetFocus.
                InputMethodManager imm = (InputMethodManager)theContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(component, 0);
                if(getEditor()!=null){
                    gsDataDomain aDataDomain= gsCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());
                    if(aDataDomain==null)
                        return;
                    switch (aDataDomain.getDomain_InfoKind()){

                        case Money_0_Dec:
                        case Money_1_Dec:
                        case Money_2_Dec:
                        case Money_3_Dec:
                        case Numeric_0_Dec:
                        case Numeric_1_Dec:
                        case Numeric_2_Dec:
                        case Numeric_3_Dec:
                        case Numeric_4_Dec:
                        case Numeric_6_Dec:
                        case Percent_0_Dec:
                        case Percent_1_Dec:
                        case Percent_2_Dec:
                        case Percent_3_Dec:
                        case Percent_4_Dec:
                        case Numeric_Custom:

                            // For example, with ',' as the decimal sign and '.' for grouping,
                            // "1.234,50" becomes "1234.50" for editing.
                            component.setText(ConvertLocalToEdit(component.getText().toString()));
                            break;
                        default:
                            break;
                    }
                    // The setText above fired the TextWatcher and set changed, so the flag is
                    // reset. That way a focus visit without typing reports nothing.
                    changed = false;
                    component.selectAll();
                }

            }
            else{
                if(getEditor()!=null){
                    gsDataDomain aDataDomain= gsCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());
                    if(aDataDomain==null)
                        return;
                    // Saves the flag before reformatting, because the setText below fires the
                    // TextWatcher and would always mark the field changed.
                    final boolean wasChanged = changed;
                    switch (aDataDomain.getDomain_InfoKind()){

                        case Money_0_Dec:
                        case Money_1_Dec:
                        case Money_2_Dec:
                        case Money_3_Dec:
                        case Numeric_0_Dec:
                        case Numeric_1_Dec:
                        case Numeric_2_Dec:
                        case Numeric_3_Dec:
                        case Numeric_4_Dec:
                        case Numeric_6_Dec:
                        case Numeric_Custom:
                        case Percent_0_Dec:
                        case Percent_1_Dec:
                        case Percent_2_Dec:
                        case Percent_3_Dec:
                        case Percent_4_Dec:

                            // For example, "1234.5" in a Numeric_2_Dec field becomes "1.234,50"
                            // when the symbols are ',' and '.'.
                            component.setText(ConvertEditToLocal(component.getText().toString()));
                            break;
                        default:
                            break;
                    }
                    changed = wasChanged;
                }

            }

            // The data cursor is told first, and ControlChangeValue then gets GetValue, which runs
            // after the field lost focus and so returns the edit form, for example "1234.50".
            if (hasFocus == false&&changed) {
                if(getDataCursor()!=null)
                    getDataCursor().ColumnChange(getDataCursor(), null);
                ControlChangeValue(GetValue());
            }
        }
        });

        // Loads a value only for an existing record that has a bound field and a cursor placed on
        // a row of a non-empty result. The column is found by the field name.
        if(getDataCursor()!=null&&getEditor()!=null&&!getEditor().getNewRecord()&&getEditor().getEditorField()!=null&&getDataCursor().getCursor().getPosition()>=0&& getDataCursor().getCursor().getCount()>0) {

            // This domain is read as a double and turned to plain text (no exponent). A NULL column
            // still goes through getString, and a failing getDouble falls back to the raw string.
            if(com.zenvatix.siobase.common.pBasics.isEquals("DM_NUMERIC_6DEC", getEditor().getEditorDomain())){

                if(getDataCursor().getCursor().isNull(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())))
                    this.SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
                else {
                    try {
                        // BigDecimal.valueOf goes through Double.toString and toPlainString
                        // removes the exponent, so 1.0E-7 is shown as "0.00000010" rather than in
                        // scientific notation.
                        this.SetValue(java.math.BigDecimal.valueOf(getDataCursor().getCursor().getDouble(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName()))).toPlainString());
                    }catch(Exception ex){
                        this.SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
                    }
                }

            }
            else
                this.SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
        }

        // This runs after the value load and sets the input type from the editor's domain id.
        if(getEditor()!=null)
            SetKeyboardKind(getEditor().getEditorDomain());

        // This works alongside the explicit selectAll calls in the focus listener and in SetValue.
        component.setSelectAllOnFocus(true);

        InitializeEnabledStatus();

    }

    /**
     * Returns false so the touch is not consumed and the field still gets its normal touch
     * handling, such as focus and cursor placement.
     */
    private boolean onClickIdioma(View view)
    {
        if(getEditor()!=null)
            getEditor().OnControlLanguageClickListener();
        return false;
    }

    /**
     * Only starts a camera capture. The result arrives later through OBR, which was registered
     * when the control was created.
     */
    private boolean onClickBarcode(View view)
    {
        com.zenvatix.siobase.common.pPipes.TakeBarcode();
        return false;
    }

    private boolean onClickTriggerBarcode(View view)
    {
        // Precondition: the editor's triggered-barcode device must be a gsDeviceSCN, or this cast
        // throws ClassCastException.
        gsDeviceSCN scn = (gsDeviceSCN) getEditor().getTextTriggeredBarcodeDevice();
        scn.fireTrigger();
        return false;
    }

    /**
     * The two password domain ids are matched by name first. Their masking is set explicitly only
     * when pBasics.isPlus30() is false. Other ids are looked up as data domains, and an unknown id
     * or a non-numeric kind leaves the input type as it was.
     */
    private void SetKeyboardKind(final String Domain) {

        if (com.zenvatix.siobase.common.pBasics.isEquals(Domain, "DM_PASSWORD_100")) {
            component.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            if(!com.zenvatix.siobase.common.pBasics.isPlus30())
                component.setTransformationMethod(new PasswordTransformationMethod().getInstance());
        }
        else if (com.zenvatix.siobase.common.pBasics.isEquals(Domain, "DM_PASSWORD_100A")) {
            component.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            if(!com.zenvatix.siobase.common.pBasics.isPlus30())
                component.setTransformationMethod(new PasswordTransformationMethod().getInstance());
        }
        else {
            gsDataDomain aDataDomain = gsCommonDomains.GetDataDomainFindById(Domain);
            if(aDataDomain==null)
                return;
            switch (aDataDomain.getDomain_InfoKind()) {
                // Kinds with zero decimals get a signed integer keyboard, while every other
                // numeric, money and percent kind below also allows a decimal point.
                case Money_0_Dec:
                case Numeric_0_Dec:
                case Percent_0_Dec:
                    component.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    break;
                case Money_1_Dec:
                case Money_2_Dec:
                case Money_3_Dec:
                case Numeric_1_Dec:
                case Numeric_2_Dec:
                case Numeric_3_Dec:
                case Numeric_4_Dec:
                case Numeric_6_Dec:
                case Numeric_Custom:
                case Percent_1_Dec:
                case Percent_2_Dec:
                case Percent_3_Dec:
                case Percent_4_Dec:
                    component.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Precondition: sValue must be a String or null, because it is cast directly. The text form
     * depends on focus: a focused numeric field gets the cleaned edit form, and an unfocused one
     * gets the formatted display form. Each setText fires the TextWatcher, so the field is marked
     * changed and onControlChangeValueListener is called.
     */
    public void SetValue(Object sValue){
      if(component.isFocused()){
        if(getEditor()!=null) {
            gsDataDomain aDataDomain= gsCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain()) ;
            if(aDataDomain==null){
                component.setText((String)sValue);
                return;
            }
            switch (aDataDomain.getDomain_InfoKind()){

                case Money_0_Dec:
                case Money_1_Dec:
                case Money_2_Dec:
                case Money_3_Dec:
                case Numeric_0_Dec:
                case Numeric_1_Dec:
                case Numeric_2_Dec:
                case Numeric_3_Dec:
                case Numeric_4_Dec:
                case Numeric_6_Dec:
                case Numeric_Custom:
                case Percent_0_Dec:
                case Percent_1_Dec:
                case Percent_2_Dec:
                case Percent_3_Dec:
                case Percent_4_Dec:

                    // While the user is editing, only cleaning is applied, so "12-3" is placed in
                    // the field as "-123" without grouping.
                    component.setText(LimpiaStringForInput((String)sValue));
                    break;
                default:
                    component.setText((String)sValue);
                    break;
            }

            component.selectAll();
        }
        else
            component.setText((String)sValue);
        }
        else{

          if(getEditor()!=null) {
              gsDataDomain aDataDomain= gsCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain()) ;
              if(aDataDomain==null){
                  component.setText((String)sValue);
                  return;
              }
              switch (aDataDomain.getDomain_InfoKind()){

                  case Money_0_Dec:
                  case Money_1_Dec:
                  case Money_2_Dec:
                  case Money_3_Dec:
                  case Numeric_0_Dec:
                  case Numeric_1_Dec:
                  case Numeric_2_Dec:
                  case Numeric_3_Dec:
                  case Numeric_4_Dec:
                  case Numeric_6_Dec:
                  case Numeric_Custom:
                  case Percent_0_Dec:
                  case Percent_1_Dec:
                  case Percent_2_Dec:
                  case Percent_3_Dec:
                  case Percent_4_Dec:

                      // When the field is not focused, an edit-form value such as "1234.5" is
                      // stored already formatted, for example "1.234,50".
                      component.setText(ConvertEditToLocal((String)sValue));
                      break;
                  default:
                      component.setText((String)sValue);
                      break;
              }

              component.selectAll();
          }
          else
              component.setText((String)sValue);
        }

    }

    /**
     * Runs the same steps as SetValue. Its setText calls still pass through the TextWatcher
     * attached in CreateVisualComponent, so the changed flag and onControlChangeValueListener are
     * affected the same way.
     */
    public void SetValueNoEvents(Object sValue){
        if(component.isFocused()){
            if(getEditor()!=null) {
                gsDataDomain aDataDomain= gsCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain()) ;
                if(aDataDomain==null){
                    component.setText((String)sValue);
                    return;
                }
                switch (aDataDomain.getDomain_InfoKind()){

                    case Money_0_Dec:
                    case Money_1_Dec:
                    case Money_2_Dec:
                    case Money_3_Dec:
                    case Numeric_0_Dec:
                    case Numeric_1_Dec:
                    case Numeric_2_Dec:
                    case Numeric_3_Dec:
                    case Numeric_4_Dec:
                    case Numeric_6_Dec:
                    case Numeric_Custom:
                    case Percent_0_Dec:
                    case Percent_1_Dec:
                    case Percent_2_Dec:
                    case Percent_3_Dec:
                    case Percent_4_Dec:

                        component.setText(LimpiaStringForInput((String)sValue));
                        break;
                    default:
                        component.setText((String)sValue);
                        break;
                }

                component.selectAll();
            }
            else
                component.setText((String)sValue);
        }
        else{

            if(getEditor()!=null) {
                gsDataDomain aDataDomain= gsCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain()) ;
                if(aDataDomain==null){
                    component.setText((String)sValue);
                    return;
                }
                switch (aDataDomain.getDomain_InfoKind()){

                    case Money_0_Dec:
                    case Money_1_Dec:
                    case Money_2_Dec:
                    case Money_3_Dec:
                    case Numeric_0_Dec:
                    case Numeric_1_Dec:
                    case Numeric_2_Dec:
                    case Numeric_3_Dec:
                    case Numeric_4_Dec:
                    case Numeric_6_Dec:
                    case Numeric_Custom:
                    case Percent_0_Dec:
                    case Percent_1_Dec:
                    case Percent_2_Dec:
                    case Percent_3_Dec:
                    case Percent_4_Dec:

                        component.setText(ConvertEditToLocal((String)sValue));
                        break;
                    default:
                        component.setText((String)sValue);
                        break;
                }

                component.selectAll();
            }
            else
                component.setText((String)sValue);
        }

    }

    /**
     * Returns the text in edit form through PreGetFieldValue, so callers get dot-decimal numbers
     * whether or not the field has focus. A null Editable yields "".
     */
    public Object GetValue() {

        if(component.getText()!=null){
            return PreGetFieldValue(component.getText().toString());
        }
        else
            return "";
    }

    /**
     * The inner view is enabled only after it exists. Before CreateVisualComponent, only the base
     * class state changes.
     */
    @Override
    protected void _EnableDisable(Boolean mode) {
        super._EnableDisable(mode);

        if (component!=null)
        {
            component.setEnabled(mode);
        }
    }

    /**
     * Created with the object, so its posts run on the looper of the thread that built this
     * control.
     */
    private Handler mHandler = new Handler();
    /**
     * The focus request is posted, not run at once, so it happens after the current event, for
     * example the editor action that called it, has finished. Without a component nothing is
     * posted.
     */
    public void SetFocus(){

        if(component!=null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    component.requestFocus();
                }
            });

        }
    }


    /**
     * Formats with the device's default-locale symbols, unlike formatValueInLocale. Empty input, a
     * missing editor, an unknown domain and Numeric_Custom all return the text unchanged, and any
     * parse failure formats 0.
     */
    private String formatValueInEdit(String Value){

        if(!com.zenvatix.siobase.common.pBasics.isNotNullAndEmpty(Value))
            return Value;

        if(getEditor()==null)
            return Value;
        gsDataDomain aDataDomain= gsCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain()) ;
        if(aDataDomain==null)
            return Value;
        DecimalFormat myFormatter;
        String output;
        switch (aDataDomain.getDomain_InfoKind()){

            case Money_0_Dec:
            case Numeric_0_Dec:
            case Percent_0_Dec:
                myFormatter = new DecimalFormat("###,###,##0");
                String sValue= LimpiaStringForInput(Value);
                try {
                    output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Money_1_Dec:
            case Numeric_1_Dec:
            case Percent_1_Dec:
                myFormatter = new DecimalFormat("###,###,##0.0");
                sValue= LimpiaStringForInput(Value);
                try {
                    output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Money_2_Dec:
            case Numeric_2_Dec:
            case Percent_2_Dec:
                myFormatter = new DecimalFormat("###,###,##0.00");
                sValue= LimpiaStringForInput(Value);
                try {
                    output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Money_3_Dec:
            case Numeric_3_Dec:
            case Percent_3_Dec:
                myFormatter = new DecimalFormat("###,###,##0.000");
                sValue= LimpiaStringForInput(Value);
                try {
                    output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Numeric_4_Dec:
            case Percent_4_Dec:
                myFormatter = new DecimalFormat("###,###,##0.0000");
                sValue= LimpiaStringForInput(Value);
                try {
                    output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Numeric_6_Dec:
                myFormatter = new DecimalFormat("###,###,##0.000000");
                sValue= LimpiaStringForInput(Value);
                try {
                    output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Numeric_Custom:
            default:
                return Value;
        }
    }

    /**
     * Builds the display form. The text is cleaned, parsed with siodroidLocale, and formatted with
     * a pattern that fixes the number of decimals for the kind, using
     * siodroidDecimalFormatSymbols. DecimalFormat rounds half-even, so with two decimals 0.125
     * becomes "0.12". Empty input, a missing editor, an unknown domain and Numeric_Custom return
     * the text unchanged.
     */
    private String formatValueInLocale(String Value){

        if(!com.zenvatix.siobase.common.pBasics.isNotNullAndEmpty(Value))
            return Value;

        if(getEditor()==null)
            return Value;
        gsDataDomain aDataDomain= gsCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain()) ;
        if(aDataDomain==null)
            return Value;
        DecimalFormat myFormatter;
        String output;
        switch (aDataDomain.getDomain_InfoKind()){

            case Money_0_Dec:
            case Numeric_0_Dec:
            case Percent_0_Dec:
                // With '.' for grouping, 1234567.8 formats as "1.234.568": the pattern groups by
                // three, keeps at least one integer digit and shows no decimals.
                myFormatter = new DecimalFormat("###,###,##0", psCommon.siodroidDecimalFormatSymbols);
                String sValue= LimpiaStringForInput(Value);
                try {
                output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Money_1_Dec:
            case Numeric_1_Dec:
            case Percent_1_Dec:
                myFormatter = new DecimalFormat("###,###,##0.0", psCommon.siodroidDecimalFormatSymbols);
                sValue= LimpiaStringForInput(Value);
                try {
                    output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Money_2_Dec:
            case Numeric_2_Dec:
            case Percent_2_Dec:
                myFormatter = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols);
                sValue= LimpiaStringForInput(Value);
                try {
                    output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Money_3_Dec:
            case Numeric_3_Dec:
            case Percent_3_Dec:
                myFormatter = new DecimalFormat("###,###,##0.000", psCommon.siodroidDecimalFormatSymbols);
                sValue= LimpiaStringForInput(Value);
                try {
                    output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Numeric_4_Dec:
            case Percent_4_Dec:
                myFormatter = new DecimalFormat("###,###,##0.0000", psCommon.siodroidDecimalFormatSymbols);
                sValue= LimpiaStringForInput(Value);
                try {
                    output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Numeric_6_Dec:
                myFormatter = new DecimalFormat("###,###,##0.000000", psCommon.siodroidDecimalFormatSymbols);
                sValue= LimpiaStringForInput(Value);
                try {
                    output = myFormatter.format(parseStringTofloat(sValue));
                }
                catch (Exception ex){
                    output = myFormatter.format(0);
                }
                return output;

            case Numeric_Custom:
            default:
                return Value;
        }
    }

    /**
     * Normalizes typed or stored text before parsing, and returns null or empty input unchanged. A
     * lone separator becomes "0". The format attempt below works only as a check: the cleaned text
     * is returned unless formatting throws, and then "0" is returned.
     */
    public String LimpiaStringForInput(String aValue) {
        if(!com.zenvatix.siobase.common.pBasics.isNotNullAndEmpty(aValue))
            return aValue;
        // Every minus sign is moved to the front as a single sign, so "12-3" and "--123" both
        // become "-123".
        if(aValue.indexOf("-")>=0)
            aValue="-"+aValue.replace("-","");
        if (com.zenvatix.siobase.common.pBasics.isEquals(aValue, "."))
            aValue = "0";
        if (com.zenvatix.siobase.common.pBasics.isEquals(aValue, ","))
            aValue = "0";
        // Drops letters, spaces and currency signs but keeps digits, signs and both separators, so
        // "$ -1,234.50" becomes "-1,234.50".
        aValue = aValue.replaceAll("[^0-9-+,.]", "");
        DecimalFormat myFormatter;
        String output;
        try {
            myFormatter = new DecimalFormat("###,###,##0.00");
            output = myFormatter.format(parseStringTofloat(aValue));
        }
        catch (Exception ex){
            aValue = "0";
        }

        return aValue;
    }

    /**
     * Parses with siodroidLocale; text that does not parse yields 0.0, e.g. "" gives 0. A double
     * keeps the digits of money and 6-decimal values that a float would round.
     */
    public Double parseStringTofloat(String aValue){

        // NumberFormat.parse reads from the start of the text and ignores trailing characters, so
        // "12x" yields 12, and text with no leading number throws and gives 0.
        NumberFormat nf = NumberFormat.getInstance(psCommon.siodroidLocale);

        Double output;
        try {
            output=  nf.parse(aValue).doubleValue();
        } catch (ParseException e) {
            output=0.0;
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Turns display text into edit form by removing grouping and making the decimal sign a dot,
     * for example "1.234,56" becomes "1234.56" with ',' decimals and "1,234.56" becomes "1234.56"
     * with '.' decimals. Null or empty input is returned as is.
     */
    public String ConvertLocalToEdit(String aValue) {
        if(!com.zenvatix.siobase.common.pBasics.isNotNullAndEmpty(aValue))
            return aValue;

        DecimalFormatSymbols theDecSymbol=  psCommon.siodroidDecimalFormatSymbols;
        String sDecimalSeparator=String.valueOf(theDecSymbol.getDecimalSeparator());
        String sGroupingSeparator=String.valueOf(theDecSymbol.getGroupingSeparator());

        if(!com.zenvatix.siobase.common.pBasics.isEquals(sDecimalSeparator,".")){
            // The placeholder letters keep the two swaps apart: replacing ',' by '.' directly
            // would merge with the grouping dots that are removed next.
            aValue=aValue.replace(sDecimalSeparator,"B");
            aValue=aValue.replace(sGroupingSeparator,"A");
            aValue=aValue.replace("B",".");
            aValue=aValue.replace("A","");
        }
        else{

            aValue=aValue.replace(sGroupingSeparator,"A");
            aValue=aValue.replace("A","");
        }

        return aValue;

    }

    /**
     * Turns edit-form text into display form. With a '.' decimal sign the text goes straight to
     * formatValueInLocale. Otherwise the dots are first turned into the locale's decimal sign,
     * through a placeholder, so "1234.5" becomes "1234,5" before formatting.
     */
    public String ConvertEditToLocal(String aValue){

        if(!com.zenvatix.siobase.common.pBasics.isNotNullAndEmpty(aValue))
            return aValue;

        DecimalFormatSymbols theDecSymbol=  psCommon.siodroidDecimalFormatSymbols;
        String sDecimalSeparator=String.valueOf(theDecSymbol.getDecimalSeparator());
        String sGroupingSeparator=String.valueOf(theDecSymbol.getGroupingSeparator());

        if(com.zenvatix.siobase.common.pBasics.isEquals(sDecimalSeparator,".")){
            return formatValueInLocale(aValue);
        }

        aValue=aValue.replace(".","B");
        aValue=aValue.replace("Z","A");
        aValue=aValue.replace("B",sDecimalSeparator);
        aValue=aValue.replace("A",sGroupingSeparator);

        return formatValueInLocale(aValue);
    }

    /**
     * With focus, the text is already in edit form and is returned as typed. Without focus,
     * numeric, money and percent kinds, Numeric_Custom included, are converted back from display
     * form. Empty text, a missing editor and an unknown domain return the text unchanged.
     */
    private String PreGetFieldValue(String Value){

        if(!com.zenvatix.siobase.common.pBasics.isNotNullAndEmpty(Value))
            return Value;

        if(getEditor()==null){
            return Value;
        }
        gsDataDomain aDataDomain= gsCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain()) ;
        if(aDataDomain==null)
            return Value;

        if(component.isFocused()){
                return Value;
        }
        else{
            switch (aDataDomain.getDomain_InfoKind()){

                case Money_0_Dec:
                case Money_1_Dec:
                case Money_2_Dec:
                case Money_3_Dec:
                case Numeric_0_Dec:
                case Numeric_1_Dec:
                case Numeric_2_Dec:
                case Numeric_3_Dec:
                case Numeric_4_Dec:
                case Numeric_6_Dec:
                case Percent_0_Dec:
                case Percent_1_Dec:
                case Percent_2_Dec:
                case Percent_3_Dec:
                case Percent_4_Dec:
                case Numeric_Custom:

                    return ConvertLocalToEdit(Value);

                default:

                    return Value;
            }
        }
    }

        public void GETSOFTKEYBOARD(){
            // Get the current SubtypeLocale from InputMethodManager.
            final InputMethodManager imm = (InputMethodManager)theContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            final InputMethodSubtype system_subtype = imm.getCurrentInputMethodSubtype();
            final String sleLocale = system_subtype.getLocale();

        }

    /**
     * Barcode callback registered by CreateVisualComponent. Empty or null scans are ignored, and
     * others go through SetValue, so they are formatted for the current focus state and trigger
     * the change listeners.
     */
    pPipes.OnBarcodeReaded OBR=new pPipes.OnBarcodeReaded(){
        @Override
        public void BarcodeReaded(String Barcode) {
            if(pBasics.isNotNullAndEmpty(Barcode)) {
                SetValue(Barcode);
            }
        };
    };
    /**
     * Touch listener that calls onDrawableTouch only for a press on the right compound drawable.
     * It must be built after the drawable is set, because it reads the drawable once in its
     * constructor.
     */
    public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
        Drawable drawable;
        /**
         * Tolerance in pixels added around the drawable's hit area on every side.
         */
        private int fuzz = 10;

        public RightDrawableOnTouchListener(TextView keyword) {
            super();
            // getCompoundDrawables lists left, top, right, bottom, so index 2 is the right icon.
            // If it is null, the listener never fires.
            final Drawable[] drawables = keyword.getCompoundDrawables();
            if (drawables != null && drawables.length == 4)
                this.drawable = drawables[2];
        }

        // Fires onDrawableTouch when a press lands on the right compound drawable (with some tolerance).
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
                int x, y;
                x = (int) event.getX();
                y = (int) event.getY();

                // For example, with a width of 400, a drawable 48 wide and a right padding of 6, x
                // must lie between 342 and 404.
                if (x >= (v.getWidth() - drawable.getBounds().width() - fuzz)
                        && x <= (v.getWidth() - v
                        .getPaddingRight()) + fuzz
                        && y >= v.getPaddingTop() - fuzz
                        && y <= ((v.getHeight() - v
                        .getPaddingBottom())) + fuzz) {
                    return onDrawableTouch(event);
                }
            }
            // Any other action, or a press outside the icon, is left unconsumed so the EditText
            // handles it normally.
            return false;
        }

        public abstract boolean onDrawableTouch(final MotionEvent event);

    }

}

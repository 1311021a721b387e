/*
 * Shows a two-state button that flips a stored string between valueYes and valueNo. SetValue keeps
 * the current value in VAL, picks the active or inactive background and caption (translated when
 * IsTranslationEnabled is true), and notifies onControlChangeValueListener. A click outside
 * read-only mode toggles through SwitchValue, then notifies the click listener and the data
 * cursor. CreateVisualComponent must run first, because SetValue does nothing while the button is
 * null.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.psCommon;

public class gsEditSwitch extends gsEditBaseControl {

    private Button component;

    private String textNo = "Inactivo"; //Titulo a mostrar si modo es Inactivo
    private String textYes = "Activo"; //Titulo a mostrar si modo es Activo
    private String valueNo; //Valor guardado si modo es Inactivo
    private String valueYes; //Valor guardado si modo es Activo

    public String getTextNo() {
        return textNo;
    }

    public void setTextNo(String textNo) {
        this.textNo = textNo;
    }

    public String getTextYes() {
        return textYes;
    }

    public void setTextYes(String textYes) {
        this.textYes = textYes;
    }

    public String getValueNo() {
        return valueNo;
    }

    public void setValueNo(String valueNo) {
        this.valueNo = valueNo;
    }

    public String getValueYes() {
        return valueYes;
    }

    public void setValueYes(String valueYes) {
        this.valueYes = valueYes;
    }

    /**
     * Current stored value, null until SetValue runs; GetValue returns it unchanged.
     */
    private String VAL=null;

    public boolean IsTranslationEnabled = true;


    /**
     * Refers to the switch from inside the anonymous click listener.
     */
    private gsEditSwitch THIS = this;

    public gsEditSwitch(Context context) {
        super(context);

    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        component = new Button(theContext);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        p.setMargins(3, 3, 3, 6);
        component.setLayoutParams(p);
        component.setTypeface(psCommon.tf_Bold);
        // The caption shows until the first SetValue replaces it with textYes or textNo.
        component.setText(getCaption());

        innerLayout.addView(component);

        component.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A null read-only flag counts as editable.
                if (getOnlyRead() == null || getOnlyRead() == false){
                    SwitchValue();
                    if (onControlClickListener != null)
                        onControlClickListener.onClick(THIS, getEditor());

                    if (getDataCursor() != null) {
                        getDataCursor().ColumnChange(getDataCursor(),null);
                    }
                }
            }
        });


        // For an existing record the value comes from the cursor row when the cursor is on a valid
        // row, and otherwise from the field's default. A new record with an editor field takes the
        // default. With no cursor or no editor, the button keeps its caption.
        if (getDataCursor()!=null && getEditor()!=null) {
            if (getEditor().getNewRecord() == false ){
                if (getEditor().getEditorField()!=null) {
                    if (getDataCursor().getCursor().getPosition() >= 0 && getDataCursor().getCursor().getCount() > 0) {
                        SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
                    } else {
                        if (getEditor().getEditorField() != null) {
                            SetValue((String) getEditor().getEditorField().getFieldDefaultValue());
                        }
                        else {
                            SetValue(GetValue());
                        }

                    }
                }
            }
            else {
                if (getEditor().getEditorField()!=null)
                    SetValue((String)getEditor().getEditorField().getFieldDefaultValue());
            }
        }
        InitializeEnabledStatus();
    }

    @Override
    public void SetValue(Object value) {

        if (component == null) return;

        VAL = (String)value;
        // Any value other than valueYes, including null or an unknown string, shows the inactive
        // style.
        if (getValueYes().equals(VAL)){
            component.setBackgroundResource(R.drawable.my_closedborderswitch_active);
            if (IsTranslationEnabled)
                component.setText(cComponentsCommon.getMasterLanguageString(getTextYes()));
            else
                component.setText(getTextYes());
        }
        else{
            component.setBackgroundResource(R.drawable.my_closedborderswitch_inactive);
            if (IsTranslationEnabled)
                component.setText(cComponentsCommon.getMasterLanguageString(getTextNo()));
            else
                component.setText(getTextNo());
        }

        // Fires on every SetValue, including the initial load in CreateVisualComponent and each
        // toggle.
        if (onControlChangeValueListener!=null) {
            onControlChangeValueListener.onChangeValue(this, GetValue());
        }
    }

    @Override
    public Object GetValue() {
        return VAL;
    }

    /**
     * Example: with valueYes "1" and valueNo "0", VAL "1" becomes "0", while "0", null or any
     * other value becomes "1".
     */
    private void SwitchValue() {
        if (getValueYes().equals(VAL)) {
            SetValue(getValueNo());
        }
        else{
            SetValue(getValueYes());
        }
    }

    @Override
    protected void _EnableDisable(Boolean value) {
        super._EnableDisable(value);
        if (component!=null) {
            component.setEnabled(value);
        }
    }

}

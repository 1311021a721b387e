/*
 * Holds a time of day as a four-digit "HHmm" string and shows it on a Button in the device
 * locale's short time format. Tapping the button, unless the control is read-only, opens a 24-hour
 * TimePickerDialog seeded from the stored value. The chosen hour and minute are zero-padded and
 * written back through SetValue, which notifies onControlChangeValueListener only when the value
 * changes and refreshes the button text. getDateFromField is the parser shared by the click
 * handler and SetValue.
 */
package com.zenvatix.siobase.components;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TimePicker;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class gsEditButtonTime extends gsEditBaseControl {

    /**
     * Starts at "0000", which getDateFromField reads as midnight, until SetValue stores something
     * else.
     */
    private String internalvalue = "0000";
    private Button component;
    /**
     * Created with the instance and attached to the button in CreateVisualComponent.
     */
    private View.OnClickListener OCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When read-only, a tap does nothing at all, and onControlClickListener is not called
            // either.
            if (!getOnlyRead()) {
                // Seeds the picker from the stored value: "0930" gives hour 9, minute 30, while a
                // value getDateFromField rejects as empty seeds it with the current time.
                Date dt = getDateFromField(gsEditButtonTime.this.internalvalue);
                Calendar mcurrentTime = Calendar.getInstance();
                mcurrentTime.setTime(dt);
                int hour = mcurrentTime.get(java.util.Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(gsEditButtonTime.this.theContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The "00" pattern zero-pads each part, so 9:05 becomes "09" + "05" =
                        // "0905", the HHmm form getDateFromField parses.
                        DecimalFormat df = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                        SetValue(df.format(selectedHour) + df.format(selectedMinute));
                    }

                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
                // show() does not block. The listener runs before the user picks a time, so
                // GetValue still returns the previous value here. The control itself is passed as
                // the source.
                if (gsEditButtonTime.this.onControlClickListener != null)
                    gsEditButtonTime.this.onControlClickListener.onClick(gsEditButtonTime.this, gsEditButtonTime.this.getEditor());
            }
        }
    };

    public gsEditButtonTime(Context context) {
        super(context);
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        this.component = new Button(this.theContext);
        this.component.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        if (!pBasics.isPlus8Inch()) {
            this.component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else {
            this.component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }
        this.innerLayout.addView(this.component);
        this.component.setOnClickListener(this.OCL);
        this.component.setTypeface(psCommon.tf_Bold);
        if (this.getEditor() != null) {
            if (pBasics.isEquals(this.getEditor().getWebClass(), "INSERT")) {
                this.component.setBackgroundResource(R.drawable.btn_siodroid_blue);
                this.component.setText(this.getCaption().toUpperCase());
                this.component.setTextColor(android.graphics.Color.WHITE);
            } else if (pBasics.isEquals(this.getEditor().getWebClass(), "MODIFY")) {
                this.component.setBackgroundResource(R.drawable.btn_siodroid_green);
                this.component.setText(this.getCaption().toUpperCase());
                this.component.setTextColor(android.graphics.Color.WHITE);
            } else if (pBasics.isEquals(this.getEditor().getWebClass(), "SELECT")) {
                this.component.setBackgroundResource(R.drawable.btn_siodroid_orange);
                this.component.setText(this.getCaption().toUpperCase());
                this.component.setTextColor(android.graphics.Color.WHITE);
            } else if (pBasics.isEquals(this.getEditor().getWebClass(), "CANCEL")) {
                this.component.setBackgroundResource(R.drawable.btn_siodroid_red);
                this.component.setText(this.getCaption().toUpperCase());
                this.component.setTextColor(android.graphics.Color.WHITE);
            } else if (pBasics.isEquals(this.getEditor().getWebClass(), "DUMMY")) {
                this.component.setBackgroundResource(R.drawable.btn_siodroid_dummy);
                this.component.setText(this.getCaption().toUpperCase());
                this.component.setTextColor(android.graphics.Color.TRANSPARENT);
            } else {
                this.component.setBackgroundResource(R.drawable.btn_siodroid_green);
                this.component.setText(this.getCaption());
                this.component.setTextColor(android.graphics.Color.WHITE);
            }
        } else this.component.setBackgroundResource(R.drawable.btn_siodroid_green);
    }

    /**
     * Turns an HHmm string into a Date with only hour and minute set; an empty or missing string
     * yields the current time, and unparseable text falls back to midnight.
     */
    private Date getDateFromField(String STime) {
        Date result = null;
        if (pBasics.isNotNullAndEmpty(STime)) {
            SimpleDateFormat format = new SimpleDateFormat("HHmm");
            // This placeholder of the current time survives only if both parses below fail.
            result = new java.util.Date();
            try {
                result = format.parse(STime);
            } catch (ParseException e) {
                try {
                    // For example "ab" cannot be parsed, so "0000" (midnight) is used instead.
                    result = format.parse("0000");
                } catch (ParseException e1) {
                }
            }
        } else result = new java.util.Date();
        return result;
    }

    @Override
    public void SetValue(Object value) {
        // The argument is cast to String, so any other type throws ClassCastException; the change
        // listener fires only when the new value differs from the stored one.
        if (!pBasics.isEquals(this.internalvalue, (String) value)) {
            this.internalvalue = (String) value;
            if (this.onControlChangeValueListener != null) {
                this.onControlChangeValueListener.onChangeValue(this, value);
            }
        }
        // The text is refreshed even when the value is unchanged, so SetValue with the same value
        // still replaces a caption with the formatted time, e.g. "1430" shown as the locale's
        // short form of 14:30.
        Date dt = this.getDateFromField(this.internalvalue);
        if (dt != null) {
            if (this.component != null)
                this.component.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(dt));
        }

    }

    @Override
    public Object GetValue() {
        // Returns the raw HHmm string, not the formatted text shown on the button.
        return this.internalvalue;
    }

    @Override
    public void setCaption(String value) {
        super.setCaption(value);
        // The caption shown here lasts only until the next SetValue, which overwrites the button
        // text with the time.
        if (this.component != null) this.component.setText(value);
    }

    public Button getButtonComponent() {
        return this.component;
    }
}

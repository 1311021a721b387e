/*
 * Shows a date as text on a single-line button and lets the user change it in a DatePickerDialog
 * that opens on tap. The date is kept in mYear, mMonth (zero-based, as in Calendar) and mDay.
 * SetValue and the dialog's listener both write these fields and refresh the text through
 * UpdateDisplay. CreateVisualComponent must run before SetValue, since UpdateDisplay writes to the
 * button it creates.
 */
package com.zenvatix.siobase.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

import java.util.Calendar;
import java.util.Date;

public class gsEditDay extends gsEditBaseControl {


	public gsEditDay(Context context) {
		super(context);
	}

	public void SetValue(Object value) {

		Calendar currentTime = null;

		// A null value shows today's date.
		if (value != null) {
			currentTime = (Calendar) value;
		} else currentTime = Calendar.getInstance(); 

		mDay = currentTime.get(Calendar.DAY_OF_MONTH);
		mMonth = currentTime.get(Calendar.MONTH);
		mYear = currentTime.get(Calendar.YEAR);

		UpdateDisplay();

	}

	public Object GetValue() {
		
		// Only year, month and day are set, so the returned Calendar keeps the current time of
		// day; callers that need a day boundary must reset the time themselves.
		Calendar currentTime = Calendar.getInstance(); 
		currentTime.set(mYear, mMonth, mDay);
		
		return currentTime;
	}

	private Button component;
	
	public void CreateVisualComponent() {

		super.CreateVisualComponent();
		
		component = new Button(theContext);
		component.setTypeface(psCommon.tf_Normal);
		
		component.setLines(1);
		component.setSingleLine(true);
		
		component.setGravity(Gravity.CENTER_VERTICAL);
		component.setTextColor(Color.BLACK);
		component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		
		component.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ShowDialog();
			}
		});

		innerLayout.addView(component);
			
	}

	private int mYear;
	private int mMonth;
	private int mDay;
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			UpdateDisplay();
}
	};

	DatePickerDialog DPD;
	private void ShowDialog() {
		
		// The dialog opens on the stored date and reports the user's choice back through
		// mDateSetListener.
		DPD = new DatePickerDialog(theContext, psCommon.getMasterStyleIdByName("datepicker"),
					mDateSetListener, 
					mYear, mMonth, mDay);
		DPD.show();
		
	}
	
	private void UpdateDisplay() {
		
		Calendar currentTime = Calendar.getInstance(); 
		currentTime.set(mYear, mMonth, mDay);
		
		Date d = currentTime.getTime();
		
		component.setText(pBasics.getStringFromDate(d));
		
	}
	
}

/*
 * Provides a date-range picker with five pages (all dates, year, month, day and period), and only
 * one of them sits in the inner container at a time. CreateVisualComponent builds every page once,
 * sets fromDate and toDate to the current time and shows the page of the current mode, which
 * starts as Month. Tapping a page's icon calls SelectNext, which moves to the next page whose
 * page_*_Enabled flag is true. setDateRangeMode swaps that page in and resets its editors from
 * fromDate and toDate. GetValue reads only the editors of the visible page and turns them into a
 * pDateRange with whole-day boundaries.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pCommonClases.ComboBoxData;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum.DateRangeModeEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class gsEditDateRange extends gsEditBaseControl {

	/**
	 * These page flags are read only by SelectNext: a false flag makes icon taps skip that page,
	 * but setDateRangeMode can still show it directly.
	 */
	public boolean page_All_Enabled = true;
	public boolean page_Period_Enabled = true;
	public boolean page_Year_Enabled = true;
	public boolean page_Month_Enabled = true;
	public boolean page_Day_Enabled = true;
	
	public gsEditDateRange(Context context) {
		super(context);

	}

	public gsEditDateRange(Context context, int period, int mode) {
		super(context);

		hideCaption = true;

		
	}

	/**
	 * Builds a new pDateRange from the visible page's editors, with From at 00:00:00.000 and To at
	 * 23:59:59.999 of the boundary days in the default time zone, so whole days are included. Call
	 * it only after CreateVisualComponent, since every case but All reads editors created there.
	 */
	public Object GetValue() {

		pDateRange dr_ToReturn = null;

		dr_ToReturn = new pDateRange();

		switch (getDateRangeMode()) {
		case All:

			dr_ToReturn.AllDates = true;
			
			Calendar calFrom = Calendar.getInstance();
			Calendar calTo = Calendar.getInstance();
			
			// All still gets concrete bounds, 1970-01-01 00:00:00.000 to 2199-12-31 23:59:59.999,
			// next to AllDates = true. Months are written as n - 1 because Calendar months start
			// at 0.
			calFrom.set(1970 , 01 - 1, 01, 0, 0, 0);
			calFrom.set(Calendar.MILLISECOND, 0);
			calTo.set(2199 , 12 - 1, 31, 23, 59, 59);
			calTo.set(Calendar.MILLISECOND, 999);
			
			dr_ToReturn.FromDate = calFrom.getTime();
			dr_ToReturn.ToDate = calTo.getTime();

			break;

		case Day:
			dr_ToReturn.AllDates = false;

			Calendar calendar = (Calendar) Day.GetValue();

			// A fresh Calendar is built because gsEditDay.GetValue keeps the current time of day.
			// Setting hour, minute and second here, and zeroing the milliseconds next, pins From
			// to the very start of the day.
			Calendar calF = Calendar.getInstance();

			calF.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			calF.set(Calendar.MILLISECOND, 0);

			dr_ToReturn.FromDate = calF.getTime();

			Calendar calT = Calendar.getInstance();

			// To is the same day at 23:59:59.999, so a chosen 5 March gives 5 March 00:00:00.000
			// to 5 March 23:59:59.999.
			calT.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
			calT.set(Calendar.MILLISECOND, 999);

			dr_ToReturn.ToDate = calT.getTime();

			break;
		case Period:
			dr_ToReturn.AllDates = false;

			// Period takes the start of DayF's day and the end of DayT's day, each rebuilt the
			// same way as in the Day case.
			Calendar calendarF = (Calendar) DayF.GetValue();

			Calendar calF1 = Calendar.getInstance();

			calF1.set(calendarF.get(Calendar.YEAR),
					calendarF.get(Calendar.MONTH),
					calendarF.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			calF1.set(Calendar.MILLISECOND, 0);

			dr_ToReturn.FromDate = calF1.getTime();

			Calendar calendarT = (Calendar) DayT.GetValue();

			Calendar calT1 = Calendar.getInstance();

			calT1.set(calendarT.get(Calendar.YEAR),
					calendarT.get(Calendar.MONTH),
					calendarT.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
			calT1.set(Calendar.MILLISECOND, 999);

			dr_ToReturn.ToDate = calT1.getTime();
			
			break;
		case Year:

			dr_ToReturn.AllDates = false;
			
			// The year combo's values are the year strings from getDataYear, so parseInt gets for
			// example "2024" and the range becomes 2024-01-01 00:00:00.000 to 2024-12-31
			// 23:59:59.999.
			int Year = Integer.parseInt((String) Year_Year.GetValue()); 
			
			Calendar cal_Year = Calendar.getInstance();
			cal_Year.set(Year , 0, 1, 0, 0, 0);
			cal_Year.set(Calendar.MILLISECOND, 0);
			
			
			// December always has 31 days, so the end day needs no lookup here, unlike the Month
			// case.
			int MaxDays = 31;
			
			Calendar cal1_Year = Calendar.getInstance();
			cal1_Year.set(Year , 11, MaxDays, 23, 59, 59);
			cal1_Year.set(Calendar.MILLISECOND, 999);
			
			dr_ToReturn.FromDate = cal_Year.getTime();
			dr_ToReturn.ToDate = cal1_Year.getTime();
			
			break;
		case Month:

			dr_ToReturn.AllDates = false;
			
			// Month values are the strings "1" to "12" from getDataMonth, hence Month - 1 below
			// for Calendar's zero-based months.
			int Month = Integer.parseInt((String) Month_Month.GetValue());
			int Year_ = Integer.parseInt((String) Month_Year.GetValue()); 
			
			Calendar cal = Calendar.getInstance();
			cal.set(Year_ , Month - 1, 1, 0, 0, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			
			// getActualMaximum gives the length of the chosen month, leap years included: month
			// "2" of "2024" gives 29, so To becomes 2024-02-29 23:59:59.999.
			int MaxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			
			Calendar cal1 = Calendar.getInstance();
			cal1.set(Year_ , Month - 1, MaxDay, 23, 59, 59);
			cal1.set(Calendar.MILLISECOND, 999);
			
			dr_ToReturn.FromDate = cal.getTime();
			dr_ToReturn.ToDate = cal1.getTime();
			
			break;

		}

		// A mode with no case above returns the pDateRange as its constructor left it.
		return dr_ToReturn;
	}

	public void SetValue(Object value) {

	}

	/**
	 * This container holds only the page of the current mode; setDateRangeMode empties and refills
	 * it on each switch.
	 */
	private LinearLayout component;

	@Override
	public void CreateVisualComponent() {

		super.CreateVisualComponent();

		component = new LinearLayout(theContext);

		LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 0, 0);

		component.setLayoutParams(lp);

		innerLayout.addView(component);
		
		// Every page is built once and kept in a field, so a mode switch reattaches existing
		// views. setDateRangeMode, called below, needs all of them to exist.
		LL_SinFechas = CreateSinFiltro();
		LL_Year = CreateYear();
		LL_Month = CreateMonth();
		LL_Day = CreateDay();
		LL_Period = CreatePeriod();
		
		// fromDate and toDate are reset to now here, so values passed to setFromDate or setToDate
		// before this call are replaced and the first page shown is seeded from today.
		fromDate = new Date();
		toDate = new Date();
		
		// This has to come last, because setDateRangeMode uses component, the pages and fromDate;
		// before CreateVisualComponent runs, component is still null.
		setDateRangeMode(getDateRangeMode());
		
	}

	/**
	 * Icon margins in pixels: DISP on every side, with DISPL added to the top only, giving 4 px
	 * all round with the current values.
	 */
	private int DISPL = 0;
	private int DISP = 4;

	/**
	 * All-dates page: an icon, a separator and a bold label. It has no editors, so GetValue's All
	 * case reads nothing from it.
	 */
	public LinearLayout CreateSinFiltro() {

		LinearLayout LL = null;

		LL = new LinearLayout(theContext);
		
		LL.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				
		
		lp.setMargins(0, 0, 0, 0);
		
		LL.setLayoutParams(lp);
		
		ImageView iv = new ImageView(theContext);
		
		
		LinearLayout.LayoutParams lpIV = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		
		lpIV.setMargins(DISP, DISP+DISPL, DISP, DISP);
				
		iv.setLayoutParams(lpIV);
		iv.setImageResource(R.drawable.fechas_all);
		iv.setAdjustViewBounds(true);
		// Tapping any page's icon leaves that page for the next enabled one, as worked out by
		// SelectNext.
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Salimos de la ficha de selecion fecha y mostramos las fechas
				// buscando el siguiente en la lista
				SelectNext(DateRangeModeEnum.All);

			}

		});
		
		LL.addView(iv);
		LL.addView(CreateSeparator());
		
		
		
		TextView label = new TextView(theContext);
		LinearLayout.LayoutParams lpLabel = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		lpLabel.setMargins(10, 21, 10, 0);
		label.setLayoutParams(lpLabel);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setText(cComponentsCommon.getMasterLanguageString ("Todas_las_Fechas"));
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		label.setTypeface(psCommon.tf_Bold);
		label.setTextColor(Color.BLACK);
		
		LL.addView(label);
		

		return LL;
	}

	private LinearLayout LL_Month ;
	/**
	 * Month page: an icon, a separator and a row with the month and year combos. GetValue's Month
	 * case reads this page, and setDateRangeMode's Month case sets it.
	 */
	public LinearLayout CreateMonth() {

		LinearLayout LL = null;

		LL = new LinearLayout(theContext);
		
		LL.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				
		
		lp.setMargins(0, 0, 0, 0);
		
		LL.setLayoutParams(lp);
		
		ImageView iv = new ImageView(theContext);
		
		
		LinearLayout.LayoutParams lpIV = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		lpIV.setMargins(DISP, DISP+DISPL, DISP, DISP);
		iv.setLayoutParams(lpIV);
		iv.setImageResource(R.drawable.fechas_month);
		iv.setAdjustViewBounds(true);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Salimos de la ficha de selecion fecha y mostramos las fechas
				// buscando el siguiente en la lista
				
				SelectNext(DateRangeModeEnum.Month);

			}

		});
		
		LL.addView(iv);
		LL.addView(CreateSeparator());
		
		
		
		LinearLayout LL_MonthYear = new LinearLayout(theContext);
		
		LL_MonthYear.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams lpMY = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				
		
		lpMY.setMargins(0, 0, 0, 0);
		// Each combo gets width 0 and an editor weight of 1 against this weight sum of 2, the
		// LinearLayout weighting scheme for two equal columns.
		LL_MonthYear.setWeightSum(2);
		
		LL_MonthYear.setLayoutParams(lpMY);
		
		// MONTH MONTH
		gsEditor ed_Month = new gsEditor();
		ed_Month.setEditorLabel(cComponentsCommon.getMasterLanguageString ("Mes_"));
		ed_Month.setWeight(1.0f);
		
		Month_Month = new gsEditComboBox(theContext);
		Month_Month.setEditor(ed_Month);
		Month_Month.setViewWidth(0);
		Month_Month.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		Month_Month.setGravity(Gravity.CENTER_VERTICAL);
		Month_Month.setCaption(cComponentsCommon.getMasterLanguageString ("Mes_"));
		// Keys "1" to "12" must match the Month - 1 parsing in GetValue and the MONTH + 1 written
		// in setDateRangeMode.
		Month_Month.setComboBoxData(getDataMonth());
		Month_Month.MustTranslate = true;		
		Month_Month.AutoResize = true;
		Month_Month.CreateVisualComponent();
	
		LL_MonthYear.addView(Month_Month);
		LL_MonthYear.addView(CreateSeparator());
		// MONTH YEAR
		gsEditor ed_Year = new gsEditor();
		ed_Year.setEditorLabel(cComponentsCommon.getMasterLanguageString ("Anyo_"));
		ed_Year.setWeight(1.0f);
		
		Month_Year = new gsEditComboBox(theContext);
		Month_Year.setEditor(ed_Year);
		Month_Year.setViewWidth(0);
		Month_Year.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		Month_Year.setGravity(Gravity.CENTER_VERTICAL);
		Month_Year.setCaption(cComponentsCommon.getMasterLanguageString ("Anyo_"));
		Month_Year.setComboBoxData(getDataYear());
		Month_Year.AutoResize = true;
		Month_Year.CreateVisualComponent();
	
		LL_MonthYear.addView(Month_Year);
		LL.addView(LL_MonthYear);
		
		
		return LL;
	}

	/**
	 * These combos are shared by the page builders, GetValue and setDateRangeMode, and are null
	 * until CreateVisualComponent runs.
	 */
	gsEditComboBox Month_Month;
	gsEditComboBox Month_Year;
	
	gsEditComboBox Year_Year;
	private LinearLayout LL_Year ;
	
	/**
	 * Year page: an icon, a separator and one full-width year combo with no gsEditor set, unlike
	 * the two combos on the month page.
	 */
	public LinearLayout CreateYear() {

		LinearLayout LL = null;

		LL = new LinearLayout(theContext);
		
		LL.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				
		
		lp.setMargins(0, 0, 0, 0);
		
		LL.setLayoutParams(lp);
		
		ImageView iv = new ImageView(theContext);
		iv.setImageResource(R.drawable.fechas_year);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Salimos de la ficha de selecion fecha y mostramos las fechas
				// buscando el siguiente en la lista
				SelectNext(DateRangeModeEnum.Year);

			}

		});
		
		LinearLayout.LayoutParams lpIV = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		lpIV.setMargins(DISP, DISP+DISPL, DISP, DISP);
		iv.setLayoutParams(lpIV);
		
		iv.setAdjustViewBounds(true);
		LL.addView(iv);
		LL.addView(CreateSeparator());
		
		
		// YEAR
	
		Year_Year = new gsEditComboBox(theContext);
		Year_Year.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		Year_Year.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		Year_Year.setGravity(Gravity.CENTER_VERTICAL);
		Year_Year.setCaption(cComponentsCommon.getMasterLanguageString ("Anyo_"));
		Year_Year.setComboBoxData(getDataYear());
		Year_Year.CreateVisualComponent();
	
		LL.addView(Year_Year);
		
		return LL;
	}
	
	private LinearLayout LL_Day;
	private gsEditDay Day;

	/**
	 * Day page: an icon, a separator and one gsEditDay, whose date GetValue widens to a whole day.
	 */
	private LinearLayout CreateDay() {

		LinearLayout LL = null;

		LL = new LinearLayout(theContext);
		
		LL.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				
		
		lp.setMargins(0, 0, 0, 0);
		
		LL.setLayoutParams(lp);
		
		ImageView iv = new ImageView(theContext);
		iv.setImageResource(R.drawable.fechas_day);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Salimos de la ficha de selecion fecha y mostramos las fechas
				// buscando el siguiente en la lista

				SelectNext(DateRangeModeEnum.Day);

			}

		});
		
		LinearLayout.LayoutParams lpIV = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		lpIV.setMargins(DISP, DISP+DISPL, DISP, DISP);
		iv.setLayoutParams(lpIV);
		
		iv.setAdjustViewBounds(true);
		LL.addView(iv);
		LL.addView(CreateSeparator());
		
		
		
		Day = new gsEditDay(theContext);
		Day.setCaption(cComponentsCommon.getMasterLanguageString ("Dia_"));
		Day.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		Day.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		Day.CreateVisualComponent();
		LL.addView(Day);
		
		return LL;
	}

	private gsEditDay DayF;
	private gsEditDay DayT;
	
	/**
	 * Period page: an icon, a separator and a weighted row holding the from-day editor DayF and
	 * the to-day editor DayT.
	 */
	private LinearLayout CreatePeriod() {

		LinearLayout LL = null;

		LL = new LinearLayout(theContext);
		
		
		
		LL.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				
		
		lp.setMargins(0, 0, 0, 0);
		
		LL.setLayoutParams(lp);
		
		ImageView iv = new ImageView(theContext);
		iv.setImageResource(R.drawable.fechas_period);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Salimos de la ficha de selecion fecha y mostramos las fechas
				// buscando el siguiente en la lista

				SelectNext(DateRangeModeEnum.Period);

			}

		});
		
		LinearLayout.LayoutParams lpIV = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		lpIV.setMargins(DISP, DISP+DISPL, DISP, DISP);
		iv.setLayoutParams(lpIV);
		
		iv.setAdjustViewBounds(true);
		LL.addView(iv);
		LL.addView(CreateSeparator());
		
		LinearLayout LL_Internal = new LinearLayout(theContext);
		
		
		LL_Internal.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams lpLL_Internal = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				
		
		lpLL_Internal.setMargins(0, 0, 0, 0);
		LL_Internal.setWeightSum(2);
		LL_Internal.setLayoutParams(lpLL_Internal);
		
		// DE FECHA
		
		gsEditor ed_F = new gsEditor();
		ed_F.setEditorLabel(cComponentsCommon.getMasterLanguageString ("De_fecha_"));
		ed_F.setWeight(1.0f);
		
		DayF = new gsEditDay(theContext);
		DayF.setEditor(ed_F);
		
		DayF.setCaption(cComponentsCommon.getMasterLanguageString ("De_fecha_"));
		DayF.setViewWidth(0);
		DayF.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		DayF.CreateVisualComponent();
		LL_Internal.addView(DayF);
		LL_Internal.addView(CreateSeparator());
		// A FECHA
		
		gsEditor ed_T = new gsEditor();
		ed_T.setEditorLabel(cComponentsCommon.getMasterLanguageString ("A_fecha_"));
		ed_T.setWeight(1.0f);
		
		DayT = new gsEditDay(theContext);
		DayT.setEditor(ed_T);
		
		DayT.setCaption(cComponentsCommon.getMasterLanguageString ("A_fecha_"));
		DayT.setViewWidth(0);
		DayT.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		DayT.CreateVisualComponent();
		LL_Internal.addView(DayT);
		LL.addView(LL_Internal);
		
		return LL;
	}

	/**
	 * Builds an empty view, 4 px wide and full height, that spaces the icon from the editors and
	 * the two editors of a row from each other.
	 */
	private LinearLayout CreateSeparator() {
		// Creamos el separador
		LinearLayout Separator = new LinearLayout(theContext);

		// Definimos los layout params y tamaño minimo
		LinearLayout.LayoutParams lpSeparator = new android.widget.LinearLayout.LayoutParams(
				4, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

		lpSeparator.setMargins(0, 0, 0, 0);

		// Set Layout Parameters
		Separator.setLayoutParams(lpSeparator);

		return Separator;
	}

	private LinearLayout LL_SinFechas;

	private LinearLayout LL_Period;

	// Each case falls through to the next mode when its target page is disabled
	private void SelectNext(DateRangeModeEnum drme) {

		// The cycle runs All, Year, Month, Day, Period and back to All. For example, from Year
		// with Month disabled and Day enabled, the Year case skips its body, falls into the Month
		// case and shows Day.
		switch (drme) {
		case All:
			if (page_Year_Enabled) {
				setDateRangeMode(DateRangeModeEnum.Year);
				break;
			}
		case Year:
			if (page_Month_Enabled) {
				setDateRangeMode(DateRangeModeEnum.Month);
				break;
			}
		case Month:
			if (page_Day_Enabled) {
				setDateRangeMode(DateRangeModeEnum.Day);
				break;
			}
		case Day:
			if (page_Period_Enabled) {
				setDateRangeMode(DateRangeModeEnum.Period);
				break;
			}
		case Period:
			// With All disabled, the chain restarts from the All case and tries Year again. At
			// least one page flag must be true, or this recursion never ends.
			if (page_All_Enabled)
				setDateRangeMode(DateRangeModeEnum.All);
			else
				SelectNext(DateRangeModeEnum.All);
			
			break;
		}
	}

	

	

	/**
	 * These dates only seed the editors: setDateRangeMode copies them into the page it shows.
	 * Nothing writes the editors' choices back into them, and GetValue never reads them.
	 */
	private Date fromDate;
	private Date toDate;
	/**
	 * This is the starting mode, which CreateVisualComponent shows first.
	 */
	private DateRangeModeEnum dateRangeMode = DateRangeModeEnum.Month;

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public DateRangeModeEnum getDateRangeMode() {
		return dateRangeMode;
	}

	/**
	 * A switch resets the new page's editors from fromDate (and from toDate for Period), so a
	 * choice left on a page is replaced when that page is shown again. CreateVisualComponent must
	 * run first, and a null fromDate makes Calendar.setTime fail.
	 */
	public void setDateRangeMode(DateRangeModeEnum dateRangeMode) {
		
		this.dateRangeMode = dateRangeMode;

		switch (this.dateRangeMode) {
		case All:
			component.removeAllViews();
			component.addView(LL_SinFechas);
			break;
		case Day:
			component.removeAllViews();

			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(fromDate);
			Day.SetValue(cal1);
			component.addView(LL_Day);

			break;

		case Period:
			component.removeAllViews();

			cal1 = Calendar.getInstance();
			cal1.setTime(fromDate);
			DayF.SetValue(cal1);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(toDate);
			DayT.SetValue(cal2);

			component.addView(LL_Period);

			break;

		case Year:
			component.removeAllViews();

			cal1 = Calendar.getInstance();
			cal1.setTime(fromDate);
			
			// The year combo is keyed by strings, so the year goes in as text. A year outside the
			// 2010 to 2108 range of getDataYear has no matching entry.
			Year_Year.SetValue(String.valueOf(cal1.get(Calendar.YEAR)));
			
			component.addView(LL_Year);
			
			break;
		case Month:
			component.removeAllViews();

			cal1 = Calendar.getInstance();
			cal1.setTime(fromDate);
			
			// Calendar months start at 0, so a March fromDate gives MONTH 2 and selects key "3".
			Month_Month.SetValue(String.valueOf(cal1.get(Calendar.MONTH) + 1));
			Month_Year.SetValue(String.valueOf(cal1.get(Calendar.YEAR)));
			
			component.addView(LL_Month);


			
			break;
		}
	}

	/**
	 * Builds 99 entries, 2010 to 2108, each using the same string as both key and label.
	 */
	private ArrayList<ComboBoxData> getDataYear() {

		ArrayList<ComboBoxData> Year = new ArrayList<ComboBoxData>();
				
		for (int i = 2010; i < (2010 + 99); i++) {
			String Year_Label = String.valueOf(i);
			Year.add(new ComboBoxData(Year_Label, Year_Label));
		}

		return Year;
	}

	/**
	 * Keys are month numbers as strings and labels are Spanish month names; the month combo that
	 * uses this list is flagged MustTranslate.
	 */
	private ArrayList<ComboBoxData> getDataMonth() {

		ArrayList<ComboBoxData> Months = new ArrayList<ComboBoxData>();
				
		Months.add(new ComboBoxData("1", "Enero"));
		Months.add(new ComboBoxData("2", "Febrero"));
		Months.add(new ComboBoxData("3", "Marzo"));
		Months.add(new ComboBoxData("4", "Abril"));
		Months.add(new ComboBoxData("5", "Mayo"));
		Months.add(new ComboBoxData("6", "Junio"));
		Months.add(new ComboBoxData("7", "Julio"));
		Months.add(new ComboBoxData("8", "Agosto"));
		Months.add(new ComboBoxData("9", "Septiembre"));
		Months.add(new ComboBoxData("10", "Octubre"));
		Months.add(new ComboBoxData("11", "Noviembre"));
		Months.add(new ComboBoxData("12", "Diciembre"));
		
		return Months;
	}
}

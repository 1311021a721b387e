/*
 * Builds one MPAndroidChart view from the rows of the control's data cursor and shows it inside a
 * bordered layout. DoNow reads the series titles and field names from the editor, clears
 * innerLayout and picks a chart type: a line with one or two series, vertical or horizontal bars,
 * or a pie. Each Generate*Data method walks the cursor, fills an entry list and the shared labels1
 * list, and the matching Setup* method installs that data and an X-axis formatter that maps each
 * integer x back to its label. Cursor refresh events rebuild the chart only while the control is
 * unfrozen, and CreateVisualComponent takes the starting frozen state from the editor.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.psCommon;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The chart is not built in the constructor; DoNow, called directly or from CursorRefreshedEvent,
 * creates a fresh chart on every call and discards the previous view.
 */
public class gsEditChartV2 extends gsEditBaseControl {

    /**
     * Each field holds the chart most recently built for its type; every call to its Generate*
     * method replaces it with a new instance.
     */
    protected BarChart BCH; /*Gráf. Barras Vertical*/
    protected HorizontalBarChart HBCH; /*Gráf. Barras Horizontal*/
    protected PieChart PCH; /*Gráf. Tarta*/
    protected LineChart LCH; /*Gráf. Líneas*/

    /**
     * Category labels of the plotted rows, in the same order as the entries' x values, so label i
     * belongs to the entry with x = i. Each data generator reassigns the list, and the axis
     * formatters read this field when they draw, not a copy taken when they were made.
     */
    ArrayList<String> labels1 = new ArrayList<>();
    /**
     * Category labels of the second line series; only GenerateLineDataTwoAxis fills it, and only
     * when value2Field is set.
     */
    ArrayList<String> labels2 = new ArrayList<>();

    /**
     * Legend titles and cursor column names, copied from the editor at the start of DoNow; without
     * an editor they keep whatever values they already had.
     */
    private String seriesTitle;
    private String categoryField;
    private String valueField;
    private String series2Title;
    private String category2Field;
    private String value2Field;

    /**
     * Animation length passed to animateX and animateY; MPAndroidChart takes it in milliseconds.
     */
    int ANIMATION = 1500;

    /**
     * Starts true, so cursor refreshes are ignored until Unfreeze is called or
     * CreateVisualComponent copies the editor's initial setting.
     */
    private boolean freezed = true;

    /**
     * A transparent control background lets the border drawable set in DoNow show through behind
     * the chart.
     */
    public gsEditChartV2(Context context){
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }


    //---------------------------------------------------
    //-COMPONENTES DATA-----------------------------------
    //---------------------------------------------------

    private LineData GenerateLineDataOneAxis() {

        // The cursor is shared with other readers and may sit on any row, so it is rewound before
        // the loop; an empty cursor is already after last and yields no entries.
        getDataCursor().moveToFirst();

        ArrayList<Entry> yYValues = new ArrayList<Entry>();
        int count2 = 0;

        labels1 = new ArrayList<String>();

        while (!getDataCursor().getCursor().isAfterLast()) {

            DecimalFormat formatter = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols);
            String f1 = formatter.format(getDataCursor().getFloat(valueField));

            Float val1 = getDataCursor().getFloat(valueField);
            String lab1 = getDataCursor().getString(categoryField);

            Float val2 ;
            String lab2 ;

            if(pBasics.isNotNullAndEmpty(value2Field)){
                String f2 = formatter.format(getDataCursor().getFloat(value2Field));
                val2 = getDataCursor().getFloat(value2Field);
                lab2 = getDataCursor().getString(categoryField);
            }

            // The row counter becomes the x value, so three rows give x = 0, 1, 2, which the axis
            // formatter turns back into labels1[0..2].
            yYValues.add(new Entry(count2,val1.floatValue()));
            labels1.add(lab1);
            count2++;

            getDataCursor().moveToNext();

        }

        //create a dataset and give it a type
        LineDataSet set = new LineDataSet(yYValues, seriesTitle);
        // The dataset's look is fixed here; only the entries and the title come from the cursor
        // and the editor.
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setLineWidth(2.25f);
        set.setCircleRadius(7f);
        set.setCircleHoleRadius(5f);
        set.setColor(Color.parseColor("#ff2196f3"));               //Color Línea
        set.setCircleColor(Color.parseColor("#ff2196f3"));         //Color del Punto
        set.setCircleColorHole(Color.WHITE);              //Color del Agujero del Círculo
        set.setHighLightColor(Color.parseColor("#ff90caf9")); //Color del Punto/Línea Especial
        set.setDrawValues(true);
        set.setDrawCircles(true);
        set.setDrawCircleHole(true);

        // create a data object with the datasets
        LineData data = new LineData(set);

        return data;
    }

    /**
     * Applies fixed viewport and interaction settings to the chart, then the data, legend and
     * X-axis formatter.
     */
    private void SetupLineChartOneAxis(LineChart chart, LineData data, int backColor){

        // no description text
        Description d = new Description();
        d.setText("");
        chart.setDescription(d);
        chart.setNoDataText(psCommon.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(backColor);
        // Fixed offsets of 30 px left and right and none top and bottom replace the library's
        // automatic offset calculation, so long axis labels are not given extra room.
        chart.setViewPortOffsets(30, 0, 30, 0);


        // With no rows the data is never attached, so the chart shows the localized no-data text
        // instead of an empty plot.
        if (data.getDataSets().get(0).getEntryCount() > 0){
            // set data
            chart.setData(data);

            // do not forget to refresh the chart
            chart.invalidate();
        }

        // get the legend
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        l.setEnabled(true);

        chart.getXAxis().setEnabled(true);
        // Casts the float axis value to a row index and returns an empty string for anything
        // outside labels1, such as axis positions left or right of the data.
        IAxisValueFormatter formatter1 = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                if (index >= 0 && index < labels1.size()){
                    return labels1.get(index);
                }else {
                    return "";
                }
            }
        };

        XAxis xLabels = chart.getXAxis();
        // A granularity of 1 keeps axis labels on whole x values, so a zoomed-in axis does not
        // repeat a label at fractional positions.
        xLabels.setGranularity(1f);
        xLabels.setValueFormatter(formatter1);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xLabels.setDrawGridLines(false);
        xLabels.setEnabled(true);

        // The data is set before the animation starts; the X animation draws each line from left
        // to right.
        chart.animateX(ANIMATION);

    }

    /**
     * Builds the data first and applies the typeface to it, then hands both to the setup method;
     * the returned chart fills its parent.
     */
    protected LineChart GenerateChartLineOneAxis() {

        LCH = new LineChart(theContext);
        LCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        LineData LD = GenerateLineDataOneAxis();
        LD.setValueTypeface(psCommon.tf_Normal);

        SetupLineChartOneAxis(LCH, LD, Color.TRANSPARENT);

        return LCH;

    }




    /**
     * Same walk as the one-series version, but it also collects the second value column when
     * value2Field is set.
     */
    private LineData GenerateLineDataTwoAxis() {

        getDataCursor().moveToFirst();


        ArrayList<Entry> yYValues = new ArrayList<Entry>();
        ArrayList<Entry> xYValues = new ArrayList<Entry>();

        int count2 = 0;

        labels1 = new ArrayList<String>();
        labels2 = new ArrayList<String>();

        while (!getDataCursor().getCursor().isAfterLast()) {

            DecimalFormat formatter = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols);
            String f1 = formatter.format(getDataCursor().getFloat(valueField));

            Float val1 = getDataCursor().getFloat(valueField);
            String lab1 = getDataCursor().getString(categoryField);

            Float val2 ;
            String lab2 ;

            // With an empty value2Field the second dataset ends up with no entries and plots
            // nothing, while the first series still draws.
            if(pBasics.isNotNullAndEmpty(value2Field)){
                String f2 = formatter.format(getDataCursor().getFloat(value2Field));
                val2 = getDataCursor().getFloat(value2Field);
                lab2 = getDataCursor().getString(categoryField);
                // Both series use the same row counter as x, so a row's two values line up over
                // the same category label.
                xYValues.add(new Entry(count2,val2.floatValue()));
                labels2.add(lab2);

            }

            // labels1 is filled for every row whatever value2Field holds, and the X-axis formatter
            // reads only this list.
            yYValues.add(new Entry(count2,val1.floatValue()));
            labels1.add(lab1);
            count2++;

            getDataCursor().moveToNext();

        }

        //create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yYValues, seriesTitle);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setLineWidth(2.25f);
        set1.setCircleRadius(7f);
        set1.setCircleHoleRadius(5f);
        set1.setColor(Color.parseColor("#ff2196f3"));               //Color Línea
        set1.setCircleColor(Color.parseColor("#ff2196f3"));         //Color del Punto
        set1.setCircleColorHole(Color.WHITE);              //Color del Agujero del Círculo
        set1.setHighLightColor(Color.parseColor("#ff90caf9")); //Color del Punto/Línea Especial
        set1.setDrawValues(true);
        set1.setDrawCircles(true);
        set1.setDrawCircleHole(true);

        // The second series gets its own line, circle and highlight colors so the two lines can be
        // told apart in the legend.
        LineDataSet set2 = new LineDataSet(xYValues, series2Title);
        // Both series use the left Y axis, so they share one value scale.
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setLineWidth(2.25f);
        set2.setCircleRadius(7f);
        set2.setCircleHoleRadius(5f);
        set2.setColor(Color.parseColor("#fff44336"));               //Color Línea
        set2.setCircleColor(Color.parseColor("#fff44336"));         //Color del Punto
        set2.setCircleColorHole(Color.WHITE);              //Color del Agujero del Círculo
        set2.setHighLightColor(Color.parseColor("#ffef9a9a")); //Color del Punto/Línea Especial
        set2.setDrawValues(true);
        set2.setDrawCircles(true);
        set2.setDrawCircleHole(true);


        // Series one must stay first in the list, because the setup method checks entry count on
        // dataset 0 only.
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        dataSets.add((ILineDataSet) set1); // add the datasets
        dataSets.add((ILineDataSet) set2); // add the datasets

        LineData d = new LineData((dataSets));

        return d;

    }

    /**
     * Same settings as the one-series line setup; the entry check looks at the first series only,
     * so a chart whose first series is empty shows the no-data text.
     */
    private void SetupLineChartTwoAxis(LineChart chart, LineData data, int backColor){

        // no description text
        Description d = new Description();
        d.setText("");
        chart.setDescription(d);
        chart.setNoDataText(psCommon.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(backColor);
        chart.setViewPortOffsets(30, 0, 30, 0);


        // The chart is attached whenever the first series has rows, even if the second series has
        // none.
        if (data.getDataSets().get(0).getEntryCount() > 0){
            // set data
            chart.setData(data);

            // do not forget to refresh the chart
            chart.invalidate();
        }

        // get the legend
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        l.setEnabled(true);

        chart.getXAxis().setEnabled(true);
        // Labels come from labels1 alone; the second series has the same x values, so it needs no
        // labels of its own.
        IAxisValueFormatter formatter1 = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                if (index >= 0 && index < labels1.size()){
                    return labels1.get(index);
                }else {
                    return "";
                }
            }
        };

        XAxis xLabels = chart.getXAxis();
        xLabels.setGranularity(1f);
        xLabels.setValueFormatter(formatter1);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xLabels.setDrawGridLines(false);
        xLabels.setEnabled(true);

        chart.animateX(ANIMATION);

    }

    protected LineChart GenerateChartLineTwoAxis() {

        LCH = new LineChart(theContext);
        LCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        LineData LD = GenerateLineDataTwoAxis();
        LD.setValueTypeface(psCommon.tf_Normal);

        SetupLineChartTwoAxis(LCH, LD, Color.TRANSPARENT);

        return LCH;

    }





    //*************************************************************************************************

    private BarData GenerateBarDataOneAxis() {

        // Rewinds the shared cursor and reads it top to bottom, so the first row becomes the
        // leftmost bar.
        getDataCursor().moveToFirst();

        ArrayList<BarEntry> yYValues = new ArrayList<BarEntry>();
        int count2 = 0;

        labels1 = new ArrayList<String>();

        // Minimum and maximum both start at 0, so the colour range always includes 0; values 40,
        // 100 and 70 give a range of 0 to 100, not 40 to 100.
        Float gStart = 0f;
        Float gEnd = 0f;

        String lab1;

        while (!getDataCursor().getCursor().isAfterLast()) {

            DecimalFormat formatter = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols);
            String f1 = formatter.format(getDataCursor().getFloat(valueField));

            Float val1 = getDataCursor().getFloat(valueField);
            lab1 = getDataCursor().getString(categoryField);



            Float val2 ;
            String lab2 ;

            // Running minimum and maximum over the first value column only; they feed the per-bar
            // colour below.
            if( val1 < gStart ) { gStart = val1;}
            if( val1 > gEnd ) { gEnd = val1;}



            if(pBasics.isNotNullAndEmpty(value2Field)){
                String f2 = formatter.format(getDataCursor().getFloat(value2Field));
                val2 = getDataCursor().getFloat(value2Field);
                lab2 = getDataCursor().getString(categoryField);
            }

            // Row counter as x gives one bar per row at 0, 1, 2 and so on, matching the labels1
            // indexes.
            yYValues.add(new BarEntry(count2,val1.floatValue()));
            labels1.add(lab1);
            count2++;

            getDataCursor().moveToNext();

        }

        //Cada barra toma un color graduado entre el mínimo y el máximo
        ArrayList<Integer> colors = new ArrayList<>();
        // One colour per entry, in entry order, so bar i gets colors[i].
        BarDataSet bardataset = new BarDataSet(yYValues, seriesTitle);
        for (BarEntry value : yYValues) {
            // Each bar's colour is interpolated between the two fixed colours by where its value
            // falls between the minimum and maximum found above.
            int colPond = getColorPondered(-7288071, -15374912, gStart, gEnd, value.getY());
            colors.add(colPond);
        }

        bardataset.setColors(colors); //colors is of type List<Integer>

        bardataset.setAxisDependency(YAxis.AxisDependency.LEFT);
        bardataset.setHighLightColor(Color.parseColor("#ff90caf9"));
        bardataset.setDrawValues(true);
        BarData bardata = new BarData(bardataset);

        return bardata;
    }

    /**
     * Bar version of the shared setup: fits the bars to the axis, hides the legend and animates
     * upward.
     */
    private void SetupBarChartOneAxis(BarChart chart, BarData data, int backColor){

        // no description text
        Description d = new Description();
        d.setText("");
        chart.setDescription(d);
        chart.setNoDataText(psCommon.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(backColor);
        chart.setViewPortOffsets(30, 0, 30, 0);


        if (data.getDataSets().get(0).getEntryCount() > 0){
            // set data
            chart.setData(data);

            // do not forget to refresh the chart
            chart.invalidate();
        }

        // Makes the x range fit the whole width of the outer bars, so the first and last bars are
        // not cut in half at the edges.
        chart.setFitBars(true);
        // get the legend
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        // The legend is hidden because each bar has its own colour, so a single series swatch
        // would not match the bars.
        l.setEnabled(false);

        chart.getXAxis().setEnabled(true);
        IAxisValueFormatter formatter1 = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Unlike the line formatters, this one indexes labels1 with no range check, so it
                // depends on the axis asking only for x values from 0 to rows minus 1.
                return labels1.get((int) value);
            }
        };

        XAxis xLabels = chart.getXAxis();
        xLabels.setGranularity(1f);
        xLabels.setValueFormatter(formatter1);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xLabels.setDrawGridLines(false);
        xLabels.setEnabled(true);

        // animateY grows each bar from the baseline to its value.
        chart.animateY(ANIMATION);

    }

    protected BarChart GenerateChartBarOneAxis() {

        BCH = new BarChart(theContext);
        BCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        BarData BarD = GenerateBarDataOneAxis();
        BarD.setValueTypeface(psCommon.tf_Normal);

        SetupBarChartOneAxis(BCH, BarD, Color.TRANSPARENT);

        return BCH;

    }


    //*************************************************************************************************

    private BarData GenerateBarInvertedDataOneAxis() {

        // Starts at the last row and walks back, so the last row gets x = 0 and the first row gets
        // the largest x; the loop ends once the cursor moves before the first row.
        getDataCursor().moveToLast();

        Float gStart = 0f;
        Float gEnd = 0f;

        ArrayList<BarEntry> yYValues = new ArrayList<BarEntry>();
        int count2 = 0;

        labels1 = new ArrayList<String>();

        //Se recorre el cursor del último al primero
        while (!getDataCursor().getCursor().isBeforeFirst()) {

            DecimalFormat formatter = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols);
            String f1 = formatter.format(getDataCursor().getFloat(valueField));

            Float val1 = getDataCursor().getFloat(valueField);
            String lab1 = getDataCursor().getString(categoryField);


            Float val2 ;
            String lab2 ;



            // Same running minimum and maximum, starting at 0, as in the vertical bar data.
            if( val1 < gStart ) { gStart = val1;}
            if( val1 > gEnd ) { gEnd = val1;}


            if(pBasics.isNotNullAndEmpty(value2Field)){
                String f2 = formatter.format(getDataCursor().getFloat(value2Field));
                val2 = getDataCursor().getFloat(value2Field);
                lab2 = getDataCursor().getString(categoryField);
            }

            // x is the reversed row order, so labels1 is built in the same reversed order and
            // index i still names bar i.
            yYValues.add(new BarEntry(count2,val1.floatValue()));
            labels1.add(lab1);
            count2++;

            // Moving back instead of forward is what ends the loop at isBeforeFirst rather than
            // isAfterLast.
            getDataCursor().moveToPrevious();

        }

        //Cada barra toma un color graduado entre el mínimo y el máximo
        ArrayList<Integer> colors = new ArrayList<>();
        // The dataset has an empty title; the setup method hides the legend anyway.
        BarDataSet bardataset = new BarDataSet(yYValues, "");
        for (BarEntry value : yYValues) {
            int colPond = getColorPondered(-7288071, -15374912, gStart, gEnd, value.getY());
            colors.add(colPond);
        }
        bardataset.setColors(colors); //colors is of type List<Integer>

        bardataset.setAxisDependency(YAxis.AxisDependency.LEFT);
        bardataset.setHighLightColor(Color.parseColor("#ff90caf9"));
        bardataset.setDrawValues(true);
        BarData bardata = new BarData(bardataset);

        return bardata;
    }

    /**
     * Horizontal bar setup; on a HorizontalBarChart the x axis runs vertically, so the labels sit
     * beside the bars.
     */
    private void SetupBarInvertedChartOneAxis(HorizontalBarChart chart, BarData data, int backColor){

        // no description text
        Description d = new Description();
        d.setText("");
        chart.setDescription(d);
        chart.setNoDataText(psCommon.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(backColor);
        chart.setViewPortOffsets(30, 0, 30, 0);


        // With no rows the data is not attached and the no-data text is shown.
        if (data.getDataSets().get(0).getEntryCount() > 0){
            // set data
            chart.setData(data);

            // do not forget to refresh the chart
            chart.invalidate();
        }

        chart.setFitBars(true);
        // get the legend
        Legend l = chart.getLegend();
        // Legend disabled for the same per-bar colour reason as the vertical bar chart.
        l.setEnabled(false);
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);

        // The axis is disabled here but enabled again below, so the category labels end up drawn.
        chart.getXAxis().setEnabled(false);

        IAxisValueFormatter formatter1 = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Checks that labels1 exists and has more entries than the axis value before
                // reading it; other positions get an empty label.
                if (labels1 != null && labels1.size()>value){
                    return labels1.get((int) value);
                }else {
                    return "";
                }
            }
        };


        XAxis xLabels = chart.getXAxis();
        xLabels.setGranularity(1f);
        // Turning granularity on makes the 1-unit step a hard minimum, so zooming never puts two
        // labels on the same bar.
        xLabels.setGranularityEnabled(true);
        xLabels.setValueFormatter(formatter1);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xLabels.setDrawGridLines(false);
        xLabels.setEnabled(true);

        chart.animateY(ANIMATION);

    }

    /**
     * Builds the horizontal bar chart the same way as the other charts: data first, then setup,
     * then return the new view.
     */
    protected HorizontalBarChart GenerateChartBarInvertedOneAxis() {

        HBCH = new HorizontalBarChart(theContext);
        HBCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        BarData BarD = GenerateBarInvertedDataOneAxis();
        BarD.setValueTypeface(psCommon.tf_Normal);

        SetupBarInvertedChartOneAxis(HBCH, BarD, Color.TRANSPARENT);

        return HBCH;

    }



    //*************************************************************************************************

    private PieData GeneratePieDataOneAxis() {

        // Pie slices have no x position, so this walk keeps no row counter; each slice carries its
        // own label.
        getDataCursor().moveToFirst();

        ArrayList<PieEntry> yYValues = new ArrayList<PieEntry>();
        ArrayList<Integer> pieColors = new ArrayList<Integer>();

        labels1 = new ArrayList<String>();

        while (!getDataCursor().getCursor().isAfterLast()) {

            DecimalFormat formatter = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols);
            String f1 = formatter.format(getDataCursor().getFloat(valueField));

            Float val1 = getDataCursor().getFloat(valueField);
            String lab1 = getDataCursor().getString(categoryField);

            Float val2 ;
            String lab2 ;

            if(pBasics.isNotNullAndEmpty(value2Field)){
                String f2 = formatter.format(getDataCursor().getFloat(value2Field));
                val2 = getDataCursor().getFloat(value2Field);
                lab2 = getDataCursor().getString(categoryField);
            }

            // Each row becomes one slice sized by its value and named by its category, which is
            // the text the pie's legend shows.
            yYValues.add(new PieEntry(val1,lab1));
            labels1.add(lab1);

            getDataCursor().moveToNext();

        }

        //create a dataset and give it a type
        PieDataSet set = new PieDataSet(yYValues, ""); //Sin título de serie
        // Sets one palette, then appends three more, giving a long colour list; the library reuses
        // colours by index modulo the list length, so more slices than colours repeat.
        set.setColors(ColorTemplate.MATERIAL_COLORS);
        for (int color : ColorTemplate.COLORFUL_COLORS) set.addColor(color);
        for (int color : ColorTemplate.JOYFUL_COLORS) set.addColor(color);
        for (int color : ColorTemplate.MATERIAL_COLORS) set.addColor(color);

        // Slice spacing and selection shift are in dp; the selected slice moves 5 dp outward.
        set.setSliceSpace(3f); //Espacio entre los arcos
        set.setSelectionShift(5f); //Distancia cuando se selecciona

        set.setDrawValues(true);

        PieData data = new PieData(set);

        // Together with setUsePercentValues in the setup, each slice's value text shows its share
        // of the total, for example values 30 and 90 show 25 % and 75 %.
        data.setValueFormatter(new PercentFormatter());

        data.setValueTextSize(14f);

        data.setValueTextColor(Color.parseColor("#ff424242"));

        return data;
    }

    /**
     * Pie setup: shows percentages, a small centre hole and a legend below right, and allows the
     * pie to be rotated by touch.
     */
    private void SetupPieChartOneAxis(PieChart chart, PieData data, int backColor){

        // no description text
        Description d = new Description();
        d.setText("");
        chart.setDescription(d);
        chart.setNoDataText(psCommon.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));
        chart.setTouchEnabled(true);
        chart.setBackgroundColor(backColor);
        chart.setUsePercentValues(true);
        chart.setDrawHoleEnabled(true);
        // Hole and transparent circle radii are percentages of the pie radius, so the centre hole
        // stays small whatever the view size.
        chart.setHoleRadius(7f);
        chart.setTransparentCircleRadius(10f);
        chart.setRotationAngle(0);
        chart.setRotationEnabled(true);

        // As with the other charts, no rows means no data is set and the no-data text appears.
        if (data.getDataSets().get(0).getEntryCount() > 0){
            // set data
            chart.setData(data);

            // do not forget to refresh the chart
            chart.invalidate();
        }

        // get the legend
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        l.setEnabled(true);

        // Pie animation over the same fixed duration as the other charts.
        chart.animateX(ANIMATION);

    }

    /**
     * Applies the typeface after PercentFormatter and text size are set on the data, so all value
     * text uses it.
     */
    protected PieChart GenerateChartPieOneAxis() {

        PCH = new PieChart(theContext);
        PCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        PieData PieD = GeneratePieDataOneAxis();

        PieD.setValueTypeface(psCommon.tf_Normal);

        SetupPieChartOneAxis(PCH, PieD, Color.TRANSPARENT);

        return PCH;

    }


    //*************************************************************************************************

    /**
    Gets the color of a transition from one color to another on a linear basis

     @param startColor starting color (at minimum value)
     @param endColor ending color (at max value)
     @param minVal minimum value
     @param maxVal max value
     @param at value which we want the color of
     */
    private int getColorPondered(int startColor, int endColor, Float minVal, Float maxVal, Float at )
    {
        if (at == minVal) {return startColor;}
        if (at == maxVal) {return endColor;}

        // Scales the range onto 0 to 100; for minVal 0 and maxVal 200 the factor is 0.5, so at =
        // 50 gives a position of 25.
        Float ponderator = (100f/(maxVal - minVal));

        //Posición del valor en porcentaje (0-100) dentro del rango
        Float valueAt = ((at-minVal) * ponderator);

        // Each channel is interpolated on its own; alpha is not read from either colour and is
        // forced to 255 below.
        int redStart =     Color.red(startColor);
        int greenStart = Color.green(startColor);
        int blueStart =   Color.blue(startColor);
        int redEnd =     Color.red(endColor);
        int greenEnd = Color.green(endColor);
        int blueEnd =   Color.blue(endColor);

        // Each channel adds (end - start) * position / 100 to its start; with red going from 100
        // to 20 at position 25, (-80 * 25) / 100 = -20, so red is 80. The cast to int and the
        // integer division both truncate toward zero.
        return Color.argb(
                255
                ,redStart + ((int) ((redEnd-redStart) * valueAt.floatValue()))/100
                ,greenStart + ((int) ((greenEnd-greenStart) * valueAt.floatValue()))/100
                ,blueStart + ((int) ((blueEnd-blueStart) * valueAt.floatValue()))/100
        );

    }



    /**
     * Rebuilds the whole chart from the cursor's current contents; callers may use it directly,
     * and CursorRefreshedEvent calls it while unfrozen.
     */
    public void DoNow() {

        // Field names and titles are refreshed from the editor on every rebuild, so editor changes
        // take effect at the next DoNow.
        if(getEditor()!=null){
            seriesTitle   = getEditor().getChartSeriesTitle();
            categoryField = getEditor().getChartCategoryField();
            valueField    = getEditor().getChartValueField();
            series2Title    = getEditor().getChartSeries2Title();
            category2Field = getEditor().getChartCategory2Field();
            value2Field    = getEditor().getChartValue2Field();
        }

        // Clearing first keeps exactly one chart container in innerLayout no matter how often
        // DoNow runs.
        innerLayout.removeAllViews();

        LinearLayout MainLayout = new LinearLayout(theContext);
        LinearLayout.LayoutParams paramsInnerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The 15-pixel top margin separates the bordered chart area from whatever innerLayout
        // draws above it.
        paramsInnerLayout.setMargins(0, 15, 0, 0);
        MainLayout.setLayoutParams(paramsInnerLayout);
        MainLayout.setBackgroundResource(R.drawable.chartview_closedborder);

        innerLayout.addView(MainLayout);


        if(getEditor()!=null){
            // A chart type that matches no case leaves MainLayout empty, showing only the border.
            switch (getEditor().getChartType()) {
                case LineOneAxis:
                    MainLayout.addView(GenerateChartLineOneAxis());
                    break;

                case LineTwoAxis:
                    MainLayout.addView(GenerateChartLineTwoAxis());
                    break;

                case Bar:
                    MainLayout.addView(GenerateChartBarOneAxis());
                    break;

                case BarInverted:
                    MainLayout.addView(GenerateChartBarInvertedOneAxis());
                    break;

                case Pie:
                    MainLayout.addView(GenerateChartPieOneAxis());
                    break;
            }
        }else{
            // Without an editor the chart type is inferred: a non-empty second value field picks
            // the two-series line, anything else the one-series line.
            if (pBasics.isNotNullAndEmpty(value2Field)) {
                MainLayout.addView(GenerateChartLineTwoAxis());
            }else{
                MainLayout.addView(GenerateChartLineOneAxis());
            }
        }
    }

    /**
     * Moving the cursor to another row does not change the data, so the chart is not redrawn.
     */
    @Override
    public void CursorChangedEvent(pCursor cursor) {

    }

    @Override
    public void CursorRefreshedEvent(pCursor cursor) {

        // Only refreshes arriving while unfrozen rebuild the chart; a refresh received while
        // frozen is not replayed when Unfreeze is called.
        if(freezed==false)  {
            DoNow();
        }
    }

    /**
     * A chart has no value to read or write, so this returns null and SetValue ignores its
     * argument.
     */
    @Override
    public Object GetValue() {
        return null;
    }

    @Override
    public void SetValue(Object obj) {

    }


    /**
     * Stops cursor refreshes from rebuilding the chart; an explicit DoNow still rebuilds it.
     */
    public void Freeze(){
        freezed = true;
    }

    /**
     * Lets the next cursor refresh rebuild the chart; it does not redraw on its own.
     */
    public void Unfreeze(){
        freezed = false;
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();
        if(getEditor()!=null){
            // Runs after the base control sets up its views; with no editor the frozen state stays
            // at its true default.
            freezed = getEditor().getChartInitiallyFreezed();
        }
    }



}

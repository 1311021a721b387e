/*
 * Hosts child views in a FlowLayout placed inside the base control's innerLayout and styles that
 * layout from the editor's label class. CreateVisualComponent creates the layout with a dark grey
 * background and 6 px padding, then applies setLabelClass so that a matching class can replace
 * both. AddBodyComponent and GetBodyComponent give callers access to the children. The panel
 * stores no value: SetValue does nothing and GetValue returns null.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class gsEditPanel extends gsEditBaseControl {

    private FlowLayout component;

    public gsEditPanel(Context context) {
        super(context);
    }

    public gsEditPanel(Context context, int Rid, int tid) {
        super(context);
    }

    /**
     * Compares labelClass against each known name in turn. A name that matches none leaves the
     * current background and padding as they are, and the call does nothing before
     * CreateVisualComponent has created the layout.
     */
    public void setLabelClass(String labelClass) {

        if (component!=null) {

            // Separator and BorderlessBlack change only the background and keep the padding
            // already on the inner layout.
            if (pBasics.isEquals(labelClass, "Separator")) {
                component.setBackgroundColor(Color.TRANSPARENT);
            }
            if (pBasics.isEquals(labelClass, "BorderlessBlack")) {
                component.setBackgroundResource(R.drawable.my_closedborderdarker);
            }
            if (pBasics.isEquals(labelClass, "RowEven")) {
                // Row styles replace all four paddings of the inner layout with 6 dp converted to
                // pixels; the Padding variants further down use 10 dp instead.
                int padding = pBasics.dpToPx(psCommon.context, 6);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_odd); //Aqui estamos al reves, no lo cambies
                component.setPadding(padding,padding,padding,padding);
            }
            if (pBasics.isEquals(labelClass, "RowOdd")) {
                int padding = pBasics.dpToPx(psCommon.context, 6);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_even); //Aqui estamos al reves, no lo cambies
                component.setPadding(padding,padding,padding,padding);
            }
            if (pBasics.isEquals(labelClass, "RowEvenRound")) {
                int padding = pBasics.dpToPx(psCommon.context, 6);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_odd_round); //Aqui estamos al reves, no lo cambies
                component.setPadding(padding,padding,padding,padding);
            }
            if (pBasics.isEquals(labelClass, "RowOddRound")) {
                int padding = pBasics.dpToPx(psCommon.context, 6);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_even_round); //Aqui estamos al reves, no lo cambies
                component.setPadding(padding,padding,padding,padding);
            }

            // SEMAFORO SEGUN ACCION
            if (pBasics.isEquals(labelClass, "OnInsert")) {
                component.setBackgroundResource(R.drawable.my_closedborder_panel_oninsert);
                // These action styles pad the control itself rather than the inner layout, adding
                // 3 px on top and 6 px below to the current values. Each call adds again, so a top
                // padding of 4 becomes 7 after one call and 10 after two.
                setPadding(getPaddingLeft(),getPaddingTop()+3,getPaddingRight(),getPaddingBottom()+6);
            }
            if (pBasics.isEquals(labelClass, "OnEdit")) {
                component.setBackgroundResource(R.drawable.my_closedborder_panel_onedit);
                setPadding(getPaddingLeft(),getPaddingTop()+3,getPaddingRight(),getPaddingBottom()+6);
            }
            if (pBasics.isEquals(labelClass, "OnInsertMore")) {
                component.setBackgroundResource(R.drawable.my_closedborder_panel_oninsertmore);
                setPadding(getPaddingLeft(),getPaddingTop()+3,getPaddingRight(),getPaddingBottom()+6);
            }
            if (pBasics.isEquals(labelClass, "OnEditMore")) {
                component.setBackgroundResource(R.drawable.my_closedborder_panel_oneditmore);
                setPadding(getPaddingLeft(),getPaddingTop()+3,getPaddingRight(),getPaddingBottom()+6);
            }

            if (pBasics.isEquals(labelClass, "BorderlessTransparent")) {
                component.setBackgroundColor(Color.TRANSPARENT);
                setPadding(getPaddingLeft(),getPaddingTop()+3,getPaddingRight(),getPaddingBottom()+6);
            }

            if (pBasics.isEquals(labelClass, "InsertMoreElements")) {
                // Only the background changes here; the control's padding is set back to its own
                // current values.
                component.setBackgroundColor(Color.TRANSPARENT);
                setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),getPaddingBottom());
            }
            if (pBasics.isEquals(labelClass, "RowEvenPadding")) {
                int padding = pBasics.dpToPx(psCommon.context, 10);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_odd); //Aqui estamos al reves, no lo cambies
                component.setPadding(padding,padding,padding,padding);
            }
            if (pBasics.isEquals(labelClass, "RowEvenPaddingRound")) {
                int padding = pBasics.dpToPx(psCommon.context, 10);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_odd_round); //Aqui estamos al reves, no lo cambies
                component.setPadding(padding,padding,padding,padding);
            }
            if (pBasics.isEquals(labelClass, "RowOddPadding")) {
                int padding = pBasics.dpToPx(psCommon.context, 10);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_even); //Aqui estamos al reves, no lo cambies
                component.setPadding(padding,padding,padding,padding);
            }
            if (pBasics.isEquals(labelClass, "RowOddPaddingRound")) {
                int padding = pBasics.dpToPx(psCommon.context, 10);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_even_round); //Aqui estamos al reves, no lo cambies
                component.setPadding(padding,padding,padding,padding);
            }
        }

    }


    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();
        component = new FlowLayout(theContext);

        component.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        // Raw 6 px padding, not converted from dp as in the row styles.
        component.setPadding(6, 6, 6, 6);
        component.setBackgroundColor(Color.DKGRAY);

        // Applied after the defaults above so that a matching class replaces the grey background
        // and 6 px padding; with no editor the defaults stay.
        if (getEditor()!=null) {
            setLabelClass(getEditor().getLabelClass());
        }
        innerLayout.addView(component);
    }

    @Override
    public void SetValue(Object value) {
    }

    /**
     * Rows passed before CreateVisualComponent are dropped, since the layout does not exist yet.
     */
    public void AddBodyComponent(View row) {

        if (component != null) {
            component.addView(row);
        }

    }

    /**
     * Returns null until CreateVisualComponent has run.
     */
    public FlowLayout GetBodyComponent() {
        return component;
    }

    @Override
    public Object GetValue() {
        return null;
    }

}

/*
 * Lays child views out in a LinearLayout inside the base control's innerLayout. The background is
 * transparent unless the editor's label class is BorderlessBlack. AddBodyComponent appends rows in
 * call order, and only rows added after the first get the extra left padding.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;

public class gsEditPanelLinear extends gsEditBaseControl {
    // Elemento padre a configurar
    private LinearLayout component;
    /**
     * True until the first row is added, so that the first child never gets the extra left
     * padding.
     */
    private boolean FCHILD=true;
    public gsEditPanelLinear(Context context) {
        super(context);
    }

    public gsEditPanelLinear(Context context, int Rid, int tid) {
        super(context);
    }


    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();
        component = new LinearLayout(theContext);
        component.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        // Child weights are shares of 1000, so a child with weight 250 takes a quarter of the free
        // space along the layout's orientation.
        component.setWeightSum(1000);
        component.setPadding(6, 6, 6, 6);
        component.setBackgroundColor(Color.TRANSPARENT);

        if (this.getEditor()!= null) {
            if (pBasics.isEquals(this.getEditor().getLabelClass(), "BorderlessBlack")) {
                component.setBackgroundResource(R.drawable.my_closedborderdarker);
            }
        }


        innerLayout.addView(component);
    }

    @Override
    public void SetValue(Object value) {
    }

    public void AddBodyComponent(View row) {

        if (component!=null){
            // Separa del hijo anterior todos los hijos salvo el primero
            if (!FCHILD && row.getPaddingLeft()==0) {
                row.setPadding(10, row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
            }
            FCHILD=false;
            component.addView(row);
        }

    }

    @Override
    public Object GetValue() {
        return null;
    }
}

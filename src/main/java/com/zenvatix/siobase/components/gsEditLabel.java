/*
 * Shows a read-only text label whose text is the editor caption, or a string column of the current
 * cursor row for existing records. A label-class string from the editor then picks the layout:
 * padding, gravity, text size, typeface, color and background. SetValue and GetValue read and
 * write the text directly, and taps are passed to the control click listener.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class gsEditLabel extends gsEditBaseControl {
	
	/**
	 * Only child view; SetValue, GetValue and UpdateLayoutClass all dereference it, so
	 * CreateVisualComponent must run first.
	 */
	private TextView component;
	
	public gsEditLabel(Context context) {
		super(context);
	}
	
    /**
     * The text starts as the caption; a cursor value replaces it only when the record is not new,
     * a field is set and the cursor sits on a row.
     */
    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        component = new TextView(theContext);
    	component.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));

        component.setText(getCaption());
        component.setTextColor(Color.BLACK);
        component.setTypeface(psCommon.tf_Normal);
        
        // Added straight to the control, not to innerLayout as the image control does.
        addView(component);
        
		// Tapping the text reports this control and its editor to onControlClickListener, if one
		// is set.
		component.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (onControlClickListener!=null){
					onControlClickListener.onClick(gsEditLabel.this, getEditor());
				}
			}
		});

		
        
        if ((getDataCursor()!=null) && (getEditor()!=null)){
			if (!getEditor().getNewRecord()){
				if (getEditor().getEditorField()!= null){
					if ((getDataCursor().getCursor().getPosition()>=0) && (getDataCursor().getCursor().getCount()>0)) {
						SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
					}
				}
			} 
		}

        // Runs after the text view exists, because every style branch changes it.
        UpdateLayoutClass();

    }
    
    /**
     * Each label class is tested in its own if, so any match applies its settings. Some classes
     * also change the control's own padding and not only the TextView.
     */
    public void UpdateLayoutClass(){
		if (getEditor()!=null){

	    	//Label margins
	    	if ((getEditor().getLabelTopMargin()!=0) || (getEditor().getLabelBottomMargin()!=0)){
	    		// Top and bottom padding of the control are replaced only when at least one margin
	    		// is nonzero; left and right padding are kept. For example, margins of 10 and 0
	    		// give top 10 and bottom 0.
	    		setPadding(getPaddingLeft(), getEditor().getLabelTopMargin(), getPaddingRight(), getEditor().getLabelBottomMargin());
	    	}
	    	
			//Extra padding especial
			if (pBasics.isEquals(getEditor().getLabelClass(), "EXTRA_PADDING")){
				// Pixel padding on the text view only, separate from the margin padding above.
				component.setPadding(0, 20, 0, 20);
			}
			
			//Center
			if (pBasics.isEquals(getEditor().getLabelClass(),"CENTER")){
				component.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			
			//Center bold
			if (pBasics.isEquals(getEditor().getLabelClass(),"CENTER_BOLD")){
				component.setGravity(Gravity.CENTER_HORIZONTAL);
				component.setTypeface(psCommon.tf_Bold);
			}
			
			//Helper centered
			if (pBasics.isEquals(getEditor().getLabelClass(),"HELPER_CENTER")){
				// Text size is in sp here, so it follows the user's font scale; devices from
				// pBasics.isPlus8Inch get the larger value.
				if (pBasics.isPlus8Inch()){
					component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}else{
					component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);						
				}
				component.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			
			//Helper centered bold
			if (pBasics.isEquals(getEditor().getLabelClass(),"HELPER_CENTER_BOLD")){
				component.setGravity(Gravity.CENTER_HORIZONTAL);
				if (pBasics.isPlus8Inch()){
					component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				}else{
					component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);						
				}
				component.setTypeface(psCommon.tf_Bold);
			}
			
			//VCenter bold
			if (pBasics.isEquals(getEditor().getLabelClass(),"VCENTER_BOLD")){
				component.setGravity(Gravity.CENTER_VERTICAL);
				component.setTypeface(psCommon.tf_Bold);
				component.setPadding(20, 0, 20, 0);
			}
			
			//Center big
			if (pBasics.isEquals(getEditor().getLabelClass(),"CENTER_CENTER_BIG")){
				component.setGravity(Gravity.CENTER);
			}
			
			//Center 2big
			if (pBasics.isEquals(getEditor().getLabelClass(),"CENTER_CENTER_2BIG")){
				component.setGravity(Gravity.CENTER);
				// setTextSize without a unit uses sp, the same unit as the explicit sizes above.
				component.setTextSize(20);
			}

			//Center 2big bold
			if (pBasics.isEquals(getEditor().getLabelClass(),"CENTER_CENTER_2BIG_BOLD")){
				component.setGravity(Gravity.CENTER);
				component.setTextSize(20);
				component.setTypeface(psCommon.tf_Bold);				
			}
			
			//Left big
			if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_BIG")){
				component.setTextSize(20);
			}

			//Left bold big
			if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_BIG_BOLD")){
				component.setTextSize(20);
				component.setTypeface(psCommon.tf_Bold);				
			}
			
			//Left big vcentered bold
			if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_BIG_BOLD_VCENTERED")){
				component.setGravity(Gravity.CENTER_VERTICAL);
				component.setTextSize(20);
				component.setTypeface(psCommon.tf_Bold);				
			}

			//Left 2 big vcentered bold
			if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_2BIG_BOLD_VCENTERED")){
				component.setGravity(Gravity.CENTER_VERTICAL);
				component.setTextSize(30);
				component.setTypeface(psCommon.tf_Bold);				
			}	
			
			//Left 2 Big, Bold CenteredLeft, circled Blue
			if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE")){
				// Padding goes on the control itself so that the circular background sits 15 px
				// inside it.
				setPadding(15,15,15,15);
				component.setGravity(Gravity.CENTER);
				component.setTextSize(30);
				component.setTextColor(Color.WHITE);
				component.setTypeface(psCommon.tf_Bold);		
				component.setBackgroundResource(R.drawable.my_closedbordercircle_blue);
			}					

			//Left Bold CenteredLeft, Rectangle Blue
			if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_BOLD_CENTERED_RECTANGLE_BLUE")){
				component.setGravity(Gravity.CENTER_VERTICAL);
				component.setTextColor(Color.WHITE);
				component.setTypeface(psCommon.tf_Bold);	
				component.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_blue);
				component.setPadding(20, 8, 20,8);
				// Only the bottom padding of the control is set, which spaces the rectangle from
				// the next row.
				setPadding(0, 0, 0,8);
			}

			//Tag Green
			if (pBasics.isEquals(getEditor().getLabelClass(),"TAG_GREEN")){
				component.setGravity(Gravity.CENTER);
				component.setTextColor(Color.WHITE);
				component.setTypeface(psCommon.tf_Bold);	
				component.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_green);
				component.setPadding(20, 0, 20,0);
			}

			//Tag Orange
			if (pBasics.isEquals(getEditor().getLabelClass(),"TAG_ORANGE")){
				component.setGravity(Gravity.CENTER);
				component.setTextColor(Color.WHITE);
				component.setTypeface(psCommon.tf_Bold);	
				component.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_orange);
				component.setPadding(20, 0, 20,0);
			}
			
			//Kiosk helper caption
			if (pBasics.isEquals(getEditor().getLabelClass(),"KIOSK_HELPER_CAPTION")){
				if (pBasics.isPlusMiniKiosk()){
					// Kiosk sizes use dip, so they ignore the user's font scale; mini-kiosk
					// devices get the larger size.
					component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
				}else{
					component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);						
				}
				component.setTypeface(psCommon.tf_Bold);				
			}
			
			//Kiosk helper explanation
			if (pBasics.isEquals(getEditor().getLabelClass(),"KIOSK_HELPER_EXPLANATION")){
				component.setGravity(Gravity.CENTER);
				component.setTextColor(0xFF909090);
				component.setTypeface(psCommon.tf_Normal);
				component.setPadding(20, 0, 20,0);	
				if (pBasics.isPlusMiniKiosk()){
					component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				}else{
					component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);						
				}
			}
	    }

    }
    
    /**
     * Expects a String; any other non-null type fails the cast.
     */
    @Override
    public void SetValue(Object theValue){
		component.setText((String) theValue);
		
	}

	/**
	 * Returns the displayed text as a String, or an empty string if getText gives null.
	 */
	@Override
	public Object GetValue() {
		if (component.getText()!=null)
			return component.getText().toString();
		return "";
		
	}

	
}

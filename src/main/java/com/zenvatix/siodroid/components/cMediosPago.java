/*
 * Builds a grid of payment-method cells backed by cMediosPagoAdapter and sends taps to an
 * OnMediosPagoListener. The adapter is created in the constructor, so setDivisa, setSimple and
 * setPropinas can change it before or after CreateVisualComponent. That method builds the
 * GridView, sets columns by screen size, attaches a fling detector and adds the grid to the given
 * ViewGroup. The adapter classifies each tap as an action, a currency change or a plain payment
 * method, and the matching listener method is called.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.cSiodroidActivity;

public class cMediosPago extends cSiodroidComponent {

	public interface OnMediosPagoListener {
		/**
		 * Called when a media of payment is selected
		 */
		void onMedioPagoSelect(String mEDIOPAGO);
		/**
		 * Called when a divisa should be changed
		 */
		void onDivisaSelect();
		/**
		 * Called when other action is selected
		 */
		void onOtherActionSelect(String mEDIOPAGO);

	}

	Button bt;
	Spinner spin;
	RelativeLayout cabeceraTicket;
	
	GridView gridMediosPago;
	private cMediosPagoAdapter mediospagoAdapter=null;
	OnMediosPagoListener onMediosPagoListener = null;
	Boolean FirstTime = false;

	/**
	 * Last tapped item, stored for all three kinds of tap.
	 */
	private String MEDIOPAGO;
	private LinearLayout layoutLista;
	Context mContext;

	public cMediosPago(Context c) {
	     mContext = c;
		 mediospagoAdapter= new cMediosPagoAdapter(mContext);
	 }
	 
	 /**
	  * Each setter writes a field on the adapter and calls notifyDataSetChanged so visible cells
	  * redraw with the new value.
	  */
	 public void setDivisa(ContentValues divisa){
         if (mediospagoAdapter!=null) {
             mediospagoAdapter.mDivisaActual=divisa;
             mediospagoAdapter.notifyDataSetChanged();
         }
	 }

	public void setSimple(boolean simple){
		if (mediospagoAdapter!=null) {
			mediospagoAdapter.mSimple=simple;
			mediospagoAdapter.notifyDataSetChanged();
		}
	}

	public void setPropinas(boolean amProp){
		if (mediospagoAdapter!=null) {
			mediospagoAdapter.mShowPropinas=amProp;
			mediospagoAdapter.notifyDataSetChanged();
		}
	}

	public void setOnMediosPagoListener(OnMediosPagoListener listener) {
		onMediosPagoListener = listener;
	}

    public void CreateVisualComponent(final ViewGroup viewGroup, Activity owner) {
        MyGestureDetector detector = new MyGestureDetector();
        // Both swipe callbacks are empty, so a recognized fling is consumed but triggers nothing.
        detector.setOnSwipeAction(new cSiodroidActivity.OnSwipeAction() {
            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }
        });
        final GestureDetector gdt = new GestureDetector(detector);

	     // Long press is off, so holding a cell is not turned into a gesture.
	     gdt.setIsLongpressEnabled(false);
	     
	     final View.OnTouchListener touchListener = new View.OnTouchListener() {
	  
	    	 public boolean onTouch(View view, MotionEvent event) {
	    		 // Returns true only when the detector handles the event, meaning a fling matched
	    		 // onFling; otherwise false lets the GridView scroll and deliver item clicks.
	    		 if (gdt.onTouchEvent(event)) {
				        return true;
	    		 }

		         return false;
	    	 }
	     };

	     gridMediosPago = new GridView(mContext);

	     gridMediosPago.setOnTouchListener(touchListener);
	     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	     params.setMargins(0, 0, 0, 5);
	     gridMediosPago.setLayoutParams(params);

		// Columns: 8 inches or more gives 5, 6 up to 8 gives 4, under 6 gives 5; portrait and
		// landscape set the same count in each branch.
		if (pBasics.screenInches>=8) {
	    	if (IsDisplayPortrait()){
				gridMediosPago.setNumColumns(5);
			}else{
				gridMediosPago.setNumColumns(5);
			}
	     }

	     if (pBasics.screenInches>=6 && pBasics.screenInches<8) {
			if (IsDisplayPortrait()){
				gridMediosPago.setNumColumns(4);
			}else{
				gridMediosPago.setNumColumns(4);
			}
		 }

		 if (pBasics.screenInches<6) {
			 if (IsDisplayPortrait()){
				 gridMediosPago.setNumColumns(5);
			 }else{
				 gridMediosPago.setNumColumns(5);
			 }
		 }

		gridMediosPago.setHorizontalSpacing(3);
		gridMediosPago.setVerticalSpacing(3);

		gridMediosPago.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Checked in order: action, then currency, then payment method, so an item flagged
				// as both action and currency is handled as an action.
				if (mediospagoAdapter.getItemIsAction(position)) {
					// The cast expects the adapter's getItem to return a String.
					MEDIOPAGO=(String) parent.getItemAtPosition(position);
					if (onMediosPagoListener != null) {
						onMediosPagoListener.onOtherActionSelect(MEDIOPAGO);
					}
				}else if(mediospagoAdapter.getItemIsDivisa(position)){
					MEDIOPAGO=(String) parent.getItemAtPosition(position);
					if (onMediosPagoListener != null) {
						onMediosPagoListener.onDivisaSelect();
					}
				}else{
					MEDIOPAGO=(String) parent.getItemAtPosition(position);
					if (onMediosPagoListener != null) {
						onMediosPagoListener.onMedioPagoSelect(MEDIOPAGO);
					}
				}
			}
		});

         // The grid is added to the parent before the adapter is attached.
         viewGroup.addView(gridMediosPago);

		     gridMediosPago.setAdapter(mediospagoAdapter);
	 }
	
	/**
	 * Turns a fling into a left or right swipe when it is long, fast and mostly horizontal.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		
		cSiodroidActivity.OnSwipeAction onSwipeAction = null;
		public void setOnSwipeAction(cSiodroidActivity.OnSwipeAction listener) {
			onSwipeAction = listener;
		}
		
		@Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
	        	
	        	// More than 250 px of vertical drift rejects the fling.
	        	if ( Math.abs(e1.getY()-e2.getY()) > SWIPE_MAX_OFF_PATH)
	    	            return false;
	        	
	            // right to left swipe
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	// Example: start x 400, end x 250 gives 150 > 120; with velocityX -300, abs
	            	// 300 > 200, so it counts as a left swipe.
	            	if(onSwipeAction != null)
	            		onSwipeAction.onSwipeLeft();
	            	return true;
	            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	// left to right swipe
	            	if(onSwipeAction != null)
	            		onSwipeAction.onSwipeRight();
	            	return true;
	            }
            } catch(Exception e) {
	        }
	     // Also reached when any exception is caught and for flings that are too short or too
	     // slow.
	     return false;
	 }
	}

}

/*
 * Builds the checkout action grid backed by cMenuCobroAdapter and hands the code of a tapped cell
 * to the registered OnMenuListener. CreateVisualComponent must be called to create the GridView,
 * wire its touch and click listeners and add it to the parent; before that no view exists. A fling
 * detector is attached to the grid and reports left or right swipes to the OnSwipeAction it is
 * given.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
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

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cSiodroidActivity;

public class cMenuCobro extends cSiodroidComponent {
	
	/**
	 * Fling thresholds in pixels and pixels per second: a swipe must travel more than 120 px
	 * horizontally, faster than 200 px/s, and drift no more than 250 px vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	Context mContext; 		
	
	private LinearLayout layoutLista;
	private cMenuCobroAdapter menucobroAdapter = null;

	Button bt;
	GridView gridOpciones;

	RelativeLayout cabeceraTicket;
	Spinner spin;

	/**
	 * Last code tapped, as returned by the adapter's getItem.
	 */
	private String SELECTED;


	/**
	 * With no listener set, taps still update SELECTED but notify nobody.
	 */
	OnMenuListener onMenuListener = null;

	public void setOnMenuListener(OnMenuListener l){
		onMenuListener = l;
	}


	Boolean FirstTime = false;

	/**
	 * The adapter is built here, so its three menu entries exist before the grid is created.
	 */
	public cMenuCobro(Context context) {
		mContext = context;
		menucobroAdapter = new cMenuCobroAdapter(mContext);
	}
	
	/**
	 * Receives the tapped item's code, such as "Continuar".
	 */
	public interface OnMenuListener{
		public abstract void onOptionSelect(String op);
	}


	public void CreateVisualComponent(ViewGroup parentView, Activity act) {
		// Configure the gesture detector
		
		MyGestureDetector gesture = new MyGestureDetector();

		gesture.setOnSwipeAction(new cSiodroidActivity.OnSwipeAction(){

			@Override
			public void onSwipeLeft() {

			}

			@Override
			public void onSwipeRight() {

			}

		});
		// Long press is turned off so a held finger is not reported as a gesture.
		final GestureDetector bestureDetector = new GestureDetector(gesture);
		bestureDetector.setIsLongpressEnabled(false);

		View.OnTouchListener bgestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false for non-fling events lets the grid handle ordinary taps and
				// scrolling.
				if (bestureDetector.onTouchEvent(event)) {
					return true;
				}
				return false;
			}
		};


		gridOpciones = new GridView(mContext);
		gridOpciones.setOnTouchListener(bgestureListener);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.setMargins(0, 0, 0, 5);
		
		gridOpciones.setLayoutParams(parms);
		gridOpciones.setBackgroundResource(R.drawable.my_closedborderselectorfamilias);

		// Nine columns in portrait and six in landscape.
		if (IsDisplayPortrait()){
			gridOpciones.setNumColumns(9);
		}
		else
			gridOpciones.setNumColumns(6);
			
		gridOpciones.setHorizontalSpacing(3);
		gridOpciones.setVerticalSpacing(3);

		gridOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{ 

			@Override 
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) { 
				// getItemAtPosition returns the adapter's code string.
				SELECTED = (String)parent.getItemAtPosition(position);
				if (onMenuListener!=null)
					onMenuListener.onOptionSelect(SELECTED);

			} 

		});

		parentView.addView(gridOpciones);
		gridOpciones.setAdapter(menucobroAdapter);

	}


	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		cSiodroidActivity.OnSwipeAction onSwipeAction = null;

		public void setOnSwipeAction(cSiodroidActivity.OnSwipeAction value){
			onSwipeAction = value;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// Example: a fling from x=400 to x=250 (150 px) at 300 px/s with 40 px vertical
				// drift is a left swipe; with 260 px drift it is rejected.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;


				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (onSwipeAction!=null)
						onSwipeAction.onSwipeLeft();
					return true;
				}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (onSwipeAction!=null)
						onSwipeAction.onSwipeRight();
					return true;
				}


			} catch (Exception e) {
				// nothing
			}
			return false;
		}

	}

	
}

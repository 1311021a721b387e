/*
 * Shows service types in a single-column grid backed by cTiposServicioAdapter and reports the type
 * the user picks. A tap stores the item, marks it current in the adapter, and passes it to
 * OnTiposTicketListener. SetTicket syncs the highlighted type and ticket from the ticket header. A
 * fling detector is wired to the grid, but both swipe actions are empty here. Destroy releases the
 * grid and adapter, after which the null checks make the other methods skip the adapter.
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

import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.sdTicket;

public class cTiposServicio extends cSiodroidComponent {
	
	public interface OnTiposTicketListener {

		public void onTipoTicketSelect(String tipo);
		
	}

	/**
	 * Distances are in MotionEvent pixel coordinates and the velocity is in pixels per second.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private cTiposServicioAdapter tiposservicioAdapter = null;

	Button bt;
	Context mContext;
	RelativeLayout cabeceraTicket;
	private LinearLayout layoutLista;
	GridView gridTiposServicio;
	OnTiposTicketListener onTiposTicketListener = null;
	Spinner spin;
	Boolean FirstTime = false;
	boolean mSplit = false;
	
	private String SERVICIOTICKET;
	private sdTicket TICKET;
	

	public cTiposServicio(Context context, boolean vsplit) {
		mContext = context;
		tiposservicioAdapter = new cTiposServicioAdapter(mContext);
		mSplit = vsplit;
	}
	
	/**
	 * A null ticket is stored but leaves the adapter showing its previous selection.
	 */
	public void SetTicket(sdTicket Linea) {
		TICKET = Linea;
		
		if (TICKET==null){
			return;
		}
		
		if (tiposservicioAdapter!=null){
			tiposservicioAdapter.SetCurrentTipo(TICKET.GetCabecera().getTipoServicio());
			tiposservicioAdapter.SetCurrentTicket(TICKET);
			tiposservicioAdapter.notifyDataSetChanged();
		}
	}
	
	public void SetSurrentSelection(String selection) {
		
		if (tiposservicioAdapter!=null){
			tiposservicioAdapter.SetCurrentTipo(selection);
			tiposservicioAdapter.notifyDataSetChanged();
		}
	}	
	
	public void setOnTiposTicketListener(OnTiposTicketListener l) {
		onTiposTicketListener = l;
	}
	
	public void CreateVisualComponent(ViewGroup g, Activity a) {
		
		final MyGestureDetector detector = new MyGestureDetector();
		detector.setOnSwipeAction(new cSiodroidActivity.OnSwipeAction() {
			
			@Override
			public void onSwipeRight() {

			}
			
			@Override
			public void onSwipeLeft() {

			}
		});

		final GestureDetector gestureDetector = new GestureDetector(detector);
		gestureDetector.setIsLongpressEnabled(false);

		// Give the interface the touch events
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only gestures the detector accepts, such as a recognised fling, consume the
				// event. Other touches fall through to the grid, so taps and scrolling keep
				// working.
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				}
				return false;
			}
		};

		gridTiposServicio = new GridView(mContext);
		gridTiposServicio.setOnTouchListener(touchListener);
		
		LinearLayout.LayoutParams paramsGrid = null;
		
		// In split mode the grid takes a weighted share of the row width, which is why the width
		// is 0 with a weight of 1, plus a left margin.
		if (!mSplit){

			paramsGrid = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			paramsGrid.setMargins(0, 0, 0, 5);
	
			gridTiposServicio.setLayoutParams(paramsGrid);
			
		}else{
			
			paramsGrid = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			paramsGrid.setMargins(5, 0, 0, 5);
	
			gridTiposServicio.setLayoutParams(paramsGrid);
			
		}
				
		gridTiposServicio.setNumColumns(1);
		gridTiposServicio.setHorizontalSpacing(3);
		gridTiposServicio.setVerticalSpacing(3);

		gridTiposServicio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Each item the adapter returns must be a String, or this cast fails.
				SERVICIOTICKET = (String) parent.getItemAtPosition(position);
				
				if (tiposservicioAdapter!=null){
					tiposservicioAdapter.SetCurrentTipo(SERVICIOTICKET);
					tiposservicioAdapter.notifyDataSetChanged();
				}
				
				if (onTiposTicketListener!=null){
					onTiposTicketListener.onTipoTicketSelect(SERVICIOTICKET);
				}

				
			}
		});

		// When g is null, the grid is built but not attached, and the caller must add it.
		if (g != null) {

			g.addView(gridTiposServicio);
		}
		
		gridTiposServicio.setAdapter(tiposservicioAdapter);
		

	}
	
	public void Destroy(){
		
		TICKET = null;
		
		if (gridTiposServicio!=null){
			gridTiposServicio.setAdapter(null);
		}
		
		gridTiposServicio=null;
		
		tiposservicioAdapter = null;
		
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		cSiodroidActivity.OnSwipeAction onSwipeAction = null;

		public void setOnSwipeAction(cSiodroidActivity.OnSwipeAction swipeaction) {
			onSwipeAction = swipeaction;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling that drifts more than 250 px vertically is rejected. Going from x 400 to
				// x 250 covers 150 px, which is over 120, and a velocity of -900 px/s is over 200
				// in size, so it counts as a left swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					if (onSwipeAction != null)
						onSwipeAction.onSwipeLeft();

					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					if (onSwipeAction != null)
						onSwipeAction.onSwipeRight();

					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}

	}
}

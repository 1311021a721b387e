/*
 * Builds a one-column GridView of ticket types backed by cTiposTicketAdapter and reports the
 * chosen type's code to an OnTiposTicketListener. CreateVisualComponent must run before the grid
 * exists, while SetTicket and SetSurrentSelection only update the adapter's checked code and
 * redraw it. A tap first moves the check mark in the adapter, then notifies the listener.
 * Horizontal flings on the grid are recognised by an inner gesture listener and consumed. Destroy
 * detaches the adapter and drops the references, after which the setters do nothing.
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

public class cTiposTicket extends cSiodroidComponent {
	/**
	 * Fling thresholds in pixels and pixels per second, used by MyGestureDetector.onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * When true, the grid shares width with its siblings through a layout weight instead of
	 * filling its parent.
	 */
	boolean mSplit = false;
	
	private LinearLayout layoutLista;
	GridView gridTiposTicket;
	RelativeLayout cabeceraTicket;
	Spinner spin;
	Button bt;
	private sdTicket TICKET;
	private String TIPOTICKET;
	private cTiposTicketAdapter tiposticketAdapter = null;
	OnTiposTicketListener onTiposTicketListener = null;

	Context mContext;
	Boolean FirstTime = false;
	
	public interface OnTiposTicketListener {
		public abstract void onTipoTicketSelect(String codigoTipoTicket);
	}

	public cTiposTicket(Context context, boolean split) {
		super();

		mContext = context;
		// The adapter exists from construction, so selection calls made before
		// CreateVisualComponent still reach it.
		tiposticketAdapter = new cTiposTicketAdapter(mContext);
		mSplit = split;
	}
	
	/**
	 * A null ticket is stored but leaves the adapter untouched. Otherwise the checked code is read
	 * from the ticket header, then the ticket is handed to the adapter, which refills its type
	 * list from it, and only then is the grid redrawn.
	 */
	public void SetTicket(sdTicket pTicket){
		TICKET = pTicket;
		if (TICKET == null) return;
		if (tiposticketAdapter != null) {
			tiposticketAdapter.SetCurrentTipo(TICKET.GetCabecera().getTipoTicket());
			tiposticketAdapter.SetCurrentTicket (pTicket);
			tiposticketAdapter.notifyDataSetChanged();
		}
	}
	
	public void SetSurrentSelection (String pCodigoSelection) {
		if (tiposticketAdapter != null) {
			tiposticketAdapter.SetCurrentTipo(pCodigoSelection);
			tiposticketAdapter.notifyDataSetChanged();
		}
	}

	public void setOnTiposTicketListener(OnTiposTicketListener onTiposTicketListener) {
		this.onTiposTicketListener = onTiposTicketListener;
	}

	public void CreateVisualComponent(ViewGroup pContainer, Activity pActivity) {
		MyGestureDetector CustomizegestureDetector = new MyGestureDetector();
		// Both swipe handlers are empty, so a recognised fling only consumes the touch.
		CustomizegestureDetector.setOnSwipeAction(new cSiodroidActivity.OnSwipeAction() {
			@Override
			public void onSwipeLeft() {

			}

			@Override
			public void onSwipeRight() {
			}
		});

		

		
		// Long-press detection is turned off for this detector.
		final GestureDetector gestureDetector = new GestureDetector(CustomizegestureDetector);
		gestureDetector.setIsLongpressEnabled(false);

		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true when the detector recognises a fling consumes the event, so the
				// grid does not also scroll or click on it.
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				}
				return false;
			}

		};	

		gridTiposTicket = new GridView(mContext);
		gridTiposTicket.setOnTouchListener(gestureListener);
		
		// Without split the grid fills its parent with a 5-pixel bottom gap. In split mode it has
		// width 0 and weight 1, so a LinearLayout parent gives it the leftover horizontal space,
		// with a 5-pixel right gap. Both cases build LinearLayout params, so they only take effect
		// in a LinearLayout container.
		if (!mSplit){
			LinearLayout.LayoutParams GridLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			GridLayoutParams.setMargins(0, 0, 0, 5);
			gridTiposTicket.setLayoutParams(GridLayoutParams);
		} else {
			LinearLayout.LayoutParams GridLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.0);
			GridLayoutParams.setMargins(0, 0, 5, 5);
			gridTiposTicket.setLayoutParams(GridLayoutParams);
		}
		gridTiposTicket.setNumColumns(1);
		gridTiposTicket.setHorizontalSpacing(3);
		gridTiposTicket.setVerticalSpacing(3);

		gridTiposTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// getItemAtPosition returns the adapter's getItem, which is the type's codigo,
				// cast here to String.
				TIPOTICKET = (String) parent.getItemAtPosition(position);
				if (tiposticketAdapter != null) {
					tiposticketAdapter.SetCurrentTipo(TIPOTICKET);
					tiposticketAdapter.notifyDataSetChanged();
				}
				if (onTiposTicketListener != null)
					onTiposTicketListener.onTipoTicketSelect(TIPOTICKET);
			}
		});

		
		
		// With a null container the grid is built but not attached. The adapter is set after the
		// add in either case.
		if (pContainer != null)
			pContainer.addView(gridTiposTicket);
		gridTiposTicket.setAdapter(tiposticketAdapter);
	}
	
	/**
	 * After this, SetTicket and SetSurrentSelection skip their work because the adapter reference
	 * is null.
	 */
	public void Destroy(){
		TICKET = null;
		if (gridTiposTicket != null)
			gridTiposTicket.setAdapter(null);
		gridTiposTicket = null;
		tiposticketAdapter = null;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		cSiodroidActivity.OnSwipeAction onSwipeAction = null;

		public void setOnSwipeAction(cSiodroidActivity.OnSwipeAction pOnSwipeAction) {
			onSwipeAction = pOnSwipeAction;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (onSwipeAction != null) {
						onSwipeAction.onSwipeLeft();
					}
					return true;
					// left to right swipe
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (onSwipeAction != null) {
						onSwipeAction.onSwipeRight();
					}
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}

	}
}

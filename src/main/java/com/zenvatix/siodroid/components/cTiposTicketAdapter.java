/*
 * Adapter that lists ticket types from the static cPersistTiposTicket store and draws each one as
 * a tipoticket_item row, with the selected code marked by a check. SetCurrentTicket stores the
 * ticket and calls cPersistTiposTicket.Fill with it. getItem and getView then read the list that
 * getTiposTicket returns for that ticket. The row count comes from cPersistTiposTicket.getLength
 * instead, so it has to match that list's size, or indexing past its end throws.
 */
package com.zenvatix.siodroid.components;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.customize.api.cInterface;

public class cTiposTicketAdapter extends BaseAdapter {
	/**
	 * Code of the selected ticket type; until SetCurrentTipo runs, the row whose codigo equals "1"
	 * is drawn checked.
	 */
	private String mCurrentTipo = "1";
	private Context mContext;
	private sdTicket mCurrentTicket = null;
	public ContentValues mTipoTicketActual;

	public cTiposTicketAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The count is read from the store on every call, so notifyDataSetChanged after a Fill
		// picks up a new length.
		return cPersistTiposTicket.getLength();
	}

	@Override
	public Object getItem(int position) {
		// Yields the codigo, which cTiposTicket casts to String in its click handler.
		return cPersistTiposTicket.getTiposTicket(mCurrentTicket).get(position).codigo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static Boolean IsHoneycomb() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			return true;
		else
			return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View tipoticket;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tipoticket = inflater.inflate(R.layout.tipoticket_item, parent, false);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			tipoticket.setBackground(mContext.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket", "")));
		} else {
			tipoticket.setBackgroundDrawable(mContext.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket", "")));
		}

		((TextView) tipoticket.findViewById(R.id.tipoticket_nombre)).setText(cPersistTiposTicket.getTiposTicket(mCurrentTicket).get(position).nombre);
		// The list is fetched again for the name and for the code; a row is checked when its
		// codigo equals mCurrentTipo.
		if (pBasics.isEquals(mCurrentTipo, cPersistTiposTicket.getTiposTicket(mCurrentTicket).get(position).codigo)) {
			((ImageView) tipoticket.findViewById(R.id.tipoticket_check)).setVisibility(View.VISIBLE);
			((TextView) tipoticket.findViewById(R.id.tipoticket_nombre)).setGravity(Gravity.CENTER_VERTICAL);
		} else {
			((ImageView) tipoticket.findViewById(R.id.tipoticket_check)).setVisibility(View.GONE);
			((TextView) tipoticket.findViewById(R.id.tipoticket_nombre)).setGravity(Gravity.CENTER);
		}

		setState(tipoticket, true);

		return tipoticket;
	}

	@SuppressLint("NewApi")
	private void setState(final View view, final boolean isEnabled) {
		if (pBasics.isPlus30()) {
			if (isEnabled) {
				view.setAlpha(1.0f);
			} else {
				view.setAlpha(0.3f);
			}
		} else {
			if (isEnabled) {
				AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				view.startAnimation(alpha);
			} else {
				AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				view.startAnimation(alpha);
			}
		}

		if (isEnabled) {
			view.setEnabled(true);
			view.setClickable(false);
		} else {
			view.setEnabled(false);
			view.setClickable(true);
		}

	}

	/**
	 * Only assigns on change and does not redraw; callers call notifyDataSetChanged afterwards.
	 */
	public void SetCurrentTipo(String tipo) {
		if (!pBasics.isEquals(mCurrentTipo, tipo)) {
			mCurrentTipo = tipo;
		}
	}

	/**
	 * The field is set before Fill, so getItem and getView read the list for the same ticket the
	 * store was just filled for. A null ticket is passed to Fill as is.
	 */
	public void SetCurrentTicket(sdTicket mCurrentTicket) {
		this.mCurrentTicket = mCurrentTicket;
		cPersistTiposTicket.Fill(this.mCurrentTicket);
	}

}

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
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class cTiposServicioAdapter extends BaseAdapter {
	/**
	 * Code of the selected service type; until SetCurrentTipo runs, the row whose codigo equals
	 * "1" is the one drawn checked.
	 */
	private String mCurrentServicio = "1";
	private Context mContext;
	private sdTicket mCurrentTicket = null;
	private ArrayList<cPersistTiposServicio.cTipoServicio> mTiposServicio;
	public ContentValues mTipoServicioActual;

	public cTiposServicioAdapter(Context context) {
		this.mContext = context;
		// The list is fetched only here, so getCount, getItem and getView all index into this
		// snapshot, and a new adapter is needed to pick up a different list.
		mTiposServicio = cPersistTiposServicio.GetTiposServicioStruct(cPersistTiposServicio.AmbitoEnum.pos);
	}

	@Override
	public int getCount() {
		return mTiposServicio.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the type's codigo rather than the row object, so an item click handler receives
		// the code directly.
		return mTiposServicio.get(position).codigo;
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

		// setBackground exists only from API 16; older devices get the same drawable through
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			tipoticket.setBackground(mContext.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket", "")));
		} else {
			tipoticket.setBackgroundDrawable(mContext.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket", "")));
		}
		
		((TextView) tipoticket.findViewById(R.id.tipoticket_nombre)).setText(mTiposServicio.get(position).nombre);
		// The checked row shows the tick and keeps its name vertically centred at the default
		// horizontal position; other rows hide the tick with GONE so the name centres across the
		// full width.
		if (pBasics.isEquals(mCurrentServicio, mTiposServicio.get(position).codigo)) {
			((ImageView) tipoticket.findViewById(R.id.tipoticket_check)).setVisibility(View.VISIBLE);
			((TextView) tipoticket.findViewById(R.id.tipoticket_nombre)).setGravity(Gravity.CENTER_VERTICAL);
		} else {
			((ImageView) tipoticket.findViewById(R.id.tipoticket_check)).setVisibility(View.GONE);
			((TextView) tipoticket.findViewById(R.id.tipoticket_nombre)).setGravity(Gravity.CENTER);
		}

		// Rows are always drawn in the enabled state.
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
	 * Assigns only when the code differs and does not redraw, so callers follow it with
	 * notifyDataSetChanged.
	 */
	public void SetCurrentTipo(String tipo) {
		if (!pBasics.isEquals(mCurrentServicio, tipo)) {
			mCurrentServicio = tipo;
		}
	}

	public void SetCurrentTicket(sdTicket mCurrentTicket) {
		this.mCurrentTicket = mCurrentTicket;
	}

}

/*
 * Supplies the cells of a payment-method grid: one cell per entry in cPersistMedios, plus a
 * leading currency cell at position 0 when more than one active currency exists, plus a trailing
 * "DEVOLUIVA" action cell when cExporterDevoluiva reports it is active. getCount, getItem, getView
 * and the getItemIs helpers all map a position to a payment-list index the same way, subtracting
 * one when the currency cell is present. getView builds each cell's label and image, then dims and
 * disables the cells that are not allowed for the selected currency in mDivisaActual, or that are
 * tips while mShowPropinas is false. Setting mSimple suppresses both extra cells.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.exporters.cExporterDevoluiva;

public class cMediosPagoAdapter extends BaseAdapter {

	private Context mContext;
	
	/**
	 * When true, isMultiDivisa and isDevoluiva both return false, so the grid shows payment
	 * methods only.
	 */
	public boolean mSimple = false;
	/**
	 * When false, payment methods of tipo "P" are drawn dimmed and disabled wherever the tips rule
	 * applies.
	 */
	public boolean mShowPropinas = true;
	
	/**
	 * Selected currency row; getView reads its "Nombre" and "Imagen" for the first cell and its
	 * "Codigo" for every payment cell in multi-currency mode, so it needs to be set before those
	 * cells are drawn.
	 */
	public ContentValues mDivisaActual;

	public cMediosPagoAdapter(Context context) {
		mContext = context;

	}
	
	/**
	 * Cached answer of the currency query; null means not asked yet, so the database is queried at
	 * most once per adapter.
	 */
	private Boolean iMD = null;
	
	/**
	 * Returns true when the currency selector cell should be shown, unless mSimple is set.
	 */
	private boolean isMultiDivisa(){
		
		if (mSimple) return false;
		
		if (iMD == null){
			try{
				gsGenericDataSource dts = new gsGenericDataSource(null);

				dts.setConnectionId("main");
				dts.setQuery("SELECT * FROM tm_Divisas where Estado = 'A'");
				dts.setIsReadOnly(true);

				dts.ActivateDataConnection();

				// Two or more active rows need a currency cell; zero or one row leaves it out.
				if (dts.GetCursor().getCount()>1)
					iMD = true;
				else
					iMD = false;

				dts.CloseDataConnection();
				dts.Destroy();				
			}
			catch (Exception ex)
			{
				// A failed query is cached as single-currency and is not retried.
				iMD = false;
			}
		}

		return iMD;
	}

	/**
	 * Not cached, so the DEVOLUIVA cell can appear or vanish between calls as the exporter's state
	 * changes.
	 */
	private boolean isDevoluiva(){
		
		if (mSimple) return false;
		
		if (cExporterDevoluiva.isActive())
			return true;
		else
			return false;
	}
	
	@Override
	public int getCount() {
		// Example: 4 payment methods with both extra cells gives 6 cells: position 0 is the
		// currency, 1 to 4 are methods 0 to 3, and 5 is the action.
		int res = cPersistMedios.getLength();
		
		if (isDevoluiva())
			res++;

		if (isMultiDivisa())
			res++;

		return res;
	}
	
	/**
	 * True only for the last cell, and only when the DEVOLUIVA cell is present.
	 */
	public boolean getItemIsAction(int pos){
		boolean res = false;
		
		if (isMultiDivisa()){
			if (pos==0) {
				res = false;
			}
			else
				if (pos==(getCount()-1) && isDevoluiva()){
					res = true;
				}
		}
		else
			res = pos==(getCount()-1) && isDevoluiva();
		
		return res;
	}

	/**
	 * Only position 0 in multi-currency mode yields true; the trailing branch leaves res false
	 * either way.
	 */
	public boolean getItemIsDivisa(int pos){
		boolean res = false;
		
		if (isMultiDivisa()){
			if (pos==0) {
				res = true;
			}
			else
				if (pos==(getCount()-1) && isDevoluiva()){
					res = false;
				}
		}
		
		return res;
	}
	

	/**
	 * Returns the code string that a click listener receives: "DIVISA", "DEVOLUIVA" or the
	 * method's codigo. Example: 3 methods, multi-currency on, DEVOLUIVA off: getCount is 4, so
	 * position 3 is last but falls through to method index 2.
	 */
	@Override
	public Object getItem(int position) {
		if (isMultiDivisa()){
			if (position==0)
				return "DIVISA";
			else
				if (position==(getCount()-1))
					if (isDevoluiva())
						return "DEVOLUIVA";
					else
						return cPersistMedios.getMediosPago().get(position-1).codigo;
				else
					return cPersistMedios.getMediosPago().get(position-1).codigo;
		}
		else
			return (position==(getCount()-1) && isDevoluiva()) ? "DEVOLUIVA" : cPersistMedios.getMediosPago().get(position).codigo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * True on API level 11 and above.
	 */
	public static Boolean IsHoneycomb() {
		boolean res = false;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			res = false;
	    } else {
	        res = true;
	    }
		
		return res;
	}

	
	/**
	 * A fresh row is inflated on every call; convertView is not reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View cartItemLayout = inflater.inflate(R.layout.mediospago_item,
				parent, /*attachToParent=*/false);

		// Images are shown unless CAJA/SHOWPRODUCTIMAGES is exactly "N"; with images the label is
		// one ellipsized line, without them it may wrap to three lines.
		boolean versionCompat = !pBasics.isEquals(gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES"), "N");
		if (versionCompat){
			if (pBasics.screenInches>=5){
				((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setSingleLine(true);
				((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setEllipsize(TruncateAt.END);
				((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setMaxLines(1);
			}
			else {
				((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setSingleLine(true);
				((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setEllipsize(TruncateAt.END);
				((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setMaxLines(1);
			}
		}
		else {
			((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setSingleLine(false);
			((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setEllipsize(TruncateAt.END);
			((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setMaxLines(3);
		}


		// Label is the currency name (or "DIVISA" before a currency is chosen), the "DEVOLUIVA"
		// text, or the method's nombre, using the same position offset as getItem.
		if (isMultiDivisa())
			if (position==0)
				if (mDivisaActual==null)
					((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setText("DIVISA");
				else
					((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setText(mDivisaActual.getAsString("Nombre"));
			else
				if (isDevoluiva())
					if (position==(getCount()-1))
						((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setText("DEVOLUIVA");
					else
						((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setText(cPersistMedios.getMediosPago().get(position-1).nombre);
				else
					((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setText(cPersistMedios.getMediosPago().get(position-1).nombre);
		else
			if (isDevoluiva())
				if (position==(getCount()-1))
					((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setText("DEVOLUIVA");
				else
					((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setText(cPersistMedios.getMediosPago().get(position).nombre);
			else
				((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setText(cPersistMedios.getMediosPago().get(position).nombre);
		

		ImageView imageView = (ImageView) cartItemLayout.findViewById(R.id.productos_item_image);
		
		// Without images the label is centred and the image view takes no space.
		if (!versionCompat){
			((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setGravity(Gravity.CENTER);
			imageView.setVisibility(View.GONE);
		}
		else 
			try
			{

				// Image choice follows the same branches as the label; the currency image is
				// decoded from the "Imagen" blob and stays null when no currency is selected or it
				// has no blob.
				Drawable img = null;

				if (isMultiDivisa())
					if (position==0){
						if (mDivisaActual!=null){
							byte[] blob = mDivisaActual.getAsByteArray("Imagen");
							if (blob!=null)
								img = pImage.GetImagefromBytes(blob, cCore.context);
						}

					}
					else
						if (isDevoluiva())
							if (position==(getCount()-1))
								img = cCommon.getDrawable(R.drawable.a_menu_devoluiva);
							else
								img = cPersistMedios.getMediosPago().get(position-1).imagen;
						else
							img = cPersistMedios.getMediosPago().get(position-1).imagen;
				else
					if (isDevoluiva())
						if (position==(getCount()-1))
							img = cCommon.getDrawable(R.drawable.a_menu_devoluiva);
						else
							img = cPersistMedios.getMediosPago().get(position).imagen;
					else
						img = cPersistMedios.getMediosPago().get(position).imagen;


				// A missing image switches the cell to the text-only style: centred label of up to
				// three lines and no image view.
				if (img!=null){
					imageView.setImageDrawable(img);
					imageView.setVisibility(View.VISIBLE);
				}
				else {
					imageView.setImageDrawable(img);
					((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setSingleLine(false);
					((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setEllipsize(TruncateAt.END);
					((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setMaxLines(3);
					((TextView)cartItemLayout.findViewById(R.id.productos_item_textmain)).setGravity(Gravity.CENTER);
					imageView.setVisibility(View.GONE);
				}
				
				

			}
			catch (Exception e)
			{
				// Do nothing ... error loading image
			}

	
	// Enabling rules: the currency and DEVOLUIVA cells get no setState call and keep the freshly
	// inflated state. When the selected currency's code equals CLNT/DIVISA, every method is
	// enabled except tipo "P" while mShowPropinas is false; for any other currency only tipo "C"
	// methods stay enabled.
	if (isMultiDivisa())
	{
		if (position>0){

			if (isDevoluiva()){
				// The last position is the DEVOLUIVA cell here and is skipped.
				if (position!=(getCount()-1)){
					if (pBasics.isEquals(mDivisaActual.getAsString("Codigo"), gsConfigData.GetConfig("CLNT", "DIVISA"))){
						// IGUAL
						if (pBasics.isEquals("P", cPersistMedios.getMediosPago().get(position-1).tipo)){
							// Tipo propinas
							if (mShowPropinas){
								setState(cartItemLayout, true);
							}
							else{
								setState(cartItemLayout, false);
							}
						}
						else{
							// No es de tipo propinas
							setState(cartItemLayout, true);
						}
					}
					else 
					{
						// Other currency: only tipo "C" methods remain selectable.
						if (pBasics.isEquals("C", cPersistMedios.getMediosPago().get(position-1).tipo))
						{
							setState(cartItemLayout, true);
						}
						else
						{
							setState(cartItemLayout, false);
						}

					}
				}


			}
			else{
				if (pBasics.isEquals(mDivisaActual.getAsString("Codigo"), gsConfigData.GetConfig("CLNT", "DIVISA"))){
					// IGUAL
					if (pBasics.isEquals("P", cPersistMedios.getMediosPago().get(position-1).tipo)){
						// Tipo propinas
						if (mShowPropinas){
							setState(cartItemLayout, true);
						}
						else{
							setState(cartItemLayout, false);
						}
					}
					else{
						// No es de tipo propinas
						setState(cartItemLayout, true);
					}
				}
				else 
				{
					if (pBasics.isEquals("C", cPersistMedios.getMediosPago().get(position-1).tipo))
					{
						setState(cartItemLayout, true);
					}
					else
					{
						setState(cartItemLayout, false);
					}

				}

			}


		}
	}
	else
	{

		// Single-currency mode has no currency comparison, so only the tips rule applies.
		if (isDevoluiva()){
			if (position!=(getCount()-1)){
				if (pBasics.isEquals("P", cPersistMedios.getMediosPago().get(position).tipo)){
					// Tipo propinas
					if (mShowPropinas){
						setState(cartItemLayout, true);
					}
					else{
						setState(cartItemLayout, false);
					}
				}
				else{
					// No es de tipo propinas
					setState(cartItemLayout, true);
				}

			}

		}
		else{

			if (pBasics.isEquals("P", cPersistMedios.getMediosPago().get(position).tipo)){
				// Tipo propinas
				if (mShowPropinas){
					setState(cartItemLayout, true);
				}
				else{
					setState(cartItemLayout, false);
				}
			}
			else{
				// No es de tipo propinas
				setState(cartItemLayout, true);
			}
		}

	}

	return cartItemLayout;

}

/**
 * Dims a cell to 30% opacity and disables it, or restores full opacity and enables it. isPlus30
 * chooses setAlpha; otherwise a zero-length AlphaAnimation kept with fill-after holds the opacity.
 */
private void setState(View pvAmount, boolean state) {
	if (pBasics.isPlus30())
	{
		if (state)
			pvAmount.setAlpha((float) 1.0);
		else
			pvAmount.setAlpha((float) 0.3);
	}
	else
	{
		if (state){
			AlphaAnimation alpha = new AlphaAnimation((float) 1, (float) 1);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation ends

			pvAmount.startAnimation(alpha);
		}
		else{
			AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation ends

			pvAmount.startAnimation(alpha);

		}
	}
	if (state){
		pvAmount.setEnabled(true);
		pvAmount.setClickable(false);
	}
	else {
		pvAmount.setEnabled(false);
		pvAmount.setClickable(true);
	}

}

}

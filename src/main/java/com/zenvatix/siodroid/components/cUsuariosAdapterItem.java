package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBInOut;

public class cUsuariosAdapterItem extends LinearLayout {
	private int mItemState = 0;
	private String codigo;
	private String nombre;
	private byte[] imagen;
	protected Context mContext;
	/**
	 * Must be set before ConstructView, which reads its image without a null check.
	 */
	private cUsuariosAdapterItemSimple simple;
	private boolean imagesVisibility = true;

	/**
	 * Text colour chosen by CreateProductDrawable; ConstructView and setUnpressed reset it to
	 * black.
	 */
	int COLORTEXTO = Color.BLACK;

	public cUsuariosAdapterItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setItemState(int pItemState) {
		mItemState = pItemState;
	}

	public void setImagesVisibility(boolean imagesVisibility) {
		this.imagesVisibility = imagesVisibility;
	}

	public cUsuariosAdapterItemSimple getSimple() {
		return simple;
	}

	public void setSimple(cUsuariosAdapterItemSimple simple) {
		this.simple = simple;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public byte[] getImagen() {
		return imagen;
	}

	public void setImagen(byte[] imagen) {
		this.imagen = imagen;
	}

	private boolean getFastClick() {
		return cMain.fastClick;
	}

	/**
	 * Swaps to the selected border drawable; this and setUnpressed both expect
	 * productos_item_textmain in the inflated layout.
	 */
	public void setPressed() {
		setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
		((TextView) findViewById(R.id.productos_item_textmain)).setTextColor(Color.BLACK);
	}

	public void setUnpressed() {
		setBackgroundResource(R.drawable.gridview_closedborder_3);
		COLORTEXTO = Color.BLACK;
		((TextView) findViewById(R.id.productos_item_textmain)).setTextColor(COLORTEXTO);
	}

	public void ConstructView(boolean isEnabled) {

		// A disabled item returns before any change and keeps whatever background and text it last
		// had.
		if (!isEnabled)
			return;

		// DEFAULT AS STANDARD BUTTON
		int drawableTouchResource = cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "stdbtn_siodroid_user", "");
		switch (psCommon.currentPragma.PRAGMAKIND) {
		case factorypos_market:
		case factorypos_cashr_market:
			if (mItemState == 0) {
				if (pBasics.isEquals(cMain.USUARIO, getCodigo())) {
					setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_blue));
				} else {
					setBackgroundResource(drawableTouchResource);
				}
			} else {
				setBackgroundResource(drawableTouchResource);
			}
			break;
		default:
			if (mItemState == 0) {
				if (pBasics.isEquals(cMain.USUARIO, getCodigo())) {
					setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_blue));
				} else {
					setBackgroundResource(drawableTouchResource);
				}
			} else if (mItemState == 1) {
				setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_green));
			} else {
				setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_orange));
			}
			break;
		}

		COLORTEXTO = Color.BLACK;
		((TextView) findViewById(R.id.productos_item_textmain)).setTextColor(COLORTEXTO);

		if (!isEnabled)
			return;

		((TextView) findViewById(R.id.productos_item_textmain)).setText(getNombre());
		((TextView) findViewById(R.id.productos_item_textmain)).setTypeface(psCommon.tf_Bold);

		// TOP BOTTOM TEXT
		switch (psCommon.currentPragma.PRAGMAKIND) {
		case factorypos_market:
		case factorypos_cashr_market:
			// State 0 hides the secondary line by setting text size 0, not by changing visibility.
			// Other states show the label and the last in/out time for this codigo, at size 10 on
			// a coloured badge here and at size 12 without a badge in the default branch.
			if (mItemState == 0) {
				((TextView) findViewById(R.id.productos_item_textsecond)).setTextSize(0);
			} else {
				((TextView) findViewById(R.id.productos_item_textsecond)).setTextSize(10);
				if (mItemState == 1) {
					((TextView) findViewById(R.id.productos_item_textsecond)).setBackgroundDrawable(getResources().getDrawable(R.drawable.winwout_green));
					((TextView) findViewById(R.id.productos_item_textsecond)).setText(cCore.getMasterLanguageString("Fecha entrada") + "\n"
							+ cDBInOut.GetLastInOutDateTime(codigo));
				} else {
					((TextView) findViewById(R.id.productos_item_textsecond)).setBackgroundDrawable(getResources().getDrawable(R.drawable.winwout_orange));
					((TextView) findViewById(R.id.productos_item_textsecond)).setText(cCore.getMasterLanguageString("Fecha salida") + "\n"
							+ cDBInOut.GetLastInOutDateTime(codigo));
				}
			}
			break;
		default:
			if (mItemState == 0) {
				((TextView) findViewById(R.id.productos_item_textsecond)).setTextSize(0);
			} else {
				((TextView) findViewById(R.id.productos_item_textsecond)).setTextSize(12);
				if (mItemState == 1) {
					((TextView) findViewById(R.id.productos_item_textsecond)).setText(cCore.getMasterLanguageString("Fecha entrada") + "\n"
							+ cDBInOut.GetLastInOutDateTime(codigo));
				} else {
					((TextView) findViewById(R.id.productos_item_textsecond)).setText(cCore.getMasterLanguageString("Fecha salida") + "\n"
							+ cDBInOut.GetLastInOutDateTime(codigo));
				}
			}
			break;
		}

		// IMAGE
		ImageView imagenbn = ((ImageView) findViewById(R.id.productos_item_image));
		// The image test reads the companion's image, not this item's imagen field, and also
		// honours setImagesVisibility. With an image the name gets one line at 14 or 16 and its
		// height wraps. Without one it gets three lines at 18 or 22 and fills the height. The
		// larger size of each pair is used when pBasics.isPlus8Inch holds.
		if (getSimple().getImagen() != null && imagesVisibility) {
			imagenbn.setVisibility(View.VISIBLE);

			if (pBasics.isPlus8Inch()) {
				((TextView) findViewById(R.id.productos_item_textmain)).setTextSize(16);
			} else {
				((TextView) findViewById(R.id.productos_item_textmain)).setTextSize(14);
			}
			((TextView) findViewById(R.id.productos_item_textmain)).setMaxLines(1);
			((TextView) findViewById(R.id.productos_item_textmain)).setLines(1);
			((TextView) findViewById(R.id.productos_item_textmain)).setGravity(Gravity.CENTER);
			// The height is only adjusted when the text sits in a RelativeLayout; other parents
			// keep their layout params.
			if (((TextView) findViewById(R.id.productos_item_textmain)).getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) ((TextView) findViewById(R.id.productos_item_textmain)).getLayoutParams();
				lparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				((TextView) findViewById(R.id.productos_item_textmain)).setLayoutParams(lparams);
			}

			// If getting the bitmap fails, the image view stays visible but shows no picture.
			try {
				imagenbn.setImageBitmap(getSimple().getBITMAP());
			} catch (Exception ex) {
				imagenbn.setImageDrawable(null);
			}

		} else {
			imagenbn.setVisibility(View.GONE);

			if (pBasics.isPlus8Inch()) {
				((TextView) findViewById(R.id.productos_item_textmain)).setTextSize(22);
			} else {
				((TextView) findViewById(R.id.productos_item_textmain)).setTextSize(18);
			}
			((TextView) findViewById(R.id.productos_item_textmain)).setMaxLines(3);
			((TextView) findViewById(R.id.productos_item_textmain)).setLines(3);
			((TextView) findViewById(R.id.productos_item_textmain)).setGravity(Gravity.CENTER);
			if (((TextView) findViewById(R.id.productos_item_textmain)).getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) ((TextView) findViewById(R.id.productos_item_textmain)).getLayoutParams();
				lparams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				((TextView) findViewById(R.id.productos_item_textmain)).setLayoutParams(lparams);
			}
		}
	}

	/**
	 * Once the companion holds a drawable, that drawable and its text colour are returned and
	 * theColor is ignored, so showing a new colour means clearing the cache first. Without a
	 * companion, the drawable is rebuilt on every call.
	 */
	public LayerDrawable CreateProductDrawable(int theColor) {

		// Create solid color drawable for inner
		// background, with rounded corners.

		if (getSimple() != null && getSimple().COLORDRAWABLE != null) {
			COLORTEXTO = getSimple().COLORTEXTO;
			return getSimple().COLORDRAWABLE;
		} else {

			GradientDrawable solidColorDrawable = new GradientDrawable();
			solidColorDrawable.setColor(theColor);
			solidColorDrawable.setCornerRadius(4);
			solidColorDrawable.setStroke(0, 0xFF5E6B83);

			// Automatically calculate text color depending on Product Color;
			float[] r = new float[3];
			// r[2] is the HSV value, the largest of the three channels divided by 255. For
			// 0xFF204080 that is 128/255, about 0.50, which is below 0.60, so the text turns
			// white. For 0xFFFFCC00 it is 1.0 and the text stays black.
			Color.RGBToHSV(android.graphics.Color.red(theColor), android.graphics.Color.green(theColor), android.graphics.Color.blue(theColor), r);

			float colorLuminance = r[2];

			if (colorLuminance < 0.60f)
				COLORTEXTO = Color.WHITE;
			else
				COLORTEXTO = Color.BLACK;

			// Add each layer to the layer drawable background.
			LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { solidColorDrawable });

			// Cache the result in the simple item
			if (getSimple() != null) {
				getSimple().COLORTEXTO = COLORTEXTO;
				getSimple().COLORDRAWABLE = layerDrawable;
			}
			return layerDrawable;
		}
	}

}

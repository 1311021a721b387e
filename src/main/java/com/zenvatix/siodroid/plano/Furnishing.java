/*
 * Models one piece placed on a floor plan. All its attributes live in a ContentValues under
 * column-style keys, and its drawn Picture comes from cCommon.getPuestoById using a raw resource
 * id. The static furnishings map links each graphic code to that id: constructors read it forward
 * from stored values, and setImage reads it backward when an id is picked. The expander methods
 * place eight resize handles around the stored rectangle, offset by distance, and hit-test touches
 * against them.
 */
package com.zenvatix.siodroid.plano;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Picture;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.util.HashMap;
import java.util.Iterator;

public class Furnishing {
	/**
	 * Maps graphic codes, as stored under Codigo_Grafico, to raw SVG resource ids; a code not
	 * listed yields null here.
	 */
	public static final HashMap<String, Integer> furnishings = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;

		{
			put("MESA.01", R.raw.mesa01);
			put("MESA.02", R.raw.mesa02);
			put("MESA.03", R.raw.mesa03);
			put("MESA.04", R.raw.mesa04);
			put("MESA.05", R.raw.mesa05);
			put("MESA.06", R.raw.mesa06);
			put("MESA.07", R.raw.mesa07);
			put("MESA.08", R.raw.mesa08);
			put("MESA.09", R.raw.mesa09);
			put("MESA.99", R.raw.mesa99);
			put("BARRA.01", R.raw.barra01);
			put("BARRA.02", R.raw.barra02);
			put("BARRA.03", R.raw.barra03);
			put("PLANTA.01", R.raw.planta01);
			put("PLANTA.02", R.raw.planta02);
			put("PLANTA.03", R.raw.planta03);
			put("COLUMNA.01", R.raw.columna01);
			put("COLUMNA.02", R.raw.columna02);
			put("MOTO.01", R.raw.moto01);
			put("MOTO.02", R.raw.moto02);
		}
	};

	private ContentValues values;
	private Picture svg;
	private boolean visible;
	/**
	 * Gap in pixels between the rectangle and its handles, and also half the side of each handle's
	 * square hit area.
	 */
	public final int distance = 15;
	private Context context;

	/**
	 * Codigo_Grafico must be a key of furnishings, or getImageCode throws.
	 */
	public Furnishing(String Zona_Codigo, String Codigo, String Nombre,
			String Tipo, float xPos, float yPos, float width, float height,
			int xResize, int yResize, int NumComensales, String Agrupable,
			int Color, String Texto, int ColorTexto, String Codigo_Grafico,
			byte[] Imagen, Context context) {
		this.context = context;
		values = new ContentValues();
		values.put("Zona_Codigo", Zona_Codigo);
		values.put("Codigo", Codigo);
		values.put("Nombre", Nombre);
		values.put("Tipo", Tipo);
		values.put("XPOS", xPos);
		values.put("YPOS", yPos);
		values.put("WIDTH", width);
		values.put("HEIGHT", height);
		values.put("XRESIZE", xResize);
		values.put("YRESIZE", yResize);
		values.put("NumComensales", NumComensales);
		values.put("Agrupable", Agrupable);
		values.put("Color", Color);
		values.put("Texto", Texto);
		values.put("ColorTexto", ColorTexto);
		values.put("Codigo_Grafico", Codigo_Grafico);
		values.put("Imagen", Imagen);
		svg = cCommon.getPuestoById(getImageCode((String) values
				.get("Codigo_Grafico")), true);
		visible = true;
	}

	public Furnishing(String Codigo, int image, float xPos, float yPos,
			float width, float height, Context context) {
		this.context = context;
		values = new ContentValues();
		values.put("Codigo", Codigo);
		values.put("XPOS", xPos);
		values.put("YPOS", yPos);
		values.put("WIDTH", width);
		values.put("HEIGHT", height);
		svg = cCommon.getPuestoById(image, true);
		visible = true;
	}

	/**
	 * Keeps the caller's ContentValues object itself, so later setters write into it. It needs
	 * XPOS, YPOS, WIDTH, HEIGHT and a Codigo_Grafico listed in furnishings.
	 */
	public Furnishing(ContentValues values, boolean visible, Context context) {
		this.context = context;
		this.values = values;
		svg = cCommon.getPuestoById(
				getImageCode((String) values.get("Codigo_Grafico")), true);
		this.visible = visible;
	}

	/**
	 * Geometry only: svg stays null, so getPicture returns null, and getId also returns null.
	 */
	public Furnishing(float x, float y, float width, float height,
			Context context) {
		this.context = context;
		values = new ContentValues();
		values.put("XPOS", x);
		values.put("YPOS", y);
		values.put("WIDTH", width);
		values.put("HEIGHT", height);
		visible = true;
	}

	/**
	 * True when the point lies strictly inside the square of side 2 × distance centred on handle
	 * which. For example, XPOS 100, WIDTH 40 and which 2 put the centre x at 155, so x from 141 to
	 * 169 passes.
	 */
	public boolean isExpander(int which, int x, int y) {
		if (x > getXExpander(which) - distance
				&& x < getXExpander(which) + distance) {
			if (y > getYExpander(which) - distance
					&& y < getYExpander(which) + distance) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles run clockwise from the top-left: 0 sits at the left edge, 1 and 5 at the horizontal
	 * centre, 2 to 4 at the right edge, and 6 and above at the left edge again. A negative index
	 * falls into the which < 2 branch and acts like 1.
	 */
	public float getXExpander(int which) {
		float x = values.getAsFloat("XPOS");
		float w = values.getAsFloat("WIDTH");

		if (which == 0) {
			return x - distance;
		} else if (which < 2) {
			return x + w / 2;
		} else if (which < 5) {
			return x + w + distance;
		} else if (which == 5) {
			return x + w / 2;
		} else {
			return x - distance;
		}
	}

	/**
	 * Pairs with getXExpander: 0 to 2 sit above the top, 3 and 7 or higher at mid-height, and 4 to
	 * 6 below the bottom.
	 */
	public float getYExpander(int which) {
		float y = values.getAsFloat("YPOS");
		float h = values.getAsFloat("HEIGHT");

		if (which < 3) {
			return y - distance;
		} else if (which == 3) {
			return y + h / 2;
		} else if (which < 7) {
			return y + h + distance;
		} else {
			return y + h / 2;
		}
	}

	/**
	 * Unboxes the map lookup, so a code that is null or not in furnishings throws
	 * NullPointerException.
	 */
	public int getImageCode(String furnishing) {
		return furnishings.get(furnishing);
	}

	public String getId() {
		return (String) values.get("Codigo");
	}

	public Picture getPicture() {
		return this.svg;
	}

	public float getHeight() {
		return values.getAsFloat("HEIGHT");
	}

	public String getName() {
		return (String) values.get("Nombre");
	}

	/**
	 * Returns the live store, so edits made through it change this piece.
	 */
	public ContentValues getContentValues() {
		return this.values;
	}

	public float getWidth() {
		return values.getAsFloat("WIDTH");
	}

	public float getX() {
		return values.getAsFloat("XPOS");
	}

	public float getY() {
		return values.getAsFloat("YPOS");
	}

	public boolean getVisibility() {
		return this.visible;
	}

	public void setHeight(float height) {
		values.put("HEIGHT", height);
	}

	public void setName(String value) {
		values.put("Nombre", value);
	}

	public void setImage(int image) {

		// Ids not in furnishings are ignored and nothing changes.
		if (furnishings.containsValue(image)) {
			String Codigo_Grafico = null;
			// Reverse lookup of the first code, in HashMap iteration order, whose id equals image;
			// the == compares after unboxing the Integer.
			for (Iterator<String> it = furnishings.keySet().iterator(); it
					.hasNext();) {
				String codigo = it.next();
				if (furnishings.get(codigo) == image) {
					Codigo_Grafico = codigo;
					break;
				}
			}

			if (Codigo_Grafico != null)
				this.values.put("Codigo_Grafico", Codigo_Grafico);

			this.svg = cCommon.getPuestoById(image, true);
			values.put("Imagen", pBasics.getBytesFromDrawable(cCommon
					.getPuestoDrawableById(image, true)));
		}
	}

	public void setWidth(float width) {
		values.put("WIDTH", width);
	}

	public void setX(float x) {
		values.put("XPOS", x);
	}

	public void setY(float y) {
		values.put("YPOS", y);
	}

	/**
	 * On a parse failure the error is logged and the previous HEIGHT is kept. A null string makes
	 * parseFloat throw NullPointerException, which is not caught here.
	 */
	public void setHeight(String value) {
		try {
			values.put("HEIGHT", Float.parseFloat(value));
		} catch (NumberFormatException nfe) {
			Log.e("NumberFormatException", nfe.toString());
		}
	}

	public void setWidth(String value) {
		try {
			values.put("WIDTH", Float.parseFloat(value));
		} catch (NumberFormatException nfe) {
			Log.e("NumberFormatException", nfe.toString());
		}
	}

	public void setX(String value) {
		try {
			values.put("XPOS", Float.parseFloat(value));
		} catch (NumberFormatException nfe) {
			Log.e("NumberFormatException", nfe.toString());
		}
	}

	public void setY(String value) {
		try {
			values.put("YPOS", Float.parseFloat(value));
		} catch (NumberFormatException nfe) {
			Log.e("NumberFormatException", nfe.toString());
		}
	}

	public void setVisibility(boolean value) {
		this.visible = value;
	}

	public int getDistance() {
		return distance;
	}

}

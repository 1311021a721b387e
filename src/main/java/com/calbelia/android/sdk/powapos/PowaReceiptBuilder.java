/*
 * Composes a receipt as one bitmap 576 pixels wide from a vertical stack of text blocks and
 * images. Each add call records an item in order and grows totalHeight by that item's height.
 * getBitmap then draws the items top to bottom onto a canvas of that size. reset clears both the
 * list and the height, so a builder can be reused.
 */
package com.calbelia.android.sdk.powapos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaTextAlignment;

import java.util.ArrayList;

public class PowaReceiptBuilder {
	
	/**
	 * Static, so every builder shares this width; text wraps at it, and wider images are clipped
	 * on the right.
	 */
	protected static int totalWidth = 576;
	
	protected int totalHeight = 0;
	
	protected ArrayList<Data> dataList;
	
	protected enum Type{
		Text,
		Image
	}
	
	private class Data{
		public Type type;
		public StaticLayout textLayout;
		public Bitmap image;
	}
	
	public PowaReceiptBuilder(){
		reset();
	}
	
	public void reset(){
		dataList = new ArrayList<Data>();
		totalHeight = 0;
	}
	
	public void addImage(String base64Image){		
		byte[] decodedString = Base64.decode(base64Image, Base64.NO_WRAP);
		// The bytes must decode to an image, since the next call reads its height.
		addImage(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
	}
	
	public void addImage(Bitmap bitmap){
		Data data = new Data();
		data.type = Type.Image;
		data.image = bitmap;
		
		dataList.add(data);
		totalHeight += bitmap.getHeight();
	}
	
	public void addText(String text, PowaTextAlignment align, PowaTextProperties properties){
		TextPaint textPaint = new TextPaint();
		textPaint.setTypeface(Typeface.create(properties.typeFace, Typeface.NORMAL));
		textPaint.setTextSize(properties.textSize);
		
		// An alignment matching none of the three cases stays ALIGN_NORMAL.
		Alignment alignment = Alignment.ALIGN_NORMAL;
		if (align.equals(PowaTextAlignment.ALIGN_NORMAL))
			alignment = Alignment.ALIGN_NORMAL;
		else if (align.equals(PowaTextAlignment.ALIGN_CENTER))
			alignment = Alignment.ALIGN_CENTER;
		else if (align.equals(PowaTextAlignment.ALIGN_OPPOSITE))
			alignment = Alignment.ALIGN_OPPOSITE;
		
		addText(text, alignment, textPaint);
	}
	
	public void addText(String text, Alignment align, TextPaint textPaint){
		Data data = new Data();
		data.type = Type.Text;
		// Uses line spacing multiplier 1.0, extra spacing 1.0 and no font padding. The layout's
		// wrapped height is what gets added to totalHeight.
		data.textLayout = new StaticLayout(text, textPaint, totalWidth, align, 1.0f, 1.0f, false);		
	
		dataList.add(data);
		totalHeight += data.textLayout.getHeight();
	}
	
	public Bitmap getBitmap(){
		// At least one item must have been added, because Bitmap.createBitmap rejects a height of
		// zero.
		Bitmap blankBitmap = Bitmap.createBitmap(totalWidth, totalHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(blankBitmap);
		
		// This local shadows the field and holds only the height of the item just drawn. Example:
		// a 40-pixel text block then a 100-pixel image give a 140-pixel bitmap. The text is drawn
		// at y 0, the canvas moves down 40, and the image lands at y 40.
		int totalHeight = 0;
		
		for (Data data : dataList)
		{
			if (data.type.equals(Type.Text))
			{
				data.textLayout.draw(canvas);
				totalHeight = data.textLayout.getHeight();
			}
			else if (data.type.equals(Type.Image))
			{
				canvas.drawBitmap(data.image, 0, 0, null);
				totalHeight = data.image.getHeight();
			}
			
			canvas.translate(0, totalHeight);
		}
		
		return blankBitmap;
	}

}

/*
 * Shape drawable that paints its shape twice, first filled in one colour and then outlined in
 * another. Both paints are copied from the drawable's own paint, so they keep its flags, and the
 * paint passed to onDraw is not used.
 */
package com.zenvatix.siobase.components;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class cCustomShape extends ShapeDrawable {
	
	private final Paint fillpaint, strokepaint;
	private int strokeWidth;
	
	public cCustomShape(Shape s, int color, int strokecolor, int strokewidth) {
		super(s);
        
        strokeWidth = strokewidth;
        
        fillpaint = new Paint(this.getPaint());
        fillpaint.setColor(color);
        
        strokepaint = new Paint(fillpaint);
        strokepaint.setStyle(Paint.Style.STROKE);
        strokepaint.setStrokeWidth(strokeWidth);
        strokepaint.setColor(strokecolor);
    }
	
	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint)
	 {
	 // fill the shape, then draw the stroke inset by half its width
        shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);
        shape.draw(canvas, fillpaint);
        Matrix m =  new Matrix();
        // Maps the full clip area onto one inset by half the stroke width on each side, so the
        // stroke, which straddles the shape edge, stays inside the bounds. For example, width 4 on
        // a 100 by 50 clip outlines within 2..98 by 2..48, and odd widths lose a pixel to integer
        // division.
        m.setRectToRect( new RectF(0, 0, canvas.getClipBounds().right, canvas.getClipBounds().bottom),
        				 new RectF(strokeWidth/2, strokeWidth/2, canvas.getClipBounds().right-strokeWidth/2, canvas.getClipBounds().bottom-strokeWidth/2),
        				 Matrix.ScaleToFit.FILL);        
        canvas.concat(m);        
        shape.draw(canvas, strokepaint);
	 }
}

/*
 * Draws a red circle outline of radius 100 px, centred horizontally on the whole display and a
 * quarter of the way down it, whatever the view's own bounds.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;

public class cCustomProgressCircle extends View {
    Context context;

	public cCustomProgressCircle(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override  
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint painter = new Paint();
        // 0xFF0000 carries a zero alpha byte, so the next line sets alpha to 255 to make the
        // stroke visible.
        painter.setColor(0xFF0000);    
        painter.setAlpha(255);
        painter.setStrokeWidth(2);
        painter.setStyle(Paint.Style.STROKE);
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        
        canvas.drawCircle(width/2, height/4, 100, painter);
        invalidate();
    }

}

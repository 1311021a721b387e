// Stand-in for TextDrawable's com.amulyakhare.textdrawable.TextDrawable (not served by any registry
// here). Written from its callers (cCompanyCard, cTaskCard, cKioskProductos, ...): a Drawable that
// fills a circle or a rounded rectangle with a colour and writes a short text in its middle.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

	private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String mText;
	private final boolean mRound;
	private final float mRadius;
	private final int mFontSize;

	private TextDrawable(Builder builder, String text, int color, boolean round, float radius) {
		mText = text;
		mRound = round;
		mRadius = radius;
		mFontSize = builder.mFontSize;
		mShapePaint.setColor(color);
		mTextPaint.setColor(builder.mTextColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setFakeBoldText(builder.mBold);
		mTextPaint.setTypeface(builder.mFont);
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		if (mRound) {
			canvas.drawOval(new RectF(r), mShapePaint);
		} else {
			canvas.drawRoundRect(new RectF(r), mRadius, mRadius, mShapePaint);
		}
		if (mText == null || mText.length() == 0) return;
		// With no font size set, the text is half the height of the shape.
		mTextPaint.setTextSize(mFontSize > 0 ? mFontSize : Math.min(r.width(), r.height()) / 2f);
		float baseline = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(mText, r.exactCenterX(), baseline, mTextPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mShapePaint.setAlpha(alpha);
		mTextPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mShapePaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/** Collects the text settings (between beginConfig and endConfig) and builds the drawable. */
	public static class Builder {

		private Typeface mFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
		private int mFontSize = -1;
		private int mTextColor = Color.WHITE;
		private boolean mBold = false;

		public Builder beginConfig() {
			return this;
		}

		public Builder useFont(Typeface font) {
			mFont = font;
			return this;
		}

		/** Text size in px. */
		public Builder fontSize(int size) {
			mFontSize = size;
			return this;
		}

		public Builder textColor(int color) {
			mTextColor = color;
			return this;
		}

		public Builder bold() {
			mBold = true;
			return this;
		}

		public Builder endConfig() {
			return this;
		}

		/** A circle (an oval in a non-square area) of the colour, with the text. */
		public TextDrawable buildRound(String text, int color) {
			return new TextDrawable(this, text, color, true, 0f);
		}

		/** A rectangle with corners rounded by radius px, of the colour, with the text. */
		public TextDrawable buildRoundRect(String text, int color, int radius) {
			return new TextDrawable(this, text, color, false, radius);
		}
	}
}

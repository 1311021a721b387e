// Stand-in for AutoFitTextView's com.lb.auto_fit_textview.AutoResizeTextView (not served by any
// registry here). Written from its caller, gsEditComboBox: a TextView that shrinks its text until
// it fits its size (and its maximum number of lines); the size set with setTextSize is the largest.
package com.lb.auto_fit_textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

	private float mMaxTextSize;
	private final float mMinTextSize;
	private boolean mFitting;

	public AutoResizeTextView(Context context) {
		super(context);
		mMaxTextSize = getTextSize();
		mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
	}

	@Override
	public void setTextSize(int unit, float size) {
		mMaxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
		super.setTextSize(unit, size);
		fit();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Binary search for the largest text size between the minimum and the set size that fits. */
	private void fit() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (mFitting || mMaxTextSize <= 0 || width <= 0 || height <= 0) return;
		mFitting = true;
		float lo = Math.min(mMinTextSize, mMaxTextSize);
		float hi = mMaxTextSize;
		if (!fits(hi, width, height)) {
			while (hi - lo > 0.5f) {
				float mid = (lo + hi) / 2f;
				if (fits(mid, width, height)) lo = mid; else hi = mid;
			}
			hi = lo;
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, hi);
		mFitting = false;
	}

	private boolean fits(float size, int width, int height) {
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		CharSequence text = getText();
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		int maxLines = getMaxLines();
		if (maxLines > 0 && layout.getLineCount() > maxLines) return false;
		for (int i = 0; i < layout.getLineCount(); i++) {
			if (layout.getLineWidth(i) > width) return false;
		}
		return layout.getHeight() <= height;
	}
}

package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

public class TabView extends LinearLayout {

    /**
     * Null until init runs. It supplies the dp conversion and the maximum tab width that onMeasure
     * enforces.
     */
    private TabPageIndicator mParent;
    private int mIndex;
    private String mText;
    /**
     * Read only in the non-scrolling branch of the first init, so changing it afterwards has no
     * visible effect.
     */
    private int mTextMaxLines = 3;
    private boolean mTextScroll = false;
    private boolean mIsSelected = false;
    /**
     * Set by the first init and never cleared, so the text layout settings (line count, marquee,
     * size) are applied exactly once per view.
     */
    private boolean mAlreadyInitialized = false;
    private pEnum.ColorDominant mColorDominant = pEnum.ColorDominant.blue;

    /**
     * Like setTextScroll, this must be called before the first init, because init skips the text
     * layout block once mAlreadyInitialized is true.
     */
    public void setTextMaxLines(int mTextMaxLines) {
        this.mTextMaxLines = mTextMaxLines;
    }

    public void setTextScroll(boolean mTextScroll) {
        this.mTextScroll = mTextScroll;
    }

    /**
     * Only stored here. The new color shows up at the next init or setSioSelected, which rebuild
     * the background and text color from it.
     */
    public void setColorDominant(pEnum.ColorDominant mColorDominant) {
        this.mColorDominant = mColorDominant;
    }

    public TabView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.mColorDominant = psCommon.currentPragma.COLORDOMINANT;
    }

    /**
     * Delegates to the parent, so calling it before init dereferences a null mParent.
     */
    public int dpToPx(int dp) {
        return mParent.dpToPx(dp);
    }

    /**
     * Safe to call repeatedly: setSioSelected calls it with the stored parent, text and index each
     * time the selection changes. Every call rebuilds the background, typeface, color and click
     * listener.
     */
    public void init(final TabPageIndicator parent, String text, int index) {
        mParent = parent;
        mIndex = index;
        mText = text;

        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_cashr_market:
                switch (mColorDominant) {
                    case blue:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_blue_fpos_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_blue_fpos);
                        break;
                    case green:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_green_fpos_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_green_fpos);
                        break;
                    case orange:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_orange_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_orange);
                        break;
                    case red:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_red_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_red);
                        break;
                }
                break;

            case factorypos_market:
                switch (mColorDominant) {
                    case blue:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_blue_fpos_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_blue_fpos);
                        break;
                    case green:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_green_fpos_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_green_fpos);
                        break;
                    case orange:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_orange_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_orange);
                        break;
                    case red:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_red_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_red);
                        break;
                }
                break;

            // The background is left untouched if the color matches none of these cases.
            default:
                switch (mColorDominant) {
                    case red:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_red_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_red);
                        break;
                    case blue:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_blue_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_blue);
                        break;
                    case green:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_green_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_green);
                        break;
                    case orange:
                        if (mIsSelected)
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_orange_selected);
                        else
                            setBackgroundResource(R.drawable.vpi__tab_indicator_v2_orange);
                        break;
                }
        }

        // The tab's layout must contain a TextView with this id, otherwise the calls below fail on
        // null.
        TextView textView = (TextView) findViewById(android.R.id.text1);

        if (!mAlreadyInitialized) {
            if (mTextScroll) {
                textView.setMaxLines(1);
                textView.setSingleLine(true);
                textView.setLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setMarqueeRepeatLimit(-1);
                textView.setHorizontallyScrolling(true);
                // Android animates a marquee only while the TextView is selected, and a repeat
                // limit of -1 makes the scroll loop forever.
                textView.setSelected(true);
            } else {
                textView.setMaxLines(mTextMaxLines);
                textView.setSingleLine(false);
            }

            // Text is 14sp on devices pBasics reports as larger than six inches and 11sp
            // otherwise, set once like the line settings above.
            if (pBasics.isPlus6Inch())
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            else
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

            mAlreadyInitialized = true;
        }

        // Red has its own pair of selected and unselected colors, and every other color shares the
        // default pair. Selection also switches the typeface to the bold one from psCommon.
        switch (mColorDominant) {
            case red:
                if (mIsSelected) {
                    textView.setTypeface(psCommon.tf_Bold);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_red_selected));
                } else {
                    textView.setTypeface(psCommon.tf_Normal);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_red_no_selected));
                }
                break;

            default:
                if (mIsSelected) {
                    textView.setTypeface(psCommon.tf_Bold);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_selected));
                } else {
                    textView.setTypeface(psCommon.tf_Normal);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_no_selected));
                }
        }

        textView.setClickable(true);
        // The TextView would otherwise consume the tap, so this forwards it to performClick on the
        // TabView itself, firing whatever click listener is set on the tab. A new listener
        // replaces the old one on each init.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parentView = (View) v.getParent();

                performClick();
            }
        });

        // The text is set only when the TextView's current text fails pBasics.isNotNullAndEmpty.
        // Text already shown is therefore kept when init runs again with another string.
        if (!pBasics.isNotNullAndEmpty(textView.getText().toString()))
            textView.setText(text);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Re-measure if we went beyond our maximum size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A width cap of zero or less disables the limit. For example, with a cap of 200px and a
        // first measure of 260px, the tab is measured again with exactly 200px and the original
        // height spec.
        if (mParent.mMaxTabWidth > 0 && getMeasuredWidth() > mParent.mMaxTabWidth)
            super.onMeasure(MeasureSpec.makeMeasureSpec(mParent.mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Requires a prior init, since it reuses the stored parent, text and index.
     */
    public void setSioSelected(boolean selected) {
        mIsSelected = selected;
        init(mParent, mText, mIndex);
    }
}

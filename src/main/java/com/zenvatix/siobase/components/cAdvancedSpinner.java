package com.zenvatix.siobase.components;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that reports when its popup opens and closes. The close is inferred: the popup takes
 * window focus, so focus coming back after an open counts as the close.
 */
public class cAdvancedSpinner extends Spinner {
    private OnSpinnerEventsListener mListener;        // Events listener
    private boolean mOpenInitiated = false;            // spinner has been "open()" called

    public cAdvancedSpinner(Context context) {
        super(context);
    }

    public cAdvancedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public cAdvancedSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public cAdvancedSpinner(Context context, int mode) {
        super(context, mode);
    }

    public cAdvancedSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    public cAdvancedSpinner(Context context, AttributeSet attrs, int defStyle, int defStyleRes, int mode) {
        super(context, attrs, defStyle, defStyleRes, mode);
    }

    public cAdvancedSpinner(Context context, AttributeSet attrs, int defStyle, int defStyleRes, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyle, defStyleRes, mode, popupTheme);
    }

    @Override
    public boolean performClick() {
        // register that the open has been called
        mOpenInitiated = true;

        // The listener hears about the open before super shows the popup.
        if (mListener != null) {
            mListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }

    /**
     * Resets the open flag and notifies the listener even if no open was recorded, so it can also
     * be called directly to force the closed state.
     */
    public void performClosedEvent() {
        // return to default state with "closed" notification
        mOpenInitiated = false;
        if (mListener != null) {
            mListener.onSpinnerClosed(this);
        }
    }

    public boolean hasBeenOpened() {
        // open popup in progress!
        return mOpenInitiated;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Focus changes without a prior performClick are ignored, so ordinary focus returns fire
        // no close.
        if (hasBeenOpened() && hasWindowFocus) {
            // close popup event!
            performClosedEvent();
        }
    }

    /**
     * Events listener used to distinguish between a single "open" event
     * and a forced "close" event!
     */
    public interface OnSpinnerEventsListener {

        /**
         * Callback triggered when the spinner was opened.
         * @param spinner The spinner that has been opened.
         */
        void onSpinnerOpened(Spinner spinner);

        /**
         * Callback triggered when the spinner was closed.
         * @param spinner The Spinner that has been closed.
         */
        void onSpinnerClosed(Spinner spinner);

    }
}

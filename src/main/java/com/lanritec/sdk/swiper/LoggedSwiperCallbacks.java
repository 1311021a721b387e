/*
 * Logs each callback it overrides as one line through iM3Logger and does nothing else, so it can
 * be passed wherever a SwiperCallbacks is needed to trace the order of device events. It keeps no
 * state, and each method only builds a message from its arguments. The two callbacks that carry
 * card data, the swipe result and the online-processing request, both go through logCardSwipeData,
 * which writes presence markers instead of raw track data. The PIN callback masks the encrypted
 * PIN the same way. Most events are logged at info level, errors at warning and the ready-for-card
 * event at debug.
 */
package com.lanritec.sdk.swiper;

import com.lanritec.sdk.swiper.enums.DisplayText;
import com.lanritec.sdk.swiper.enums.SwiperError;
import com.lanritec.sdk.swiper.enums.TransactionResult;
import com.lanritec.sdk.utils.iM3Logger;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A logged implementation of the SwiperCallbacks interface. Useful for debugging.
 */
public class LoggedSwiperCallbacks implements SwiperCallbacks {

    /** A simple name of the SwiperCallbacks class for use in logging. */
    protected static final String TAG = SwiperCallbacks.class.getSimpleName();

    /** {@inheritDoc} */
    @Override
    public void onDeviceConnected() {
        iM3Logger.i(TAG, "Swiper device plugged in.");
    }

    /** {@inheritDoc} */
    @Override
    public void onDeviceHere(boolean isHere) {
        iM3Logger.i(TAG, "Swiper here: " + isHere);
    }

    /** {@inheritDoc} */
    @Override
    public void onNoDeviceFound() {
        iM3Logger.i(TAG, "No swiper device found.");
    }

    /** {@inheritDoc} */
    @Override
    public void onCardDetected() {
        iM3Logger.i(TAG, "Swipe detected.");
    }

    /** {@inheritDoc} */
    @Override
    public void onSwipeDetected(ICardSwipeData swipeResults) {
        iM3Logger.i(TAG, "Swiper decode completed.");
        // Delegating here gives swipe data the same masked format as online-processing data; a
        // null swipeResults throws NullPointerException inside logCardSwipeData.
        logCardSwipeData(swipeResults);
    }

    /** {@inheritDoc} */
    @Override
    public void onError(SwiperError error) {
        // This is the only callback logged at warning level; because error is joined by string
        // concatenation, a null error prints as "null".
        iM3Logger.w(TAG, "Swiper error: " + error);
    }

    /** {@inheritDoc} */
    @Override
    public void onReadyForCard() {
        // Logged at debug level, unlike the info-level device events around it.
        iM3Logger.d(TAG, "onReadyForCard");
    }

    /** {@inheritDoc} */
    @Override
    public void onDeviceDisconnected() {
        iM3Logger.i(TAG, "Swiper device unplugged.");
    }

    /** {@inheritDoc} */
    @Override
    public void onRequestSetAmount() {
        iM3Logger.i(TAG, "Swiper is requesting the transaction amount.");
    }

    /** {@inheritDoc} */
    @Override
    public void onRequestOnlineProcessing(ICardSwipeData cardSwipeData) {
        iM3Logger.i(TAG, "Swiper is requesting online processing of the card data.");
        // Uses the same dump as onSwipeDetected, so both card-data paths log the same fields.
        logCardSwipeData(cardSwipeData);
    }

    /** {@inheritDoc} */
    @Override
    public void onRequestDisplayText(DisplayText displayText) {
        // displayText is dereferenced for its suggested text, so a null argument throws before
        // anything is logged.
        iM3Logger.i(TAG, "Swiper is requesting text be displayed: "
                + displayText.getSuggestedText());
    }

    /** {@inheritDoc} */
    @Override
    public void onRequestApplicationSelection(ArrayList<String> applicationNames) {
        // Only the request itself is logged; the application names in the list are not written
        // out.
        iM3Logger.i(TAG, "Swiper is requesting application selection.");
    }

    /** {@inheritDoc} */
    @Override
    public void onRequestPinEntry() {
        iM3Logger.i(TAG, "Swiper is requesting PIN entry.");
    }

    /** {@inheritDoc} */
    @Override
    public void onPinEncrypted(String encryptedPin, String pinKsn) {
        // The encrypted PIN appears as <redacted> when present and as null when absent, while the
        // KSN is written as received.
        iM3Logger.i(TAG, "Swiper has finished PIN encryption. pin: "
                + (encryptedPin != null ? "<redacted>" : null) + ", pinKsn: " + pinKsn);
    }

    /** {@inheritDoc} */
    @Override
    public void onRequestVerifyId(String last4Ssn) {
        iM3Logger.i(TAG, "Swiper is requesting ID verification: " + last4Ssn);
    }

    /** {@inheritDoc} */
    @Override
    public void onRequestFinalConfirmation(BigDecimal amount) {
        // amount.toString() keeps the BigDecimal's scale, so 12.50 is logged as 12.50; a null
        // amount throws NullPointerException before logging.
        iM3Logger.i(TAG, "Swiper is requesting final amount confirmation: "
                + amount.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void onReturnEmvTransactionResult(TransactionResult result, String tlv) {
        iM3Logger.i(TAG, "Swiper is returning the EMV transaction result: "
                + result + " tlv: " + tlv);
    }

    /**
     * Logs important card swipe data.
     * @param cardSwipeData The card swipe data to be logged.
     */
    private void logCardSwipeData(ICardSwipeData cardSwipeData) {
        // Raw track data is never written to the log, only whether it is present.
        iM3Logger.i(TAG,
                "CardSwipeData{" +
                        "mMaskedPan='" + cardSwipeData.getMaskedPan() + '\'' +
                        ", mCardholderName='" + cardSwipeData.getCardholderName() + '\'' +
                        ", mExpirationYear='" + cardSwipeData.getExpirationYear() + '\'' +
                        ", mExpirationMonth='" + cardSwipeData.getExpirationMonth() + '\'' +
                        ", mTrack1='" + (cardSwipeData.getTrack1() != null ? "<redacted>" : null) + '\'' +
                        ", mTrack2='" + (cardSwipeData.getTrack2() != null ? "<redacted>" : null) + '\'' +
                        ", mKsn='" + cardSwipeData.getKsn() + '\'' +
                        ", mDeviceSerialNumber='" + cardSwipeData.getDeviceSerialNumber() + '\'' +
                        "}");
    }

}

package com.lanritec.sdk.swiper;

import com.lanritec.sdk.swiper.enums.EmvElement;

import java.util.Arrays;

/**
 * A representation of EMV tag.
 */
public class EmvTag {

    /** A simple name of the EmvTag class for use in logging. */
    public static final String TAG = EmvTag.class.getSimpleName();

    /** The EMV tag. */
    private EmvElement mTag;
    /** The EMV tag length. */
    private int mLength;
    /** The EMV tag value. */
    private byte[] mValue;

    /**
     * Returns the values for the EMV tag.
     * @return The values for the EMV tag.
     */
    public EmvElement getEmvTagEnum() {
        return mTag;
    }

    /**
     * Sets the values for the EMV tag.
     * @param tag The values for the EMV tag.
     */
    public void setEmvTagEnum(EmvElement tag) {
        mTag = tag;
    }

    /**
     * Returns the length of the EMV tag.
     * @return The length of the EMV tag.
     */
    public int getLength() {
        return mLength;
    }

    /**
     * Sets the length of the EMV tag.
     * @param _Length The length of the EMV tag.
     */
    public void setLength(int _Length) {
        // The stored length is kept apart from mValue. Setting one does not update the other.
        mLength = _Length;
    }

    /**
     * Returns the value for the EMV tag.
     * @return The value for the EMV tag.
     */
    public byte[] getValue() {
        return mValue;
    }

    /**
     * Sets the value for the EMV tag.
     * @param _Value The value for the EMV tag.
     */
    public void setValue(byte[] _Value) {
        mValue = _Value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EmvTag)) return false;
        // Two tags are equal when their element byte codes match, and length and value are
        // ignored. Both elements must be set, since toByteCode is called on each without a null
        // check.
        return Arrays.equals(mTag.toByteCode(), ((EmvTag)o).getEmvTagEnum().toByteCode());
    }

}

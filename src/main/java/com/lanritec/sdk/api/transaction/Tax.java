package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * A representation of a tax.
 */
public class Tax extends BaseRequestComponent implements Parcelable {

    /**
     * Amount and rate start at zero rather than null, so their getters return zero on a new Tax.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount = BigDecimal.ZERO;

    @SerializedName("Rate")
    private BigDecimal mRate = BigDecimal.ZERO;

    @SerializedName("ItemizedTaxes")
    private List<ItemizedTax> mItemizedTaxes;

    /**
     * Returns the tax amount.
     * @return The tax amount.
     */
    public BigDecimal getAmount() {
        return mAmount;
    }

    /**
     * Sets the tax amount.
     * @param amount The tax amount.
     */
    public void setAmount(BigDecimal amount) {
        this.mAmount = amount;
    }

    /**
     * Returns the tax rate.
     * @return The tax rate.
     */
    public BigDecimal getRate() {
        return mRate;
    }

    /**
     * Sets the tax rate.
     * @param rate The tax rate.
     */
    public void setRate(BigDecimal rate) {
        this.mRate = rate;
    }

    /**
     * Returns a list of itemized taxes.
     * @return A list of itemized taxes.
     */
    public List<ItemizedTax> getItemizedTaxes() {
        return mItemizedTaxes;
    }

    /**
     * Sets a list of itemized taxes.
     * @param itemizedTaxes A list of itemized taxes.
     */
    public void setItemizedTaxes(List<ItemizedTax> itemizedTaxes) {
        this.mItemizedTaxes = itemizedTaxes;
    }

    public Tax() { }

    /**
     * Reads fields in the exact order writeToParcel writes them: amount, rate, then itemized
     * taxes. Changing one side without the other corrupts the parcel.
     */
    protected Tax(Parcel in) {
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mRate = iM3ParcelHelper.readBigDecimal(in);
        // A null list written by writeTypedList comes back as null here.
        mItemizedTaxes = in.createTypedArrayList(ItemizedTax.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mRate);
        dest.writeTypedList(mItemizedTaxes);
    }

    /**
     * Required by Parcelable. Android looks up this static field by name to rebuild Tax instances.
     */
    public static final Parcelable.Creator<Tax> CREATOR = new Parcelable.Creator<Tax>() {
        public Tax createFromParcel(Parcel source) {
            return new Tax(source);
        }

        public Tax[] newArray(int size) {
            return new Tax[size];
        }
    };
}

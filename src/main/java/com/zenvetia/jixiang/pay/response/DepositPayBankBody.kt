/*
 * Makes one payment method's settings an immutable value that Android components can pass through
 * a Parcel. writeToParcel writes the six fields in declaration order, and the nested creator reads
 * them back in that same order.
 */
package com.zenvetia.jixiang.pay.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class DepositPayBankBody(val defaultCheckFlag: Number,
                              val payLevel: Number,
                              val payMaxLimitAmount: Double,
                              val payMethodCode: String,
                              val payMethodName: String,
                              val paymethodLogoUrl: String): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel has no writer for Number, so the Number fields go through writeSerializable.
     * Reordering or adding a write here needs the same change in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(defaultCheckFlag)
        out.writeSerializable(payLevel)
        out.writeDouble(payMaxLimitAmount)
        out.writeString(payMethodCode)
        out.writeString(payMethodName)
        out.writeString(paymethodLogoUrl)
    }

    class DepositPayBankBodyCreator: Parcelable.Creator<DepositPayBankBody> {
        /**
         * The !! calls throw if a string was written as null. The non-null String properties rule
         * that out for parcels this class writes.
         */
        override fun createFromParcel(parcel: Parcel): DepositPayBankBody {
            return DepositPayBankBody(
                parcel.readSerializable() as Number,
                parcel.readSerializable() as Number,
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DepositPayBankBody?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DepositPayBankBody> = DepositPayBankBodyCreator()
    }

}

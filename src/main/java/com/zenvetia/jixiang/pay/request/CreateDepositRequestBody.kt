/*
 * Deposit payload that implements Parcelable by hand so it can be passed inside an Intent or
 * Bundle. writeToParcel and CREATOR.createFromParcel must handle the twelve properties in exactly
 * the same order and with matching types. A Parcel stores no field names, so a mismatch silently
 * shifts every later value.
 */
package com.zenvetia.jixiang.pay.request

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CreateDepositRequestBody(
    var brandCode: String,
    val classId: Long,
    var companyCode: String,
    var currency: String,
    val depositAmount: Double,
    var depositNo: String,
    var isSaas: Boolean,
    val lessonId: Long,
    var liveGoodsItem: String,
    val liveId: String,
    val livePlatform: Number,
    val pushType: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(brandCode)
        out.writeLong(classId)
        out.writeString(companyCode)
        out.writeString(currency)
        out.writeDouble(depositAmount)
        out.writeString(depositNo)
        // The Boolean is stored as the Int 1 or 0; on reading, any non-zero value becomes true.
        out.writeInt(if (isSaas) 1 else 0)
        out.writeLong(lessonId)
        out.writeString(liveGoodsItem)
        out.writeString(liveId)
        // livePlatform is typed only as Number, so it is written as a Serializable to keep its
        // concrete type, such as Int or Long, and is cast back on read.
        out.writeSerializable(livePlatform)
        out.writeString(pushType)
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<CreateDepositRequestBody> {
        override fun createFromParcel(parcel: Parcel): CreateDepositRequestBody {
            // Each string read uses !!, so a null string in the parcel throws NullPointerException
            // instead of producing a body.
            return CreateDepositRequestBody(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as Number,
                parcel.readString()!!
            )
        }

        /**
         * Used when arrays of this type are read from a parcel; every slot starts as null.
         */
        override fun newArray(size: Int): Array<CreateDepositRequestBody?> {
            return arrayOfNulls(size)
        }
    }
}

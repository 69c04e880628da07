/*
 * Holds the data for an order-creation request and lets Android pass it between components as a
 * Parcelable. writeToParcel writes every field in constructor order, and CREATOR.createFromParcel
 * reads them back in that same order, so both lists must change together. @Keep stops code
 * shrinking from removing or renaming the class and its fields.
 */
package com.zenvetia.jixiang.pay.request

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CreateOrderRequestBody(
    val classId: Long,
    val couponValue: String,
    val itemName: String,
    val itemNo: String,
    val lessonId: String,
    val liveId: String,
    val livePlatform: Number,
    val num: Double,
    val depositAmount: Double,
    val couponAmount: Double,
    val price: String,
    val couponNumber: String,
    val propertyGroupIds: List<String>,
    val provinceId: String,
    var isSaas: Boolean,
    val pushType: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(classId)
        parcel.writeString(couponValue)
        parcel.writeString(itemName)
        parcel.writeString(itemNo)
        parcel.writeString(lessonId)
        parcel.writeString(liveId)
        // Parcel has no writer for Number, so it is written as a Serializable and cast back to
        // Number on read.
        parcel.writeSerializable(livePlatform)
        parcel.writeDouble(num)
        parcel.writeDouble(depositAmount)
        parcel.writeDouble(couponAmount)
        parcel.writeString(price)
        parcel.writeString(couponNumber)
        parcel.writeStringList(propertyGroupIds)
        parcel.writeString(provinceId)
        // Stored as an Int: 1 for true and 0 for false. On read, any nonzero value becomes true.
        parcel.writeInt(if (isSaas) 1 else 0)
        parcel.writeString(pushType)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CreateOrderRequestBody> {
        /**
         * Each read must match the write at the same position. For example, swapping the itemName
         * and itemNo writes would silently swap their values. The !! operators throw
         * NullPointerException if a string or the list was written as null.
         */
        override fun createFromParcel(parcel: Parcel): CreateOrderRequestBody = CreateOrderRequestBody(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readSerializable() as Number,
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createStringArrayList()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<CreateOrderRequestBody?> = arrayOfNulls(size)
    }
}

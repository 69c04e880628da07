/*
 * Holds a user's profile and membership fields and copies them into an Android Parcel by hand.
 * writeToParcel writes the seven fields in declaration order, and ParcelCreator reads them back in
 * that same order, so both must change together. The Parcelable mechanism finds the creator
 * through CREATOR.
 */
package com.zenvetia.jixiang.user.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class UserInfoResponseBody(
    var avatarUrl: String?,
    var nickName: String?,
    val memberLevel: String?,
    val memberExpirationTime: String?,
    val isMember: Boolean,
    val tenantId: Long,
    val mobile: String?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(avatarUrl)
        out.writeString(nickName)
        out.writeString(memberLevel)
        out.writeString(memberExpirationTime)
        // The Boolean is sent as an int, 1 or 0, and the reader treats any non-zero value as true.
        if (isMember) { out.writeInt(1) }else{ out.writeInt(0) }
        out.writeLong(tenantId)
        out.writeString(mobile)
    }

    class ParcelCreator:Parcelable.Creator<UserInfoResponseBody> {
        override fun createFromParcel(parcel: Parcel): UserInfoResponseBody {
            parcel.apply {
                return UserInfoResponseBody(readString(),
                                            readString(),
                                            readString(),
                                    readString(),
                                    readInt() != 0,
                                    readLong(), readString())
            }
        }

        override fun newArray(size: Int): Array<UserInfoResponseBody?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR:Parcelable.Creator<UserInfoResponseBody> = ParcelCreator()
    }
}

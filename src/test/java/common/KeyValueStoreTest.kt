/*
 * Writes a parcelable and a boolean through KeyValueStore, then reads them back both through a
 * fresh SharedPreferences handle on the key_value_store file and through the store's own decode
 * methods.
 */
package common

import android.content.Context
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KeyValueStoreTest {
    @Test
    fun keepsValuesAndAParcelableAcrossANewInstance() {
        val user = UserInfoResponseBody("a.png", "小明", "VIP", "2027-01-01", true, 7L, "13800000000")
        KeyValueStore.store().encode("user_info", user)
        KeyValueStore.store().encode("skuFlag", true)

        // A new preferences instance reads what was written to disk.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("key_value_store", Context.MODE_PRIVATE)
        assertEquals(true, prefs.getBoolean("skuFlag", false))
        // The decoded user info must compare equal to the one encoded.
        assertEquals(user, KeyValueStore.store().decodeParcelable("user_info", UserInfoResponseBody::class.java))
        assertEquals(true, KeyValueStore.store().decodeBool("skuFlag"))
    }
}

/*
 * Checks the JSON that SlogData builds for one event: its fixed fields, the sid set after
 * construction, a random five-digit r, an empty uidentity, and the event's params under ps.
 */
package com.zenvetia.jixiang.utils.slog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlogDataTest {
    @Test
    fun jsonCarriesTheFixedFieldsTheEventAndItsParams() {
        val data = SlogData("course_click").putParam("courseId", 42)
        data.sid = "20001"
        val json = data.toJson()
        // Added after toJson(); the assertions below show it still appears in the JSON.
        data.putParam("late", "yes")

        assertEquals(true, json.getBoolean("use_server_time"))
        assertEquals(200, json.getInt("ct"))
        assertEquals("android", json.getString("lib"))
        assertEquals("v1.0", json.getString("lib_ver"))
        assertEquals(100, json.getInt("stype"))
        // A sid set on the object after construction reaches the JSON.
        assertEquals("20001", json.getString("sid"))
        assertEquals("及象APP", json.getString("project"))
        assertEquals("course_click", json.getString("eid"))
        // r must be a string, not a number, of exactly five digits.
        assertTrue(json.get("r") is String && json.getString("r").matches(Regex("\\d{5}")))
        assertEquals(0, json.getJSONObject("uidentity").length())
        // ps is the same object: params put later show in the JSON already built.
        assertEquals(42, json.getJSONObject("ps").getInt("courseId"))
        assertEquals("yes", json.getJSONObject("ps").getString("late"))
    }
}

/*
 * Builds one log event: putParam calls can be chained to fill ps, and toJson wraps eid, sid,
 * uidentity and ps in fixed library and project fields.
 */
package com.zenvetia.jixiang.utils.slog

import java.util.Random
import org.json.JSONObject

data class SlogData(
    // 操作 id
    var eid: String
) {
    // 业务 id
    var sid: String = "10162"

    /**
     * Both objects are created on first use and then reused by every toJson call.
     */
    val uidentity by lazy { JSONObject() }
    val ps by lazy { JSONObject() }

    fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("use_server_time", true)
        json.put("ct", 200)
        json.put("lib", "android")
        json.put("lib_ver", "v1.0")
        json.put("stype", 100)
        json.put("sid", sid)
        json.put("project", "及象APP")
        // The digits are drawn again on each toJson call, so two calls give different r values.
        json.put("r", randomDigits(5))

        json.put("uidentity", uidentity)
        json.put("eid", eid)
        json.put("ps", ps)

        return json
    }

    fun putParam(key:String,value: Any): SlogData {
        ps.put(key,value)
        return this
    }

    /**
     * Appends length independent digits from 0 to 9, keeping leading zeros; a length of 0 or less
     * returns an empty string.
     */
    fun randomDigits(length: Int): String {
        val builder = StringBuilder()
        val random = Random()
        for (i in 1..length) {
            builder.append(random.nextInt(10))
        }
        return builder.toString()
    }

    companion object
}

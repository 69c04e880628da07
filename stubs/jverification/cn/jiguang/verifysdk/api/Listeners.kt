// Stand-in for the JVerification SDK's callback types (see JVerificationInterface.kt).
package cn.jiguang.verifysdk.api

import android.content.Context
import android.view.View
import org.json.JSONObject

fun interface PreLoginListener {
    fun onResult(code: Int, message: String?, json: JSONObject?)
}

fun interface VerifyListener {
    fun onResult(code: Int, content: String?, operator: String?, json: JSONObject?)
}

fun interface JVerifyUIClickCallback {
    fun onClicked(context: Context?, view: View?)
}

abstract class AuthPageEventListener {
    abstract fun onEvent(code: Int, message: String?)
}

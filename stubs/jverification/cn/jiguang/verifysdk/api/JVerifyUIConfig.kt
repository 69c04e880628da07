// Stand-in for the JVerification SDK's authorization page settings (see JVerificationInterface.kt):
// the builder keeps what it is given.
package cn.jiguang.verifysdk.api

import android.view.View
import android.widget.Toast

class JVerifyUIConfig private constructor(val settings: Map<String, Any?>, val customViews: List<View>) {
    val logBtnOffsetY: Int get() = settings["logBtnOffsetY"] as Int? ?: 0

    class Builder {
        private val settings = HashMap<String, Any?>()
        private val customViews = ArrayList<View>()

        private fun set(name: String, vararg value: Any?) = apply { settings[name] = if (value.size == 1) value[0] else value.toList() }

        fun setStatusBarHidden(hidden: Boolean) = set("statusBarHidden", hidden)
        fun setNavTransparent(transparent: Boolean) = set("navTransparent", transparent)
        fun setNavHidden(hidden: Boolean) = set("navHidden", hidden)
        fun setLogoHeight(height: Int) = set("logoHeight", height)
        fun setLogoWidth(width: Int) = set("logoWidth", width)
        fun setLogoImgPath(path: String) = set("logoImgPath", path)
        fun setNumberColor(color: Int) = set("numberColor", color)
        fun setNumberSize(size: Int) = set("numberSize", size)
        fun setNumberTextBold(bold: Boolean) = set("numberTextBold", bold)
        fun setLogBtnText(text: String) = set("logBtnText", text)
        fun setLogBtnTextColor(color: Int) = set("logBtnTextColor", color)
        fun setLogBtnHeight(height: Int) = set("logBtnHeight", height)
        fun setLogBtnWidth(width: Int) = set("logBtnWidth", width)
        fun setLogBtnTextBold(bold: Boolean) = set("logBtnTextBold", bold)
        fun setLogBtnImgPath(path: String) = set("logBtnImgPath", path)
        fun setLogBtnTextSize(size: Int) = set("logBtnTextSize", size)
        fun setAppPrivacyOne(name: String, url: String) = set("appPrivacyOne", name, url)
        fun setAppPrivacyTwo(name: String, url: String) = set("appPrivacyTwo", name, url)
        fun setAppPrivacyColor(baseColor: Int, linkColor: Int) = set("appPrivacyColor", baseColor, linkColor)
        fun enablePrivacyCheckDialog(enable: Boolean) = set("privacyCheckDialog", enable)
        fun enableHintToast(enable: Boolean, toast: Toast) = set("hintToast", enable, toast)
        fun setPrivacyMarginB(margin: Int) = set("privacyMarginB", margin)
        fun setCheckedImgPath(path: String) = set("checkedImgPath", path)
        fun setUncheckedImgPath(path: String) = set("uncheckedImgPath", path)
        fun setPrivacyTextCenterGravity(center: Boolean) = set("privacyTextCenterGravity", center)
        fun setPrivacyTextSize(size: Int) = set("privacyTextSize", size)
        fun setPrivacyWithBookTitleMark(mark: Boolean) = set("privacyWithBookTitleMark", mark)

        /**
         * finishFlag is ignored here. In the SDK it makes a click on the custom view close the
         * authorization page, which this stub never shows.
         */
        fun addCustomView(view: View, finishFlag: Boolean, callback: JVerifyUIClickCallback) = apply {
            customViews.add(view)
            view.setOnClickListener { callback.onClicked(view.context, view) }
        }

        fun build() = JVerifyUIConfig(HashMap(settings), ArrayList(customViews))
    }
}

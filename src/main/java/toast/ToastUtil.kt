package toast

import android.widget.Toast
import common.AppContextProvider

/** Short toasts on the application context. */
object ToastUtil {
    fun show(msg: CharSequence?) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(AppContextProvider.context, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(msg: String?) = show(msg)

    fun showTip(msg: String) = show(msg)

    fun showWarning(msg: String) = show(msg)

    fun showError(msg: String) = show(msg)

    fun showErrorToast(msg: String) = show(msg)
}

package toast

import android.widget.Toast
import common.AppContextProvider

/** Short toasts on the application context. */
object ToastUtil {
    fun show(msg: CharSequence?) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(AppContextProvider.context, msg, Toast.LENGTH_SHORT).show()
    }
}

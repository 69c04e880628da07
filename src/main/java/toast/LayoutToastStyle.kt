package toast

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dravanix.zbsh.R
import com.hjq.toast.config.IToastStyle

/** A toast drawn from its own layout, which carries its own text. */
class LayoutToastStyle : IToastStyle<View> {
    override fun createView(context: Context): View =
        LayoutInflater.from(context).inflate(R.layout.toast_download_started, null)
}

package dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.dravanix.zbsh.R

/** A small loading dialog with a spinner and a line of text. */
class LoadingOverlay(context: Context) : Dialog(context) {
    private val textView: TextView

    init {
        setContentView(R.layout.dialog_loading)
        textView = findViewById(R.id.tv_loading_text)
        setCanceledOnTouchOutside(false)
    }

    fun setLoadingText(text: String) {
        textView.text = text
    }
}

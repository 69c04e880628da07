/*
 * Fills a two-button dialog through setContent, or turns it into a one-button message through
 * showConfirm. messageView hands out the message TextView so callers can change it.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dravanix.zbsh.R

/**
 * The app's confirm dialog: a title, a message, a confirm and a cancel button. Either button
 * tells the listener, then closes the dialog.
 */
class PrivacyDialog(context: Context) : Dialog(context) {
    interface PrivacyDialogListener {
        fun onConfirm()
        fun onCancel()
    }

    private var listener: PrivacyDialogListener? = null
    private var confirmAction: (() -> Unit)? = null
    private val titleView: TextView
    private val contentView: TextView
    private val confirmView: TextView
    private val cancelView: TextView

    init {
        setContentView(R.layout.dialog_privacy)
        titleView = findViewById(R.id.tv_dialog_title)
        contentView = findViewById(R.id.tv_dialog_content)
        confirmView = findViewById(R.id.tv_dialog_confirm)
        cancelView = findViewById(R.id.tv_dialog_cancel)
        confirmView.setOnClickListener {
            // Once showConfirm has set an action, that action replaces the listener's onConfirm:
            // invoke returns Unit, so the elvis calls onConfirm only when no action is set.
            confirmAction?.invoke() ?: listener?.onConfirm()
            dismiss()
        }
        cancelView.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
    }

    fun setContent(title: String, content: String, confirm: String, cancel: String) {
        titleView.text = title
        // An empty title hides the title row, which showConfirm relies on.
        titleView.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        contentView.text = content
        confirmView.text = confirm
        cancelView.text = cancel
    }

    fun messageView(): TextView? = contentView

    fun setListener(listener: PrivacyDialogListener) {
        this.listener = listener
    }

    /** A message with one button, which runs [onConfirm]. */
    fun showConfirm(message: String, button: String, onConfirm: () -> Unit) {
        // Nothing here shows the cancel button again or clears the action, so a later setContent
        // call still leaves the dialog with one button.
        setContent("", message, button, "")
        cancelView.visibility = View.GONE
        confirmAction = onConfirm
    }
}

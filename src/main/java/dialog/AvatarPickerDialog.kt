/*
 * Offers three choices and reports a storage or camera pick through the listener given to
 * setOnSelectListener; cancel only closes the dialog.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.dravanix.zbsh.R

/** Asks where a new avatar comes from: the stored pictures or the camera. */
class AvatarPickerDialog(context: Context) : Dialog(context) {
    interface OnSelectListener {
        fun onStorageSelected()
        fun onCameraSelected()
    }

    private var listener: OnSelectListener? = null

    init {
        setContentView(R.layout.dialog_avatar_picker)
        findViewById<View>(R.id.tv_avatar_storage).setOnClickListener {
            // The dialog closes first and then reports the choice; with no listener set, a choice
            // just closes it.
            dismiss()
            listener?.onStorageSelected()
        }
        findViewById<View>(R.id.tv_avatar_camera).setOnClickListener {
            dismiss()
            listener?.onCameraSelected()
        }
        findViewById<View>(R.id.tv_avatar_cancel).setOnClickListener { dismiss() }
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }
}

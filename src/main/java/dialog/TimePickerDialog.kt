/*
 * Lets the user pick only dates up to today, since the picker's maximum is set to the current time
 * when the dialog is built.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.widget.DatePicker
import android.widget.TextView
import com.dravanix.zbsh.R

/** A date picker under a title; confirming hands the date on with the month as 1–12. */
class TimePickerDialog(context: Context, title: String, private val listener: OnTimeSetListener) : Dialog(context) {
    interface OnTimeSetListener {
        fun onTimeSet(year: Int, month: Int, day: Int)
    }

    init {
        setContentView(R.layout.dialog_time_picker)
        findViewById<TextView>(R.id.tv_picker_title).text = title
        val picker = findViewById<DatePicker>(R.id.date_picker)
        picker.maxDate = System.currentTimeMillis()
        findViewById<TextView>(R.id.tv_picker_confirm).setOnClickListener {
            // DatePicker counts months from 0, so January goes to the listener as 1; the dialog
            // then closes.
            listener.onTimeSet(picker.year, picker.month + 1, picker.dayOfMonth)
            dismiss()
        }
    }
}

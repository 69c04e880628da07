/*
 * Shows a single-choice list of "name +code" rows, pre-checks the row whose ISO code matches the
 * given one, and on a tap reports that entry's ISO and calling codes to the listener, then
 * dismisses.
 */
package com.zenvetia.jixiang.login

import android.app.Dialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.login.response.CountryCodeResponseBody

/** The list of countries and regions with their calling codes; the current one is checked. */
class CountryCodeDialog(context: Context, private val list: List<CountryCodeResponseBody>, selectedIsoCode: String) : Dialog(context) {
    interface Listener {
        fun onSelect(isoCode: String, nationCode: String)
    }

    private var listener: Listener? = null

    init {
        setContentView(R.layout.dialog_country_code)
        val listView = findViewById<ListView>(R.id.lv_country_code)
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, list.map { "${it.name} +${it.nationCode}" })
        // indexOfFirst yields -1 when no ISO code matches the selected one.
        listView.setItemChecked(list.indexOfFirst { it.isoCode == selectedIsoCode }, true)
        // position indexes list directly because the adapter rows were built from list in the same
        // order; with no listener set a tap only dismisses.
        listView.setOnItemClickListener { _, _, position, _ ->
            listener?.onSelect(list[position].isoCode, list[position].nationCode)
            dismiss()
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }
}

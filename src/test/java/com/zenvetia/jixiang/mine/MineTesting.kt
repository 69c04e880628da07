/*
 * Helpers for the order tests: lay out a RecyclerView and fetch a row, then read a child view's
 * text or check whether it is visible.
 */
package com.zenvetia.jixiang.mine

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The row view at [position], the list laid out first. */
fun RecyclerView.row(position: Int): View {
    // Exact specs of 1080 by 20000 pixels make the list bind every row that fits. A row that was
    // not laid out has no view holder, so the `!!` throws for it.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.text(id: Int) = findViewById<android.widget.TextView>(id).text.toString()

fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

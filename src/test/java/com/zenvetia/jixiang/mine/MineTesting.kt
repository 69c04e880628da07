package com.zenvetia.jixiang.mine

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, its clock moving on (for the refresh layout's animations), until [condition] holds. */
fun settle(condition: () -> Boolean) {
    repeat(500) {
        if (condition()) return
        Snapshot.sendApplyNotifications() // Compose's own sender is started once per process, for the first test only
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
    check(condition()) { "timed out" }
}

/** The row view at [position], the list laid out first. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.text(id: Int) = findViewById<android.widget.TextView>(id).text.toString()

fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** The merged Compose semantics nodes under this view. */
fun View.composeNodes(): List<SemanticsNode> {
    fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(this)!!.semanticsOwner.getAllSemanticsNodes(true)
}

fun List<SemanticsNode>.texts(): List<String> = flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

/** Taps the node showing [text]. */
fun List<SemanticsNode>.tap(text: String) {
    first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        .config[SemanticsActions.OnClick].action!!.invoke()
}

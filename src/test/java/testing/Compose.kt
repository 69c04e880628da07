package testing

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The Compose semantics nodes under this view, unmerged, laid out first as a frame would (Robolectric draws none). */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
fun View.composeNodes(): List<SemanticsNode> {
    val roots = mutableListOf<SemanticsNode>()
    fun walk(view: View) {
        if (view is ViewRootForTest) {
            view.measureAndLayoutForTest()
            roots += view.semanticsOwner.unmergedRootSemanticsNode
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(this)
    val all = mutableListOf<SemanticsNode>()
    fun collect(node: SemanticsNode) {
        all += node
        node.children.forEach(::collect)
    }
    roots.forEach(::collect)
    return all
}

fun SemanticsNode.text(): String = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }.orEmpty()

/** Whether some Compose text under this view contains [text]. */
fun View.showsText(text: String): Boolean = composeNodes().any { text in it.text() }

/** Taps the nearest clickable node around the text [text], or else the first text containing it. */
fun View.clickText(text: String) {
    val nodes = composeNodes()
    click(nodes.firstOrNull { it.text() == text } ?: nodes.first { text in it.text() })
}

/** Taps the nearest clickable node around the first node that [matches]. */
fun View.clickNode(matches: (SemanticsNode) -> Boolean) = click(composeNodes().first(matches))

private fun click(target: SemanticsNode) {
    var node: SemanticsNode? = target
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    node!!.config[SemanticsActions.OnClick].action!!.invoke()
}

/*
 * Converts the extension's WindowLayoutInfo into the app's SplitLayoutInfo. Only FoldingFeature
 * entries are kept, each becoming a FoldFeature with a copy of its bounds, a hinge flag and a
 * half-opened flag.
 */
package app.window.adapter

import android.content.Context
import android.graphics.Rect
import androidx.window.extensions.layout.FoldingFeature
import androidx.window.extensions.layout.WindowLayoutInfo
import layout.FoldFeature
import layout.SplitLayoutInfo

object WindowLayoutInfoConverter {
    /** Keeps the folds and hinges of a known state whose bounds are not empty; drops the rest. */
    fun translate(context: Context, info: WindowLayoutInfo): SplitLayoutInfo =
        SplitLayoutInfo(info.displayFeatures.mapNotNull { feature ->
            val fold = feature as? FoldingFeature ?: return@mapNotNull null
            // Each range includes every value between its two constants, and anything outside it
            // counts as unknown and is dropped.
            val known = fold.type in FoldingFeature.TYPE_FOLD..FoldingFeature.TYPE_HINGE &&
                fold.state in FoldingFeature.STATE_FLAT..FoldingFeature.STATE_HALF_OPENED
            // A fold is dropped only when both its width and height are zero; a line such as
            // Rect(0, 0, 0, 1800) has height 1800 and is kept.
            if (!known || (fold.bounds.width() == 0 && fold.bounds.height() == 0)) null
            else FoldFeature(Rect(fold.bounds), fold.type == FoldingFeature.TYPE_HINGE,
                fold.state == FoldingFeature.STATE_HALF_OPENED)
        })
}

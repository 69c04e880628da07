package layout

import android.graphics.Rect

/** A window's layout: the folds and hinges that cross it (none on a flat screen). */
data class SplitLayoutInfo(val displayFeatures: List<FoldFeature>)

/** One fold or hinge: where it lies, whether it is a hinge, whether the device is half open. */
data class FoldFeature(val bounds: Rect, val isHinge: Boolean, val isHalfOpened: Boolean)

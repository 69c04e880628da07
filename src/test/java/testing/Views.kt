package testing

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View

/** The colour of a view's plain background: a shape's fill or a colour. */
fun View.fill(): Int = when (val plain = background) {
    is GradientDrawable -> plain.color!!.defaultColor
    is ColorDrawable -> plain.color
    else -> error("no plain background: $plain")
}

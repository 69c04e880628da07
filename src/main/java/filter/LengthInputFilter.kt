package filter

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps a text within [maxLength], counting a character with a code of 128 or more twice (as the
 * nickname's length rule does).
 */
class LengthInputFilter(private val maxLength: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        var room = maxLength - weight(dest.subSequence(0, dstart)) - weight(dest.subSequence(dend, dest.length))
        var keep = start
        while (keep < end && room >= weight(source[keep])) {
            room -= weight(source[keep])
            keep++
        }
        return if (keep == end) null else source.subSequence(start, keep)
    }

    private fun weight(c: Char): Int = if (c.code >= 128) 2 else 1

    private fun weight(text: CharSequence): Int = text.sumOf { weight(it) }
}

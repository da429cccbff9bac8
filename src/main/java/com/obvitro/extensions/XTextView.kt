package com.obvitro.extensions

import android.os.Build
import android.util.AttributeSet
import android.widget.TextView

import com.cybetor.obvitro.utils.Tools

/**
 * Returns the line spacing to use for this TextView: 8sp by default; below Lollipop,
 * the lineSpacingExtra from the given attributes, falling back to 0sp.
 */

fun TextView.customLineSpacing(attrs: AttributeSet?): Float {
    // set line spacing
    var lineSpacing: Float = Tools.sp2px(8).toFloat()
    // Only versions below Lollipop read the attribute; later versions always return the fixed 8sp
    // default.
    if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        lineSpacing = Tools.sp2px(0).toFloat()
        try {
            if(attrs != null) {
                val lineSpacingAttrs = intArrayOf(android.R.attr.lineSpacingExtra)
                val array = context.obtainStyledAttributes(attrs, lineSpacingAttrs)
                // If the attribute is absent, or any step throws, the 0sp fallback is kept.
                lineSpacing = array.getDimensionPixelSize(0, lineSpacing.toInt()).toFloat()
                array.recycle()
            }
        } catch (ignore: Throwable) {}
    }
    return lineSpacing
}

/*
 * Converts a dp value to screen pixels, truncating any fraction.
 */
package smf.kupiavto.utils

import android.content.Context
import android.util.TypedValue

fun Float.toPixel(mContext: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, mContext.resources.displayMetrics).toInt()
}

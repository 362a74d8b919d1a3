/*
 * Describes one spotlight step: highlighted view, caption, arrow anchor point and swipe-hint flag.
 */
package smf.kupiavto.mvp.sn.common.spotlight

import android.view.View

class MySpotlightTarget(
    val view: View,
    val title: String,
    val point: IntArray
) {
    var isSwipe = false
}

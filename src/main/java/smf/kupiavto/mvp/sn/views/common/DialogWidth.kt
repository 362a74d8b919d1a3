/*
 * Sizes a DialogFragment's window to a share of the screen width.
 */
package smf.kupiavto.mvp.sn.views.common

import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

// Ширина диалога в процентах от ширины экрана
fun setWidthPercent(dialog: DialogFragment, percentage: Int) {
    // Multiplication comes first: 1080 × 85 / 100 = 918, while dividing first would give 0 below
    // 100%.
    val width = dialog.resources.displayMetrics.widthPixels * percentage / 100
    dialog.dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
}

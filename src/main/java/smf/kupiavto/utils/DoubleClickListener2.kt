package smf.kupiavto.utils

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Tells a double tap (onDoubleClick) from a single one: onSingleClick comes only when no second tap follows
 * within doubleClickQualificationSpanInMillis.
 */
abstract class DoubleClickListener2(private val doubleClickQualificationSpanInMillis: Long) : View.OnClickListener {

    private val handler = Handler(Looper.getMainLooper())
    private var singleClickPending = false
    private val singleClick = Runnable {
        singleClickPending = false
        onSingleClick()
    }

    constructor() : this(250)

    override fun onClick(v: View) {
        if (singleClickPending) {
            handler.removeCallbacks(singleClick)
            singleClickPending = false
            onDoubleClick()
        } else {
            singleClickPending = true
            handler.postDelayed(singleClick, doubleClickQualificationSpanInMillis)
        }
    }

    abstract fun onSingleClick()

    abstract fun onDoubleClick()
}

/*
 * Detects double clicks on a View: each click is compared with the time of the previous one, and
 * onDoubleClick fires when the gap is shorter than the span, which is 200 ms by default.
 */
package smf.kupiavto.utils

import android.os.SystemClock
import android.view.View

abstract class DoubleClickListener(doubleClickQualificationSpanInMillis: Long) :
    View.OnClickListener {

    private var timestampLastClick: Long = 0
    private var doubleClickQualificationSpanInMillis: Long = 200
    constructor() : this(200)

    override fun onClick(v: View) {
            if (SystemClock.elapsedRealtime() - timestampLastClick < doubleClickQualificationSpanInMillis) {
                onDoubleClick()
            }
            // Updated on every click, so three clicks 150 ms apart with a 200 ms span fire
            // onDoubleClick twice.
            timestampLastClick = SystemClock.elapsedRealtime()
    }

    abstract fun onDoubleClick()

    /**
     * Runs after the field initializers, so the constructor argument replaces the 200 default.
     */
    init {
        this.doubleClickQualificationSpanInMillis = doubleClickQualificationSpanInMillis
        this.timestampLastClick = 0
    }
}

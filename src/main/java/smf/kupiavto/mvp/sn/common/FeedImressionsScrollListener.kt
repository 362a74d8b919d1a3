/*
 * Measures how long each row of a RecyclerView stays on screen. On each scroll event, onScrolled
 * reads the first and last visible positions, and dealScrollEvent compares them with the last
 * window stored in lastStart and lastEnd. Rows that came into view get a start time in times. For
 * rows that left, the elapsed milliseconds go to the Listener and the entry is removed. The first
 * window that passes the checks starts timers for all of its rows.
 */
package smf.kupiavto.mvp.sn.common

import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FeedImressionsScrollListener(private val listener: Listener) : RecyclerView.OnScrollListener() {

    interface Listener {
        fun onImpression(position: Int, value: Long)
    }

    var lastStart = -1
    var lastEnd = -1
    var times = HashMap<Int, Long>()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // The RecyclerView must use a LinearLayoutManager, or this cast throws.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        // Positions 3 to 8 give 5 and are processed. A last position of 0, or first equal to last,
        // gives 0 and the event is skipped.
        val visibleRange =
            if (lastVisiblePosition == 0) {
                0
            } else {
                lastVisiblePosition - firstVisiblePosition
            }

        if (visibleRange == 0) {
            return
        }

        dealScrollEvent(firstVisiblePosition, lastVisiblePosition)
    }

    // Запускает таймеры для появившихся позиций и завершает их для ушедших с экрана
    fun dealScrollEvent(firstVisiblePosition: Int, lastVisiblePosition: Int) {
        if (lastVisiblePosition - firstVisiblePosition <= 0) {
            return
        }
        // A value of -1 means no window has been recorded yet.
        if (lastStart == -1) {
            lastStart = firstVisiblePosition
            lastEnd = lastVisiblePosition
            for (i in firstVisiblePosition..lastVisiblePosition) {
                onSelectEnterPosition(i)
            }
        } else {
            if (firstVisiblePosition != lastStart) {
                // If the top edge moves down from 2 to 4, timers for rows 2 and 3 end. If it moves
                // up from 4 to 2, timers for rows 2 and 3 start.
                if (firstVisiblePosition > lastStart) {
                    for (i in (lastStart until firstVisiblePosition)) {
                        onSelectExitPosition(i)
                    }
                } else {
                    for (i in (firstVisiblePosition until lastStart)) {
                        onSelectEnterPosition(i)
                    }
                }
                lastStart = firstVisiblePosition
            }

            if (lastVisiblePosition != lastEnd) {
                if (lastVisiblePosition > lastEnd) {
                    // If the bottom edge grows from 5 to 7, timers start for rows 6 and 7 through
                    // the +1 shift.
                    for (i in (lastEnd until lastVisiblePosition)) {
                        onSelectEnterPosition(i + 1)
                    }
                } else {
                    // If the bottom edge shrinks from 7 to 5, exits are called for rows 6, 7 and
                    // 8. Rows without a running timer are ignored.
                    for (i in (lastVisiblePosition..lastEnd)) {
                        onSelectExitPosition(i + 1)
                    }
                }
                lastEnd = lastVisiblePosition

            }
        }
    }

    fun onSelectEnterPosition(position: Int) {
        // A row entering again overwrites its earlier start time.
        times[position] = System.currentTimeMillis()
    }

    fun onSelectExitPosition(position: Int) {
        val value = times[position]
        if (value != null) {
            val impressions = System.currentTimeMillis() - value
            listener.onImpression(position, impressions)
            Log.d("feedImpressions", "position $position impressionTime: $impressions ms")
            times.remove(position)
        }
    }
}

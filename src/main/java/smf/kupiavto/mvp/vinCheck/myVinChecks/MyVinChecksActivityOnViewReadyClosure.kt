/*
 * Scroll listener that pages MyVinChecksActivity's list. On each scroll, if no load is running,
 * the last item is visible and the list holds at least 10 items, it sets loading, increments the
 * activity's page and calls loadPage with it.
 */
package smf.kupiavto.mvp.vinCheck.myVinChecks

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller

class MyVinChecksActivityOnViewReadyClosure internal constructor(
    private val linearLayoutManager: LinearLayoutManagerWithSmoothScroller,
    private val activity: MyVinChecksActivity
) :
    RecyclerView.OnScrollListener() {


    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        Log.d("PageLoadMore", this::class.java.simpleName + ": onScrolled ")
        val visibleItemCount = linearLayoutManager.childCount
        val totalItemCount = linearLayoutManager.itemCount
        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()

        if (!activity.loading) {
            // For example, a first visible position of 6 with 4 children and 10 items gives 6 + 4
            // >= 10, so the next page loads; a list of fewer than 10 items never pages.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                && firstVisibleItemPosition >= 0 && totalItemCount >= 10
            ) {

                activity.loading = true
                activity.page = activity.page + 1
                activity.loadPage(activity.page)

            } else {
                activity.loading = false
            }
        }
    }
}

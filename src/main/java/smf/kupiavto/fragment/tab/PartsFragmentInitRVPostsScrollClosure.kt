/*
 * Loads the next page of the parts list once scrolling brings the end of the list into view. On
 * each scroll event it checks the layout manager's counts. If the fragment is not already loading,
 * it marks the fragment as loading, increments the fragment's page and requests that page with the
 * fragment's current type map.
 */
package smf.kupiavto.fragment.tab

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller

class PartsFragmentInitRVPostsScrollClosure(private val layManager: LinearLayoutManagerWithSmoothScroller, private val partsFragment: PartsFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        Log.d("PageLoadMore", PartsFragmentInitRVPostsScrollClosure::class.java.simpleName + ": onScrolled ")
        val visibleItemCount = layManager.childCount //смотрим сколько элементов на экране
        val totalItemCount = layManager.itemCount //сколько всего элементов
        val firstVisibleItems: Int = layManager.findFirstVisibleItemPosition()//какая позиция первого элемента

        if (!partsFragment.isLoading) {
            // For example, 10 items with the first visible at 6 and 4 on screen gives 6 + 4 >= 10,
            // so the next page is requested. Lists under 10 items never page, and the -1 "no
            // position" value never triggers a load.
            if (visibleItemCount + firstVisibleItems >= totalItemCount && firstVisibleItems >= 0 && totalItemCount >= 10) {
                partsFragment.isLoading = true
                partsFragment.page++


                partsFragment.getPostData(partsFragment.page, partsFragment.jsonTypesHasMap)
                Log.d("PageLoadMore", PartsFragmentInitRVPostsScrollClosure::class.java.simpleName + ": incremented page " + partsFragment.page.toString() + " ")
            } else {
                partsFragment.isLoading = false

            }
        }
    }
}

/*
 * Loads the next page of the fragment's list when the user scrolls to its end. The fragment's
 * isLoading flag makes sure a new request starts only when none is pending.
 */
package smf.kupiavto.mvp.search

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller

class CompaniesBlockFragmentInitRVPostsClosure(
    private val layManager: LinearLayoutManagerWithSmoothScroller,
    private val fragment: CompaniesBlockFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        Log.d("PageLoadMore", "${CompaniesBlockFragmentInitRVPostsClosure::class.java.simpleName}: onScrolled ")
        val visibleItemCount = layManager.childCount
        val totalItemCount = layManager.itemCount
        val firstVisibleItemPosition = layManager.findFirstVisibleItemPosition()

        if (!fragment.isLoading) {
            // This is true once the last visible row reaches the end. For example, 10 rows shown
            // from position 15 of 25 gives 25 >= 25. Position -1 (nothing visible) never loads
            // more, and neither does a list with fewer than 10 items.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= 10) {
                fragment.isLoading = true

                fragment.viewModel.loadNextPage()
                    .addOnSuccessListener {
                        fragment.isLoading = false
                    }


            } else {
                fragment.isLoading = false
            }
        }
    }

}

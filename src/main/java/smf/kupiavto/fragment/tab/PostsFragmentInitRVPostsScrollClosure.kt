/*
 * Loads the next page of posts once scrolling reaches the bottom of the list. While the fragment
 * is not loading, it sets isLoading, increments the fragment's page and calls getPostData with the
 * new page. Later scroll events do nothing while isLoading stays true.
 */
package smf.kupiavto.fragment.tab

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller

class PostsFragmentInitRVPostsScrollClosure(private val layManager: LinearLayoutManagerWithSmoothScroller, private val postsFragment: PostsFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        Log.d("PageLoadMore", PostsFragmentInitRVPostsScrollClosure::class.java.simpleName + ": onScrolled ")
        val visibleItemCount = layManager.childCount //смотрим сколько элементов на экране
        val totalItemCount = layManager.itemCount //сколько всего элементов
        val firstVisibleItems: Int = layManager.findFirstVisibleItemPosition()//какая позиция первого элемента

        if (!postsFragment.isLoading) {
            // For example, 12 items with the first visible at 9 and 3 on screen meets the
            // condition. Lists under 10 items never page.
            if (visibleItemCount + firstVisibleItems >= totalItemCount && firstVisibleItems >= 0 && totalItemCount >= 10) {
                postsFragment.isLoading = true
                postsFragment.page++
                postsFragment.getPostData(postsFragment.page)
            } else {
                postsFragment.isLoading = false

            }
        }
    }
}

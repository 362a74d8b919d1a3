/*
 * Checks the paging of EndlessRecyclerViewScrollListener on a RecyclerView built by hand. The
 * adapter shows the items list, loadPage appends 20 rows and lays the view out again, and
 * onLoadMore only records the requested page numbers in pages. With 100 px rows in a 400 px view,
 * 20 rows span 2000 px, so scrollToEnd always reaches the bottom. The tests then compare the
 * recorded pages with what a list screen expects: page 2 after the first batch, and page 2 again
 * after the list is cleared.
 */
package smf.kupiavto.helpers

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import smf.kupiavto.TestBackend

/**
 * A list of 100 px rows in a 400 px high RecyclerView, paged by the listener the way the list screens use it.
 */
@RunWith(RobolectricTestRunner::class)
class EndlessRecyclerViewScrollListenerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * The item values are never read; only items.size matters, through getItemCount.
     */
    private val items = ArrayList<Int>()
    /**
     * Holds the page numbers passed to onLoadMore, in call order.
     */
    private val pages = ArrayList<Int>()
    private lateinit var recyclerView: RecyclerView

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(View(parent.context).apply {
                // A fixed row height of 100 px maps scroll distances to rows: 4 rows fit the 400
                // px view.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        override fun getItemCount() = items.size
    }

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        val layoutManager = LinearLayoutManagerWithSmoothScroller(context)
        recyclerView = RecyclerView(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int) {
                pages.add(page)
            }
        })
        // Each test starts with the first page already loaded: 20 rows.
        loadPage()
    }

    private fun loadPage() {
        // Adds the next 20 indexes, for example 20 to 39 on the second call.
        repeat(20) { items.add(items.size) }
        adapter.notifyDataSetChanged()
        // The view has no window, so without this layout pass notifyDataSetChanged would create no
        // rows.
        relayout()
    }

    private fun relayout() {
        // Exact 1000 x 400 specs fix the viewport height that the row arithmetic relies on.
        recyclerView.measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        )
        recyclerView.layout(0, 0, 1000, 400)
    }

    /**
     * One 100 px scroll per item: with 20 items that is 2000 px, more than the 1600 px the list
     * can move, so the list ends at its bottom.
     */
    private fun scrollToEnd() = repeat(items.size) { recyclerView.scrollBy(0, 100) }

    @Test
    fun asksForTheNextPageOnceWhenTheEndNears() {
        // One row of scrolling out of 20 is not near the end, so no page is asked for yet.
        recyclerView.scrollBy(0, 100)
        assertEquals(emptyList<Int>(), pages)

        scrollToEnd()
        // Reaching the end asks for page 2 once, although scrolling goes on being called after the
        // bottom.
        assertEquals(listOf(2), pages)

        loadPage()
        scrollToEnd()
        // After the second batch only page 3 is added, not a repeat of 2.
        assertEquals(listOf(2, 3), pages)
    }

    @Test
    fun startsAgainFromTheSecondPageAfterTheListIsCleared() {
        scrollToEnd()
        loadPage()
        scrollToEnd()

        // pull to refresh: the list is emptied and page 1 loaded again
        items.clear()
        adapter.notifyDataSetChanged()
        relayout()
        recyclerView.scrollBy(0, 100)
        loadPage()
        scrollToEnd()
        // The third request is page 2 again, so the count starts over after the clear instead of
        // going on to 4.
        assertEquals(listOf(2, 3, 2), pages)
    }
}

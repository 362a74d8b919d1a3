/*
 * Drives PostListActivity under Robolectric and checks the row view types its RecyclerView adapter
 * reports. Each test signs in a guest under its own key and submits sell posts through the API. It
 * then opens the activity with a year filter, which FilterPresenter.filterParams turns into JSON
 * and which travels as a string in the jsonFilterParam extra. The list helper builds and idles the
 * activity and lays the list out at a fixed size before the adapter is read or scrolled.
 */
package smf.kupiavto.cars

import android.content.Intent
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.post.filter.FilterPresenter
import smf.kupiavto.mvp.post.list.PostListActivity
import smf.kupiavto.mvp.sn.common.ApiCall

/** The cars for sale list (mini filter, then the posts found by post_search), and the list a filter reloads. */
@RunWith(RobolectricTestRunner::class)
class PostListActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Builds the activity through its full setup and drains the main looper, so that work posted
     * there reaches the adapter before the list is read. Width is fixed at 480 and height defaults
     * to 4000; the paging test passes 800 before it scrolls.
     */
    private fun list(intent: Intent, height: Int = 4000): RecyclerView {
        val activity = Robolectric.buildActivity(PostListActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, height)
        return list
    }

    /**
     * Reads view types for every item the adapter holds, not only the laid-out children, so rows
     * outside the viewport are counted too.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }

    private fun rows(intent: Intent): List<Int> = rows(list(intent))

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-post-list-pages")
        // Twelve posts from 1951 fall inside the 1950-1952 filter below; the first load counts 10
        // of them as type 3, which leaves two for the next page.
        repeat(12) {
            AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3).addParameter("year", 1951)
                .addParameter("price", 5000000).payload()).blockingFirst()
        }
        val years = arrayListOf(DataInfoModel().setKey("year").setValue("1950-1952"))
        val list = list(Intent(app, PostListActivity::class.java).putExtra("jsonFilterParam", FilterPresenter.filterParams(0, years).toString()), 800)
        // 10 post rows out of the 12 submitted.
        assertEquals(10, rows(list).count { it == 3 })

        // Scrolls far past any end; idling the looper lets the next page reach the adapter, which
        // brings the count to all 12.
        list.scrollBy(0, 100000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(12, rows(list).count { it == 3 })
    }

    @Test
    fun theListShowsTheMiniFilterAndThePostsAndAFilterMatchingNothingShowsTheEmptyRow() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-post-list")
        // 1961 lies inside 1960-1965 and 1969 lies outside it, so the filtered list below holds
        // exactly one post row.
        for (year in listOf(1961, 1969))
            AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3).addParameter("year", year)
                .addParameter("price", 5000000).payload()).blockingFirst()

        // other tests of the run add their posts to the same backend stand-in
        val all = rows(Intent(app, PostListActivity::class.java))
        assertEquals(888, all[0])
        // The count check is a lower bound, not an exact number.
        assertTrue(all.count { it == 3 } >= 2)

        val years = arrayListOf(DataInfoModel().setKey("year").setValue("1960-1965"))
        val json = FilterPresenter.filterParams(0, years).toString()
        assertEquals(listOf(888, 3), rows(Intent(app, PostListActivity::class.java).putExtra("jsonFilterParam", json)))

        // Changes the same DataInfoModel and rebuilds the JSON; 1970-1975 matches neither post, so
        // the list is the 888 row followed by 555, the row the test name calls the empty row.
        years[0].value = "1970-1975"
        assertEquals(listOf(888, 555), rows(Intent(app, PostListActivity::class.java).putExtra("jsonFilterParam", FilterPresenter.filterParams(0, years).toString())))
    }

    @Test
    fun aListOpenedForAPostTypeFindsOnlyPostsOfThatType() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-post-list-type")
        // An AUCTION post and a PRODAM post share the year 1981, inside 1980-1982, so only the
        // postType extra can leave the single type-3 row expected below.
        for (type in listOf(AvtoVseApplication.AUCTION, AvtoVseApplication.PRODAM))
            AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", type).addParameter("year", 1981)
                .addParameter("price", 5000000).payload()).blockingFirst()
        val years = arrayListOf(DataInfoModel().setKey("year").setValue("1980-1982"))
        val json = FilterPresenter.filterParams(0, years).toString()
        assertEquals(listOf(888, 3), rows(Intent(app, PostListActivity::class.java).putExtra("postType", AvtoVseApplication.PRODAM).putExtra("jsonFilterParam", json)))
    }
}

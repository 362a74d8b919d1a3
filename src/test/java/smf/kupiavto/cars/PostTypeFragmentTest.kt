package smf.kupiavto.cars

import android.os.Looper
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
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
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.fragment.tab.PostsFragment
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.post.list.PostSectionsFragment
import smf.kupiavto.mvp.post.list.PostTypeFragment
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostActivity

/** The post types and sections screens open the cars-for-sale list of their type: only posts of that type are listed. */
@RunWith(RobolectricTestRunner::class)
class PostTypeFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /** A screen with the app's fragment container, as the post types and sections screens are shown in. */
    class Host : BaseActivity() {
        /**
         * Uses the layout that holds R.id.container, which the fragment under test is placed into.
         */
        override fun getContentView() = R.layout.activity_sn_fragment
    }

    private fun host(fragment: Fragment): Host {
        // the filter of the list is kept between screens: start from a fresh one, as after the app's start
        PostFilterDataObject.postFilterParams = PostFilterParams()
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // commitNow, so the fragment's views exist before the test clicks them.
        host.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
        return host
    }

    /** Posts of that kind in the backend stand-in, after one of it and one car are added. */
    private fun posts(carType: String): Int {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-post-type")
        // Adds one post of the asked kind plus one AUTOMOBILE, so a list that ignored the kind
        // would show more rows than were counted.
        for (type in listOf(carType, "AUTOMOBILE"))
            AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3).addParameter("carType", type).payload()).blockingFirst()
        // The expected count comes from post_list filtered by carType, so it includes posts that
        // other tests of the run added.
        return AvtoVseApplication.api.getLastPostData(ApiCall("post_list").addParameter("carType", carType).payload()).blockingFirst().totalCount!!
    }

    private fun listed(host: Host, container: Int, carType: String): Int {
        // The click replaced the fragment in a pending transaction. Run it and idle the looper so
        // the list has loaded.
        host.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = host.supportFragmentManager.findFragmentById(container) as PostsFragment
        // The opened list carries the kind it was opened for.
        assertEquals(carType, fragment.carType)
        val list = host.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // Counts post rows (type 3) only, leaving out the mini filter and any other row.
        return (0 until list.adapter!!.itemCount).count { list.adapter!!.getItemViewType(it) == 3 }
    }

    @Test
    fun pickingMotorbikesListsOnlyMotorbikes() {
        val motorbikes = posts("MOTORBIKE")
        val host = host(PostTypeFragment())
        host.findViewById<LinearLayout>(R.id.linearLayoutMoto).performClick()
        // Guards against both counts being 0, which would pass the next check with nothing listed.
        assertTrue(motorbikes > 0)
        assertEquals(motorbikes, listed(host, R.id.container, "MOTORBIKE"))
        // the mini filter's add button opens the sale form for the list's type
        val list = host.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        // Finds the mini filter by its row type rather than assuming position 0.
        val miniFilter = (0 until list.adapter!!.itemCount).first { list.adapter!!.getItemViewType(it) == 888 }
        list.findViewHolderForAdapterPosition(miniFilter)!!.itemView.findViewById<View>(R.id.btnCreatePost).performClick()
        val create = shadowOf(host).nextStartedActivity
        assertEquals(SNCreatePostActivity::class.java.name, create.component!!.className)
        assertEquals("MOTORBIKE", create.getStringExtra("carType"))
    }

    @Test
    fun theCommercialSectionsPostsListOnlyCommercialVehicles() {
        val commercial = posts("COMMERCIAL")
        val sections = PostSectionsFragment()
        // Set before the fragment is shown, since its posts button opens the list of this kind.
        sections.carType = "COMMERCIAL"
        val host = host(sections)
        host.findViewById<LinearLayout>(R.id.linearLayoutPosts).performClick()
        assertTrue(commercial > 0)
        assertEquals(commercial, listed(host, R.id.postsMainLayout, "COMMERCIAL"))
    }
}

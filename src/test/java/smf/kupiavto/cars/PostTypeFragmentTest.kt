package smf.kupiavto.cars

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.LinearLayout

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
import smf.kupiavto.mvp.post.list.PostTypeFragment
import smf.kupiavto.mvp.sn.common.ApiCall

/** The post types screen opens the cars-for-sale list of the type picked (here motorbikes): only those posts are listed. */
@RunWith(RobolectricTestRunner::class)
class PostTypeFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /** A screen with the app's fragment container, as the post types screen is shown in. */
    class Host : BaseActivity() {
        override fun getContentView() = R.layout.activity_sn_fragment
        override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
            supportFragmentManager.beginTransaction().replace(R.id.container, PostTypeFragment()).commitNow()
        }
    }

    @Test
    fun pickingMotorbikesListsOnlyMotorbikes() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-post-type")
        for (type in listOf("MOTORBIKE", "AUTOMOBILE"))
            AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3).addParameter("carType", type).payload()).blockingFirst()
        val motorbikes = AvtoVseApplication.api.getLastPostData(ApiCall("post_list").addParameter("carType", "MOTORBIKE").payload()).blockingFirst().totalCount!!

        // the filter of the list is kept between screens: start from a fresh one, as after the app's start
        PostFilterDataObject.postFilterParams = PostFilterParams()
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.findViewById<LinearLayout>(R.id.linearLayoutMoto).performClick()
        host.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = host.supportFragmentManager.findFragmentById(R.id.container) as PostsFragment
        assertEquals("MOTORBIKE", fragment.carType)
        val list = host.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        val posts = (0 until list.adapter!!.itemCount).count { list.adapter!!.getItemViewType(it) == 3 }
        assertTrue(motorbikes > 0)
        assertEquals(motorbikes, posts)
    }
}

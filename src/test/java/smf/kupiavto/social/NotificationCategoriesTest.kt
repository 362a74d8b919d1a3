/*
 * Checks that the notifications screen groups notifications and that a group opens only its own
 * kind. The owner makes an auction post and a feed post. A second guest then likes the feed post
 * and offers a price on the auction. The owner's token is put back, the second tab lists three
 * groups, and the first group opens NotificationActivity with type "posts". That screen holds the
 * offer alone, with its formatted price.
 */
package smf.kupiavto.social

import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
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
import smf.kupiavto.activity.NotificationActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.views.profile.SNNotificationsActivity

@RunWith(RobolectricTestRunner::class)
class NotificationCategoriesTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun theGroupsAreListedAndAGroupOpensItsNotifications() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        val owner = TestBackend.signInAsGuest(app, "fp-notified")
        // !! fails the test if the response has no post. The code kept here addresses the auction
        // in the offer on 463.
        val auction = AvtoVseApplication.api.getServerResult(ApiCall("submitPost").addParameter("price", 3000000).payload()).blockingFirst().post!!.code
        val feedPost = app.feedPostDataRepository.submit(FeedPost(text = "Пост для уведомлений")).result
        // another user likes my feed post and offers a price on my auction
        TestBackend.signInAsGuest(app, "fp-notifying")
        AvtoVseApplication.api.getServerResult(ApiCall("sn_like_feed_post").addParameter("post_code", feedPost.code).payload()).blockingFirst()
        AvtoVseApplication.api.getServerResult(ApiCall("createResponse").addParameter("code", auction).addParameter("price", "3200000").payload()).blockingFirst()
        PreferenceHelper.defaultPrefs(app)["token"] = owner.token
        TestBackend.online(app)
        val host = Robolectric.buildActivity(SNNotificationsActivity::class.java).setup().get()
        TestBackend.online(host)
        // the notifications screen's second tab lists their groups
        host.findViewById<TabLayout>(R.id.screenTabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()

        val recycler = host.findViewById<RecyclerView>(R.id.notificationCategoryList)
        assertEquals(3, recycler.adapter!!.itemCount)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        // Row 0 is the group whose intent carries type "posts", as asserted on 480.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val next = shadowOf(host).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, next.component!!.className)
        assertEquals("posts", next.getStringExtra("type"))
        // «Объявления» lists the offer, not the like
        val opened = Robolectric.buildActivity(NotificationActivity::class.java, next).setup().get()
        val list = opened.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertEquals(1, list.adapter!!.itemCount)
        // The offer "3200000" shows with space grouping and the tenge sign.
        assertEquals("3 200 000 ₸", list.getChildAt(0).findViewById<TextView>(R.id.notificationPriceSale).text.toString())
    }

}

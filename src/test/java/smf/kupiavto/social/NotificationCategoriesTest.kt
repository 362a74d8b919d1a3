package smf.kupiavto.social

import android.os.Looper
import android.view.View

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

import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.NotificationActivity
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
        TestBackend.online(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(SNNotificationsActivity::class.java).setup().get()
        TestBackend.online(host)
        // the notifications screen's second tab lists their groups
        host.findViewById<TabLayout>(R.id.screenTabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()

        val recycler = host.findViewById<RecyclerView>(R.id.notificationCategoryList)
        assertEquals(3, recycler.adapter!!.itemCount)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val next = shadowOf(host).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, next.component!!.className)
        assertEquals("posts", next.getStringExtra("type"))
        val opened = Robolectric.buildActivity(NotificationActivity::class.java, next).setup().get()
        assertEquals(0, opened.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

}

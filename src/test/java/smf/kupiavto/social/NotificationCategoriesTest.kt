package smf.kupiavto.social

import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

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
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.NotificationActivity
import smf.kupiavto.mvp.notification.NotificationFragment

@RunWith(RobolectricTestRunner::class)
class NotificationCategoriesTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun theGroupsAreListedAndAGroupOpensItsNotifications() {
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        TestBackend.online(RuntimeEnvironment.getApplication())
        TestBackend.online(host)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, NotificationFragment()).commitNow()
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

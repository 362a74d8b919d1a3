package smf.kupiavto.mvp.sn.views.profile

import android.os.Bundle

import androidx.fragment.app.Fragment

import smf.kupiavto.R
import smf.kupiavto.mvp.news.MainNewsFragment
import smf.kupiavto.mvp.notification.NotificationFragment
import smf.kupiavto.mvp.notification.withoutCategories.SimpleNotificationFragment
import smf.kupiavto.mvp.sn.common.SNBaseActivity

/** The notifications screen: its tabs are the notifications, their groups and the news ("select_tab" names the tab a push opens). */
class SNNotificationsActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTabs(listOf<Pair<Int, () -> Fragment>>(
            R.string.notification to { SimpleNotificationFragment() },
            R.string.a_kategorii to { NotificationFragment() },
            R.string.title_news to { MainNewsFragment() }
        ), listOf("notification", "categories", "news").indexOf(intent.getStringExtra("select_tab")).coerceAtLeast(0))
    }
}

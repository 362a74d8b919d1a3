package smf.kupiavto.mvp.sn.views.profile

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_sn_notifications.*

import smf.kupiavto.R
import smf.kupiavto.mvp.news.MainNewsFragment
import smf.kupiavto.mvp.notification.NotificationFragment
import smf.kupiavto.mvp.notification.withoutCategories.SimpleNotificationFragment
import smf.kupiavto.mvp.sn.common.SNBaseActivity

/** The notifications screen: its tabs are the notifications, their groups and the news ("select_tab" names the tab a push opens). */
class SNNotificationsActivity : SNBaseActivity() {

    private val tabs: List<Pair<String, () -> Fragment>> = listOf(
        "notification" to { SimpleNotificationFragment() },
        "categories" to { NotificationFragment() },
        "news" to { MainNewsFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_notifications)
        notificationsTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, tabs[tab.position].second()).commit()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        val selected = tabs.indexOfFirst { it.first == intent.getStringExtra("select_tab") }.coerceAtLeast(0)
        listOf(R.string.notification, R.string.a_kategorii, R.string.title_news).forEachIndexed { i, title ->
            notificationsTabs.addTab(notificationsTabs.newTab().setText(title), i == selected)
        }
    }
}

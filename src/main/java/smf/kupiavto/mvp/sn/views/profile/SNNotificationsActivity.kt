package smf.kupiavto.mvp.sn.views.profile

import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.mvp.notification.withoutCategories.SimpleNotificationFragment
import smf.kupiavto.mvp.sn.common.SNBaseActivity

/** The notifications screen ("select_tab" names the tab a push opens). */
class SNNotificationsActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_fragment_container)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, SimpleNotificationFragment()).commit()
    }
}

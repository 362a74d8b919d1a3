package smf.kupiavto.mvp.sn.views.profile

import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity

/** Another user's or company's profile ("profile") with their posts: SNProfileFragment given the profile. */
class SNProfileViewActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_fragment)
        if (savedInstanceState == null) {
            val fragment = SNProfileFragment.newInstance()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }
}

package smf.kupiavto.mvp.sn.views.createBusinessProfile

import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity

/** The business profile wizard; "isFromRegister" opens the app after it is saved. */
class CreateBusinessProfileActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_fragment)
    }
}

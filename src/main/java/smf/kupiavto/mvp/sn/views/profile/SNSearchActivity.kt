package smf.kupiavto.mvp.sn.views.profile

import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.views.universalSearch.SNSearchFragment

/** The universal search screen on its own (SNSearchFragment shows a back button when its activity is this one). */
class SNSearchActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_fragment)
        if (savedInstanceState == null) {
            val fragment = SNSearchFragment.newInstance()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }
}

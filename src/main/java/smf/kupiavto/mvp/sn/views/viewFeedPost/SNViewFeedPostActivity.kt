package smf.kupiavto.mvp.sn.views.viewFeedPost

import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity

/** One feed post ("feedPost", or "feedPost_code") with all its media: SNViewFeedPostFragment given the extras. */
class SNViewFeedPostActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_fragment)
        if (savedInstanceState == null) {
            val fragment = SNViewFeedPostFragment.newInstance()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }
}

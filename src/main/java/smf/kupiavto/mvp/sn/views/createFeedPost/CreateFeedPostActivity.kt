package smf.kupiavto.mvp.sn.views.createFeedPost

import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity

/** Writes a feed post (or edits "feedPost"): text with #tags and @mentions, photos and videos, a location and a car. */
class CreateFeedPostActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_fragment)
    }
}

package smf.kupiavto.mvp.sn.views.comments

import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity

/** A feed post ("feedPost" / "post_code") with its comments: read, write, reply to, like and delete them. */
class CommentsActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_fragment)
    }
}

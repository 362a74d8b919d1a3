/*
 * Reads the FeedPost from the "post" extra. On send it passes the post and the typed text to the
 * feed repository's reportPost with the HUD shown. The activity serves as its own failure
 * listener. Success hides the HUD, confirms with a toast and closes.
 */
package smf.kupiavto.mvp.sn.views.createFeedPost

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_sn_report_post.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.common.showToast
import smf.kupiavto.mvp.sn.models.FeedPost

/** A complaint about a feed post ("post"): what is wrong with it, sent to the moderators. */
class SNReportPostActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_report_post)
        toolbar.setNavigationOnClickListener { finish() }
        // A missing extra makes this cast throw.
        val post = intent.getSerializableExtra("post") as FeedPost

        sendBtn.setOnClickListener {
            // The text is sent as typed, even when empty.
            triggerHud(true)
            (application as AvtoVseApplication).feedPostDataRepository.reportPost(post, reportText.text.toString())
                .addOnFailureListener(this)
                .addOnSuccessListener {
                    triggerHud(false)
                    showToast(getString(R.string.a_zhaloba_otpravlena))
                    finish()
                }
        }
    }
}

/*
 * Wizard page for the auction intro step: it builds the intro fragment with its key and the shared
 * auction model, adds no review items and always reports itself complete.
 */
package smf.kupiavto.mvp.post.wizard.pages.postAuction

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.mvp.post.postToAuction.PostToAuctionModel
import smf.kupiavto.utils.wizard.ValidatedPage

class AuctionIntroPage(private val model: PostToAuctionModel, title: String) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return AuctionIntroFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    override fun isCompleted(): Boolean {
        return true
    }

    companion object
}

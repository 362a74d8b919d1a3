/*
 * Wizard page for the auction start price: it creates AuctionPriceFragment with its key and the
 * shared auction model, and adds no review items.
 */
package smf.kupiavto.mvp.post.wizard.pages.postAuction

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.postToAuction.PostToAuctionModel
import smf.kupiavto.utils.wizard.ValidatedPage

class AuctionPricePage(private val model: PostToAuctionModel, title: String) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return AuctionPriceFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    /**
     * Completion is decided by the base validate, given the post's current price and the message
     * asking for an auction start price.
     */
    override fun isCompleted(): Boolean {
        return validate(model.post.price, AvtoVseApplication.cx.resources.getString(R.string.a_ukazhite_startovuyu_tsenu_dlya_auktsiona))
    }

    companion object
}

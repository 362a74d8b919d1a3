/*
 * Defines the auction step of the post-creation wizard on top of ValidatedPage. It hands its
 * CreatePostModel to the PostAuctionFragment it creates, so both share one model. Completion
 * depends on whether the auction is enabled and on its start price.
 */
package smf.kupiavto.mvp.post.wizard.pages.postAuction

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostAuctionPage(callbacks: CreatePostModel,
                      title: String)
    : ValidatedPage(callbacks, title) {
    private var model: CreatePostModel

    override fun createFragment(): Fragment {
        return PostAuctionFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun isCompleted(): Boolean {
        // With status 1 the method returns the result of validate(price, message) directly from
        // inside the branch; otherwise it is complete, e.g. status 0 passes whatever the price.
        val error = if (model.auctionPost.status == 1) {
            val ret = model.auctionPost.price
            val errorMessage = AvtoVseApplication.cx.resources.getString(R.string.a_ukazhite_startovuyu_tsenu_dlya_auktsiona)
            return (validate(ret, errorMessage))

        } else {
            true
        }

        return error
    }

    companion object {}
    init {
        model = callbacks
    }
}

/*
 * Defines the wizard page behind PostBuyFragment, sharing its CreatePostModel with each fragment
 * it creates.
 */
package smf.kupiavto.mvp.post.wizard.pages.postBuy

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostBuyPage(callbacks: CreatePostModel, title: String) : ValidatedPage(callbacks, title) {
    private var model = callbacks

    override fun createFragment(): Fragment {
        return PostBuyFragment.create(key, model)
    }

    /**
     * Completion depends on the exchangePost.status the fragment sets. Status 1 sends the
     * generation count and a prompt string to validate; any other status counts as complete.
     */
    override fun isCompleted(): Boolean {
        return when (model.exchangePost.status) {
            1 -> {
                val pos = model.exchangePost.generations.size
                validate(pos,
                        AvtoVseApplication.cx.resources.getString(R.string.a_ukazhite_zhelaemye_pokoleniya_avto))
            }
            else -> {
                true
            }
        }
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    companion object
}

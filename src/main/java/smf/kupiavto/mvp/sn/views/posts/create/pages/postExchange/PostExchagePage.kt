/*
 * Defines the wizard page for exchange options, whose fragment is created with the page key and
 * the shared model. Completion depends on `exchangePost.status`: only status 1 requires
 * `generations.size` to pass `validate`, which receives the message asking for desired car types.
 * Any other status counts as complete. No review items are added.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postExchange

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostExchagePage(
    val model: SNCreatePostModel,
    title: String
) : ValidatedPage(model, title) {
    override fun createFragment(): Fragment {
        return PostExchangeFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun isCompleted(): Boolean {
        // For example, status 0 returns true regardless of `generations`, while status 1 with its
        // generations list goes to `validate`.
        if(model.exchangePost.status == 1) {
            return model.exchangePost.generations.size.validate(
                AvtoVseApplication.cx.resources.getString(
                    R.string.a_ukazhite_zhelaemye_tipy_avto
                )
            )
        }
        return true
    }

    companion object
}

/*
 * Supplies the wizard page for the exchange step: it creates PostExchangeFragment with its key and
 * the shared CreatePostModel, and it judges completion from the model the fragment updates.
 */
package smf.kupiavto.mvp.post.wizard.pages.postExchange

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostExchangePage(callbacks: CreatePostModel, title: String): ValidatedPage(callbacks, title) {

    private var model: CreatePostModel = callbacks

    override fun createFragment(): Fragment {
        return PostExchangeFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun isCompleted(): Boolean {
        // Exchange counts as on only when status is 1, and then the count of chosen generations
        // and an error message go to validate. Any other status is complete.
        if(model.exchangePost.status == 1){
            val countExchangeItems = model!!.exchangePost.generations.size
            return validate(countExchangeItems, AvtoVseApplication.cx.resources.getString(R.string.a_ukazhite_zhelaemye_tipy_avto))
        }

        return true
    }

}

/*
 * Wizard page that owns the price step: it hands its key and CreatePostModel to PostPriceFragment
 * and judges completion from the same model's post price.
 */
package smf.kupiavto.mvp.post.wizard.pages.postPrice

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostPricePage(callbacks: CreatePostModel, title: String) : smf.kupiavto.utils.wizard.ValidatedPage(callbacks, title) {
    private var model : CreatePostModel = callbacks

    override fun createFragment(): Fragment {
        return PostPriceFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        // The minimum is 10000 for carType MOTORBIKE and 100000 otherwise. A motorbike priced 8000
        // fails the second check, whose message ends in 10000 followed by the tenge suffix; the
        // first check receives the raw price.
        val minimumPrice = if(model.carType == "MOTORBIKE") 10000 else 100000
        val price = model.post.price
        return validate(price, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_tsenu))
                && validate(
            model.post.price >= minimumPrice,
            AvtoVseApplication.cx.resources.getString(R.string.a_tsena_ne_mozhet_byti_nizhe_)
                    + minimumPrice
                    + AvtoVseApplication.cx.resources.getString(R.string.a__tg)
        )
    }

    companion object
}

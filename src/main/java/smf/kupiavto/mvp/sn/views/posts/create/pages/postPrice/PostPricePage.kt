/*
 * A wizard page that builds PostPriceFragment as its screen. It counts as complete only when the
 * post's price passes ValidatedPage.validate and also reaches a minimum. That minimum is 10000 for
 * "MOTORBIKE" and 100000 otherwise, divided by a fixed factor for the "$", "₽" and "€" symbols.
 * Any other symbol leaves the minimum unchanged.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postPrice

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostPricePage(val model: SNCreatePostModel,title:String) : ValidatedPage(model,title) {
    override fun createFragment(): Fragment {
        return PostPriceFragment.create(key,model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean
        {
            var min_price =
                if (model.carType == "MOTORBIKE") 10000 else 100000
            // scale the minimum price to the currency of the post's country
            when {
                model.post.city.country.currency.symbol == "$" -> min_price =
                    min_price / 425
                model.post.city.country.currency.symbol == "₽" -> min_price =
                    min_price / 6
                model.post.city.country.currency.symbol == "€" -> min_price =
                    min_price / 500
            }

            // The && only runs the minimum check after the first check passes. Division is
            // integer: with a car priced in "€", 100000 / 500 = 200, so a price of 150 fails with
            // the message ending in "200 €".
            return (validate(
                model.post.price,
                AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_tsenu)
            ) && validate(
                model.post.price >= min_price, AvtoVseApplication.cx.resources.getString(
                    R.string.a_tsena_ne_mozhet_byti_nizhe_
                ) + min_price + " " + model.post.city.country.currency.symbol
            ))


        }

    companion object
}

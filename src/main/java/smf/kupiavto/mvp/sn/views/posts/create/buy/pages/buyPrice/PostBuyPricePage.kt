/*
 * Decides whether the buy-post price step is complete by checking the price against a minimum that
 * depends on vehicle type and currency symbol, and builds this step's fragment for the wizard.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy.pages.buyPrice

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostBuyPricePage(val model: SNCreateBuyPostModel, title: String) :
    ValidatedPage(model, title) {
    override fun isCompleted(): Boolean {
        // Integer division: a motorbike with symbol "$" gets 10000 / 425 = 23, a car with "₽" gets
        // 100000 / 6 = 16666; any other symbol keeps the base minimum.
        var minPriceAdd = if (model.carType == "MOTORBIKE") 10000 else 100000
        if (model.post.city.country.currency.symbol == "$") minPriceAdd /= 425
        else if (model.post.city.country.currency.symbol == "₽") minPriceAdd /= 6
        else if (model.post.city.country.currency.symbol == "€") minPriceAdd /= 500
        // With &&, the minimum check runs only when the first validate returns true; its error
        // text appends the minimum and the symbol.
        return validate(
            model.post.price,
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_tsenu)
        ) && validate(
            model.post.price >= minPriceAdd,
            AvtoVseApplication.cx.resources.getString(R.string.a_tsena_ne_mozhet_byti_nizhe_) + minPriceAdd
                .toString() + " " + model.post.city.country.currency.symbol
        )
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun createFragment(): Fragment {
        return PostBuyPriceFragment.create(key, model)
    }

}

/*
 * A wizard page whose fragment shows the post settings and whose completion depends on the post
 * price in the shared model. isCompleted runs its checks in order and stops at the first one that
 * fails, so only that check's message goes to validate.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy.pages.buySettings

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostModel
import smf.kupiavto.utils.wizard.ValidatedPage

/**
 * Wizard page with the post settings; it is complete once a price at or above the minimum is set.
 */
class PostBuySettingsPage(val model: SNCreateBuyPostModel, title: String) : ValidatedPage(model, title) {

    companion object {}

    override fun createFragment(): Fragment {
        return PostBuySettingsFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        // For example, a carType of "MOTORBIKE" needs at least 10000 and any other type needs
        // 100000, so a price of 50000 passes only for a motorbike.
        val minPrice = if(model.carType == "MOTORBIKE") 10000 else 100000
        // Because && short-circuits, the minimum check runs only after the check on the price
        // itself passes. Its message joins two strings with minPrice between them.
        return validate(model.post.price, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_tsenu)) &&
                validate(model.post.price >= minPrice, AvtoVseApplication.cx.resources.getString(R.string.a_tsena_ne_mozhet_byti_nizhe_)
                        + minPrice + AvtoVseApplication.cx.resources.getString(R.string.a__tg))
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }
}

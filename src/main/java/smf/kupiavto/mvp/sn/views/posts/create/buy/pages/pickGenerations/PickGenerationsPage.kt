/*
 * A wizard page for the exchange-generation step: createFragment builds PickGenerationsFragment
 * with the shared model. Completion depends on how many generations that fragment has added.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy.pages.pickGenerations

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostModel
import smf.kupiavto.utils.wizard.ValidatedPage

/**
 * A page for picking the desired car generations for an exchange.
 */
class PickGenerationsPage(
    val model: SNCreateBuyPostModel,
    title: String
) : ValidatedPage(model, title) {


    override fun createFragment(): Fragment {
        return PickGenerationsFragment.create(key, this.model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {

        // The check applies only when exchangePost.status is 1. It passes the generation count and
        // a message to ValidatedPage.validate; any other status counts as complete.
        if(model.exchangePost.status == 1){

            val validationStr =  AvtoVseApplication.cx.resources.getString(R.string.a_ukazhite_zhelaemye_tipy_avto)
            val validationLength = model.exchangePost.generations.size


            return validate(validationLength, validationStr!!)

        }

        return true
    }

    companion object
}

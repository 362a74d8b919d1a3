/*
 * A wizard page for the city step that builds PickCityFragment with its key and model, adds no
 * review items, and counts as completed once the post's city has a non-zero identifier.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy.pages.pickCity

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickCityPage(val model: SNCreateBuyPostModel, title: String) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return PickCityFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    /**
     * Identifier 0 is the "no city" state; if the check fails, the string resource is passed to
     * validate.
     */
    override fun isCompleted() = (model.post.city.identifier != 0)
            .validate(AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_gorod))

}

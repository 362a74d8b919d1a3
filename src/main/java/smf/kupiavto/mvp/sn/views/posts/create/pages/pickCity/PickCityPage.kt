/*
 * Describes the city step of the post-creation wizard. createFragment supplies a PickCityFragment
 * bound to this page's key and the shared model. isCompleted passes only when the post's city
 * identifier is nonzero; otherwise it hands the localized city prompt to ValidatedPage.validate.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickCity

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickCityPage(val model: SNCreatePostModel, title: String) : ValidatedPage(model, title) {

    companion object {

    }

    override fun createFragment(): Fragment {
        return PickCityFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun isCompleted(): Boolean {
        return validate(model.post.city.identifier != 0, (AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_gorod)))
    }
}

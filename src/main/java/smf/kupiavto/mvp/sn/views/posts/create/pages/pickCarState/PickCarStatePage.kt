/*
 * Describes the car-state step of the post-creation wizard. createFragment builds a
 * PickCarStateFragment under this page's key with the shared model. isCompleted passes only once
 * the post's car state has a nonzero identifier; otherwise it hands the localized prompt to
 * ValidatedPage.validate.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickCarState

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickCarStatePage(val model: SNCreatePostModel, title: String) : ValidatedPage(model, title) {

    companion object {

    }

    override fun createFragment(): Fragment {
        return PickCarStateFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun isCompleted(): Boolean {
        return validate(model.post.car.carState.identifier != 0, (AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_sostoyanie_avto)))
    }
}

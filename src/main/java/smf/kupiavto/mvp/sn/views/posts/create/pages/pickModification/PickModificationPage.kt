/*
 * Defines the wizard page for choosing a modification; it creates PickModificationFragment and
 * checks that the car has either a modification or a volume.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickModification

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickModificationPage(
    val model: SNCreatePostModel,
    title: String
) :
    ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return PickModificationFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    /**
     * Either condition is enough: a car with no modification but a manually entered volume of 1.6
     * passes. The result and a prompt message go to validate.
     */
    override fun isCompleted(): Boolean {
        val validated =
            model.post.car.modification.identifier != 0 || model.post.car.volume > .0
        return validate(
            validated,
            AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_modifikatsiyu_avto)
        )
    }

    companion object
}

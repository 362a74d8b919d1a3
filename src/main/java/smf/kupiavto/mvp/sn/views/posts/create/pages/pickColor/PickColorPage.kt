/*
 * Wizard page for choosing the car color. It creates PickColorFragment with its key and model, and
 * it is complete only when the post's color identifier is not 0. Otherwise it passes a localized
 * error text to validate.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickColor

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickColorPage(val model: SNCreatePostModel, title: String): ValidatedPage(model, title) {

    companion object {}

    override fun createFragment(): Fragment = PickColorFragment.create(key, model)

    override fun isCompleted(): Boolean {
        val point1 = !(model.post.car.color.identifier.equals(0))
        val textError1 = AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tsvet_avto)
        return  validate(point1, textError1)
    }

    /**
     * This page adds no review entries.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

}

/*
 * Wizard step for the car's production year: it counts as complete only when the model's year is
 * nonzero, reports a localized prompt otherwise, and builds the fragment that shares its model.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickYear

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickYearPage(val model: SNCreatePostModel, title: String) : ValidatedPage(model, title) {
    companion object {}

    override fun isCompleted(): Boolean {
        // Despite its name, valid is true when no year is chosen, so its negation is what passes
        // validation.
        val valid = model.post.car.year == 0
        val errorMessage = AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_god_vypuska_avto)
        return validate(!valid, errorMessage)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun createFragment(): Fragment {
        return PickYearFragment.create(key, model)
    }
}

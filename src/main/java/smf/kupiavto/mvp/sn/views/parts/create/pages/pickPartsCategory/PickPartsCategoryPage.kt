/*
 * Describes the wizard step for choosing a parts category. It creates a PickPartsCategoryFragment
 * that shares the same model. The step counts as complete only once the model holds a category
 * with a non-zero identifier; otherwise it passes the "pick a category" message to validate.
 */
package smf.kupiavto.mvp.sn.views.parts.create.pages.pickPartsCategory

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickPartsCategoryPage(model: SNCreatePartsModel, title: String) : ValidatedPage(model, title) {
    val model: SNCreatePartsModel

    override fun createFragment(): Fragment {
        val f = PickPartsCategoryFragment.create(key, model)
        return f
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        // A zero identifier means no category has been picked yet; the fragment's onClick sets it.
        val s = model.parts.partsCategory.identifier != 0
        val resources = AvtoVseApplication.cx.resources
        return validate(s, resources.getString(R.string.a_vyberite_kategoriyu_zapchasti))
    }

    init {
        this.model = model
    }

    companion object
}

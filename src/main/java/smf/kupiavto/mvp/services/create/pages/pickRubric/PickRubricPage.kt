/*
 * Wizard page for the rubric step: it passes its key and the shared CreateServiceModel to
 * PickRubricFragment, contributes no review items, and always reports itself completed, so it
 * never blocks progress.
 */
package smf.kupiavto.mvp.services.create.pages.pickRubric

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.services.create.CreateServiceModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickRubricPage(callbacks: CreateServiceModel, title: String) :
        ValidatedPage(callbacks, title) {

    private var model: CreateServiceModel = callbacks

    override fun createFragment(): Fragment {
        return PickRubricFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    override fun isCompleted(): Boolean {
        return true
    }

    companion object
}

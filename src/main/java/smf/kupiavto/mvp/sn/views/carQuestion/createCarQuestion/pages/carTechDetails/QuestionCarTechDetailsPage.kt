/*
 * Defines the wizard page for the car's technical details. It creates its fragment with the shared
 * model and reports completion only when the fuel, gearbox, drive and body identifiers all pass
 * validate.
 */
package smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.pages.carTechDetails

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class QuestionCarTechDetailsPage(callbacks: CreateCarQuestionWizardModel, title: String) : ValidatedPage(callbacks, title) {
    /**
     * Same object passed to ValidatedPage as callbacks, kept with its own type so post.car can be
     * read.
     */
    private var model: CreateCarQuestionWizardModel

    override fun createFragment(): Fragment {
        return QuestionCarTechDetailsFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        // Checked in the fragment's row order; && stops at the first failing field. Each message
        // is the prompt the fragment shows for that field when it is unset.
        return validate(model.post.car.gasolineType.identifier, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_topliva)) &&
               validate(model.post.car.transmissionType.identifier, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_korobki_peredach)) &&
               validate(model.post.car.wheelType.identifier, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_privoda)) &&
               validate(model.post.car.carBody.identifier, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_kuzova))
    }

    /**
     * Adds no items, so this page puts nothing in the review list.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    init {
        this.model = callbacks
    }
}

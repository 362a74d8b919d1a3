/*
 * Wizard page that holds the shared CreateCarQuestionWizardModel, creates QuestionInfoFragment
 * bound to its key and that model, and reports the page complete only when the model's question
 * text is non-empty. It adds no review items.
 */
package smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.pages.questionInfo

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class QuestionInfoPage(
    callbacks: CreateCarQuestionWizardModel,
    title: String
) : ValidatedPage(callbacks, title) {
    companion object {
    }

    /**
     * The superclass receives the same object as callbacks; this typed copy lets the page read the
     * model's fields.
     */
    private val model: CreateCarQuestionWizardModel = callbacks

    override fun createFragment(): Fragment {
        return QuestionInfoFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }


    override fun isCompleted(): Boolean {

        // Both branches apply the same check, so completion depends only on questionText, and the
        // given message is passed to ValidatedPage.validate.
        return if (model.parts) validate(
            model.questionText.isNotEmpty(),
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_esche_ne_zapolnili_tekst_)
        )
        else validate(
            model.questionText.isNotEmpty(),
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_esche_ne_zapolnili_tekst_)
        )


    }
}

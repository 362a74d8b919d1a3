/*
 * Wizard page for the pluses, minuses and repairs step: it creates a ReviewInfoFragment from its
 * key and the shared model, which that fragment edits, and checks completion against those same
 * model fields.
 */
package smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carInfoPage

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class ReviewInfoPage constructor(
    callbacks: CreateCarReviewWizardModel, title: String
):
    ValidatedPage(callbacks, title) {
    private var model: CreateCarReviewWizardModel = callbacks
    override fun createFragment(): Fragment {
        return ReviewInfoFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        // All three texts must be non-empty: with plusText and minusText filled but repairText
        // empty, validate receives false along with the prompt string.
        return validate(
            model.plusText.isNotEmpty() && model.minusText.isNotEmpty() && model.repairText.isNotEmpty(),
            AvtoVseApplication.cx.resources.getString(
                R.string.a_vy_esche_ne_zapolnili_otzyv_polnostiyu_
            )
        )

    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    companion object
}

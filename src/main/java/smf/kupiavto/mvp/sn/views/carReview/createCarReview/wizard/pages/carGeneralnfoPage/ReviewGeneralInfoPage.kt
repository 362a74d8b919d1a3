/*
 * Wizard page that builds its fragment from its own key and the shared CreateCarReviewWizardModel,
 * and decides whether it is complete by checking the model's descriptionText for content rather
 * than keeping any state itself.
 */
package smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carGeneralnfoPage

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class ReviewGeneralInfoPage constructor(
    callbacks: CreateCarReviewWizardModel, title: String
):
    ValidatedPage(callbacks, title) {
    private var model: CreateCarReviewWizardModel = callbacks
    override fun createFragment(): Fragment {
        return ReviewGeneralInfoFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        // An empty description makes this validate(false, prompt); every call rechecks the model,
        // so text typed in the fragment counts at once.
        return validate(
            model.descriptionText.isNotEmpty(),
            AvtoVseApplication.cx.resources.getString(
                R.string.a_rasskazhite_pozhaluysta_paru_slov_o_vashih_obschih_oschuscheniyah_ob_avto
            )
        )

    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    companion object
}

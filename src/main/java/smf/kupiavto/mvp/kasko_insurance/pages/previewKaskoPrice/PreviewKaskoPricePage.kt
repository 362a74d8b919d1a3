/*
 * Wizard page for a KASKO price preview that builds its fragment from the shared wizard model and
 * reports completion by validating the model's model_title.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.previewKaskoPrice

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PreviewKaskoPricePage(callbacks: KaskoWizardModel, title: String) : ValidatedPage(callbacks, title) {
    /**
     * Kept typed as KaskoWizardModel so the fragment and completion check can read its fields.
     */
    private var model: KaskoWizardModel = callbacks

    override fun createFragment(): Fragment {
        return PreviewKaskoPriceFragment.create(key, this.model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
        // This page adds nothing to the review list
    }

    /**
     * Validation is delegated to the base class, with the message resolved through cx.
     */
    override fun isCompleted(): Boolean =
        validate(
            this.model.model_title,
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_voznagrazhdenie)
        )

    companion object {
        val MODEL_DATA_KEY = "model"

        val YEAR_DATA_KEY = "year"
    }
}

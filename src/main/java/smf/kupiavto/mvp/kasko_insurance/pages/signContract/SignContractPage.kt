/*
 * A wizard step that counts as complete only once a signed-contract photo is recorded in the
 * shared KaskoWizardModel. It builds its fragment with that same model and adds nothing to the
 * review list.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.signContract

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class SignContractPage(callbacks: KaskoWizardModel, title: String) : ValidatedPage(callbacks, title) {

    private var model: KaskoWizardModel = callbacks

    override fun createFragment(): Fragment {
        return SignContractFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem?>) {
        return
    }

    /**
     * Passes validate the CONTRACT_SIGN entry from uploadedPhotos together with the localized
     * prompt to sign the contract. What counts as valid is decided by ValidatedPage.
     */
    override fun isCompleted(): Boolean {
        return validate(
            model.uploadedPhotos[KaskoWizardModel.DocumentType.CONTRACT_SIGN]
            , AvtoVseApplication.cx.resources.getString(R.string.a_dlya_prodolzheniya_vam_nuzhno_podpisati_dogovor)
        )
    }
}

/*
 * Describes the contract preview step as a wizard page that always reports itself completed, adds
 * no review items and creates its fragment with its page key and wizard model.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.previewContract

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PreviewContractPage(callbacks: KaskoWizardModel, title: String) : ValidatedPage(callbacks, title) {
    private  var model : KaskoWizardModel

    init {
        // Kept so createFragment can hand the same model to the fragment.
        model = callbacks
    }

    override fun createFragment(): androidx.fragment.app.Fragment {
        return PreviewContractFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        return true
    }
    companion object{

    }

}

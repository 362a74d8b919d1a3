/*
 * Defines the wizard page for the vehicle number: it builds KaskoCarGrnzFragment with its key and
 * the shared KaskoWizardModel, and reports completion from that model's grnz and updatingGrnz
 * fields, which the fragment writes.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class KaskoCarGrnzPage(callbacks: KaskoWizardModel,
                        title: String) : ValidatedPage(callbacks, title) {

    private var model: KaskoWizardModel
    override fun createFragment(): Fragment {
        return KaskoCarGrnzFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    /**
     * Complete only when validate accepts grnz and no lookup is running.
     */
    override fun isCompleted(): Boolean {
        return validate(model.grnz, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_gos_nomer))
                && !model.updatingGrnz
    }

    init {
        this.model = callbacks
    }

    companion object
}

/*
 * Wizard page for the state-number step. It builds VinCarGrnzFragment with its key and the shared
 * VinCheckModel, and adds no review items.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.vinCheck.VinCheckModel
import smf.kupiavto.utils.wizard.ValidatedPage

class VinCarGrnzPage(callbacks: VinCheckModel, title: String) : ValidatedPage(callbacks, title) {

    private var model:VinCheckModel = callbacks

    override fun createFragment(): Fragment {
        return VinCarGrnzFragment.create(key, model)
    }

    override fun getReviewItems(dest: java.util.ArrayList<ReviewItem>) {
    }

    /**
     * Complete only when validate accepts the stored number, using this error text, and no lookup
     * is still updating the VIN.
     */
    override fun isCompleted(): Boolean {
        return validate(
                model.request.grnz,
                AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_gos_nomer)
        ) && !model.updatingGrnz
    }

    companion object

}

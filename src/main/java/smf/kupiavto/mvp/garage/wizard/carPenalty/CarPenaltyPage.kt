/*
 * Defines the wizard page for penalty notifications: it creates CarPenaltyFragment over the same
 * CreateCarModel that it checks, and it adds no review items. It counts as complete when
 * notifications are off or when the required identifier passes validate.
 */
package smf.kupiavto.mvp.garage.wizard.carPenalty

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.components.EditTextGovNumberMask
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarPenaltyPage
(callbacks: CreateCarModel, title: String) : ValidatedPage(callbacks, title) {
    private val model = callbacks
    override fun createFragment(): Fragment {
        return CarPenaltyFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    // Uses the same plate test as the fragment, so the identifier checked here matches the row
    // that was shown. A company plate needs the BIN, while any other plate or a failed detection
    // needs the IIN, each with its own missing-value message.
    override fun isCompleted(): Boolean {
        if(model.car.notifyNewPenalties) {

            var isJur = false
            try {
                isJur = listOf(EditTextGovNumberMask.GRNZTYPE.KZ_COMPANY, EditTextGovNumberMask.GRNZTYPE.KZ_COMPANY_OLD)
                    .contains(EditTextGovNumberMask.detectGrnzType(model.car.govNumber, true))
            } catch (exceptionGrnz : Exception){ }
            return if(isJur) {
                validate(
                    model.car.bin, AvtoVseApplication.cx.resources.getString(
                        R.string.a_vy_ne_ukazali_bin
                    )
                )
            } else validate(model.car.iin,AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_iin))
        } else return true
    }

    companion object
}

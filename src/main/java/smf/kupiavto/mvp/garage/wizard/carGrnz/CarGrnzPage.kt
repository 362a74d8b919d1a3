/*
 * Defines a wizard page that hands its key and the shared CreateCarModel to a new CarGrnzFragment,
 * and it is completed only while no plate lookup is running.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarGrnzPage(callbacks: CreateCarModel, title: String) : ValidatedPage(callbacks, title) {
    private var model: CreateCarModel

    companion object {}

    init {
        model = callbacks
    }

    override fun createFragment(): Fragment {
        val frc = CarGrnzFragment.create(key, model)
        return frc
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun isCompleted(): Boolean {
        // When updatingGrnz is true, ValidatedPage.validate receives false along with a
        // please-wait message.
        return validate(!model.updatingGrnz, AvtoVseApplication.cx.resources.getString(R.string.a_podozhdite_nemnogo_my_sveryaem_dannye))
    }
}

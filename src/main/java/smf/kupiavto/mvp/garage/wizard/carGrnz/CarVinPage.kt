/*
 * Wizard step for the car VIN. It builds a CarVinFragment bound to the page key and the shared
 * model. It reports completion by passing the model's VIN and a localized missing-VIN message to
 * ValidatedPage.validate.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarVinPage(callbacks: CreateRequestModel, title: String) :
    ValidatedPage(callbacks, title) {
    companion object {}
    /**
     * Shared request model; the fragment writes the VIN into it and isCompleted reads it back.
     */
    private var model: CreateRequestModel = callbacks
    override fun createFragment(): Fragment {
        return CarVinFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        val item = model.request.car.vin
        val message = AvtoVseApplication.cx.getResources().getString(R.string.a_vy_ne_vveli_vin_kod_avto)
        return validate(item, message)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }
}

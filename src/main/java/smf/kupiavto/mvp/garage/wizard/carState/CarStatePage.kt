/*
 * Defines the mileage step of the car wizard. It creates CarStateFragment with its page key and
 * the shared CreateCarModel, and judges the step complete from the model's mileage.
 */
package smf.kupiavto.mvp.garage.wizard.carState

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarStatePage(
    callbacks: CreateCarModel,
    title: String
) : ValidatedPage(callbacks, title) {

    companion object

    private var model:CreateCarModel = callbacks

    override fun createFragment(): Fragment {
        return CarStateFragment.create(key,model)

    }

    override fun getReviewItems(dest: ArrayList<ReviewItem?>) {

    }

    /**
     * Passes the mileage and a missing-mileage message to ValidatedPage.validate, whose result
     * decides whether the step is complete.
     */
    override fun isCompleted(): Boolean {
        val value1 = model!!.car.mileage
        val errorStr = AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_probeg)
        return validate(value1, errorStr)
    }
}

/*
 * Wizard page for the car technical details step, sharing one CreateCarModel with its fragment. It
 * is complete only when the car's fuel, gearbox, drive and body ids each pass validate, checked in
 * that order with a separate message for each.
 */
package smf.kupiavto.mvp.garage.wizard.carTechDetails

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarTechDetailsPage(callbacks: CreateCarModel, title : String) : ValidatedPage(callbacks, title) {

    private var model: CreateCarModel = callbacks

    /**
     * The fragment gets this same model instance, so its picks are what isCompleted checks.
     */
    override fun createFragment(): Fragment {
        val key = getKey()
        return CarTechDetailsFragment.create(key, model)
    }

    /**
     * validate gets each id with its message, and the first false result stops the check.
     */
    override fun isCompleted(): Boolean {


        if (!validate(model.car.gasolineType.identifier, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_tip_topliva))) {
            return false
        }
        if (!validate(model.car.transmissionType.identifier, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_tip_kpp))) {
            return false
        }
        if (!validate(model.car.wheelType.identifier, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_tip_privoda))) {
            return false
        }
        if (!validate(model.car.carBody.identifier, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_tip_kuzova))) {
            return false
        }
        return true
    }

    /**
     * Adds nothing, so this page contributes no review rows.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }


    companion object {
    }

}

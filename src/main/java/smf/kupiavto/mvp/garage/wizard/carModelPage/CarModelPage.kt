/*
 * Wizard page bound to a CreateCarModel that builds a CarModelFragment for its key and reports
 * completion from fields of model.car. Which fields are required depends on the car type. Each
 * field is checked through validate from ValidatedPage, with an error text taken from the
 * application's string resources.
 */
package smf.kupiavto.mvp.garage.wizard.carModelPage

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarModelPage(callbacks: CreateCarModel,
                   title: String) : ValidatedPage(callbacks, title) {
    private var model = callbacks

    override fun createFragment(): Fragment {
        val key = key
        return CarModelFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        // Commercial and motorbike types need a model identifier and a sub car type id. Because &&
        // short-circuits, the sub type is only validated once the model identifier passes. Every
        // other type needs only the generation identifier.
        if (model.getCarType() == "COMMERCIAL" || model.getCarType() == "MOTORBIKE") {

            if (validate(model.car.model.identifier,
                    AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_modeli))
                && validate(model.car.subCarType.id,
                    AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_tip_transporta))) {
                return true
            }
            return false
        } else if (validate(model.car.generation.identifier,
                AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_pokolenie_avto)))
            return true
        return false
    }

    companion object
}

/*
 * Wizard page for the car details step: it builds its fragment with the shared CreateCarModel and
 * counts as completed only when validate accepts both the car's year and its engine volume.
 */
package smf.kupiavto.mvp.garage.wizard.carDetails

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarDetailsPage(
    callbacks: CreateCarModel,
    title: String
) : ValidatedPage(callbacks, title) {

    private val model = callbacks

    override fun createFragment(): Fragment = CarDetailsFragment.create(key, model)

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    /**
     * Because of &&, the volume is checked only after the year passes, and each check gets its own
     * localized message.
     */
    override fun isCompleted(): Boolean {
        return validate(
            model.car.year,
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_god_vypuska)
        ) && validate(
            model.car.volume,
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_obiem_dvigatelya)
        )
    }

    companion object
}

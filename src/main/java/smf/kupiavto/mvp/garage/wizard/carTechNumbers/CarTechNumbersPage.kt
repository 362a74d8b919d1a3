/*
 * Wizard page that creates a CarTechNumbersFragment for its key and the shared CreateCarModel. It
 * adds no review items.
 */
package smf.kupiavto.mvp.garage.wizard.carTechNumbers

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarTechNumbersPage(callbacks: CreateCarModel,
                         title: String) : ValidatedPage(callbacks, title) {
    private var model = callbacks

    override fun createFragment(): Fragment {
        val key = key
        return CarTechNumbersFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        // Always true, whatever model.car.vin holds, including null or empty values.
        return true
    }

    companion object
}

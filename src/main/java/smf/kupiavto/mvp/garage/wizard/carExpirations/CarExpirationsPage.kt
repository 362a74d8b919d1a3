/*
 * Wizard page for the expiry dates step: it hands the shared CreateCarModel to
 * CarExpirationsFragment and adds no review items.
 */
package smf.kupiavto.mvp.garage.wizard.carExpirations

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarExpirationsPage(
    callbacks: CreateCarModel,
    title: String
) : ValidatedPage(callbacks, title) {

    private val model = callbacks

    override fun createFragment(): Fragment = CarExpirationsFragment.create(key, model)

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    /**
     * Always true, so both dates are optional and this page never blocks the wizard.
     */
    override fun isCompleted(): Boolean {
        return true
    }

    companion object
}

/*
 * Describes the tech-numbers wizard page. createFragment hands the page key and model to
 * CarTechNumbersFragment.create, the page adds no review items, and isCompleted always returns
 * true, so this page never blocks the wizard.
 */
package smf.kupiavto.mvp.garage.modificationWizard.pages.carTechNumbers

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarTechNumbersPage(model: SNCreateCarModel, title: String) : ValidatedPage(model, title) {
    val model: SNCreateCarModel = model
    override fun createFragment(): Fragment {
        return CarTechNumbersFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    override fun isCompleted(): Boolean {
        return true
    }

    companion object
}

/*
 * Wizard page for the car tech details step: it keeps the shared model, builds its fragment from
 * the page key and that model, and judges completion from the model's four chosen ids.
 */
package smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carTechDetails

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class ReviewCarTechDetailsPage(callbacks: CreateCarReviewWizardModel, title: String) : ValidatedPage(callbacks, title) {

	private var model: CreateCarReviewWizardModel = callbacks

	override fun createFragment(): Fragment {
		return ReviewCarTechDetailsFragment.create(key, model)
	}

	/**
	 * Adds no review items.
	 */
	override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

	/**
	 * Checks the fuel, gearbox, drive and body identifiers in that order, each with its own prompt
	 * text. The first check that returns false stops the chain and the method returns false, so
	 * all four checks must pass.
	 */
	override fun isCompleted(): Boolean {

		val msg = AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_vyberite_tip_topliva)
		if (model.post.car.gasolineType.identifier.validate(msg)) {
			val msg1 = AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_vyberite_tip_korobki_peredach)
			if (model.post.car.transmissionType.identifier.validate(msg1)) {
				val msg2 = AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_vyberite_tip_privoda)
				if (model.post.car.wheelType.identifier.validate(msg2)) {
					val msg3 = AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_vyberite_tip_kuzova)
					return (model.post.car.carBody.identifier.validate(msg3))
				}
			}
		}

		return false
	}

	companion object
}

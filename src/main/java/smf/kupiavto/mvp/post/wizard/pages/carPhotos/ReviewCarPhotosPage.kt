/*
 * Defines the wizard page for car-review photos. It hands the shared CreateCarReviewWizardModel to
 * the fragment it creates. It counts as completed only when both checks on the model pass.
 */
package smf.kupiavto.mvp.post.wizard.pages.carPhotos

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class ReviewCarPhotosPage(callbacks: CreateCarReviewWizardModel, title: String) : ValidatedPage(callbacks, title) {

	companion object {
	}

	private var model: CreateCarReviewWizardModel = callbacks

	override fun createFragment() : Fragment {
		return ReviewCarPhotosFragment.create(key, model)
	}

	override fun isCompleted(): Boolean {
		// The upload check runs only after the photo-count check passes, so at most one of the two
		// messages is passed per call.
		if (validate(model.photos.size, AvtoVseApplication.cx.resources.getString(
						R.string.a_vy_ne_vybrali_fotografii))) {

			if (validatePhotos(model.uploadedImageCode, AvtoVseApplication.cx.resources.getString(
							R.string.a_fotografii_esche_zagruzhayutsya_podozhdite_nemnogo))) {

				return true
			} else {
				return false
			}
		} else {
			return false
		}
	}

	/**
	 * Adds no review items for this page.
	 */
	override fun getReviewItems(dest: ArrayList<ReviewItem>) {

	}


}

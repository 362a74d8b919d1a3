/*
 * Wizard page for the car ratings, sharing the CreateCarReviewWizardModel with the fragment it
 * creates. getReviewItems adds no rows to the review list.
 */
package smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carRatingPage

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class ReviewRatingPage(callbacks: CreateCarReviewWizardModel, title: String) : ValidatedPage(callbacks, title) {
    private var model: CreateCarReviewWizardModel = callbacks

    override fun createFragment(): Fragment {
        return ReviewRatingFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {


    }

    override fun isCompleted(): Boolean {
        // Every category must be above zero: with ratings 3, 4, 0, 5 and 2, safety fails, so
        // validate gets false together with the localized message.
        val validation = (model.ratingExterior > 0 && model.ratingInterior > 0 && model.ratingSafety > 0 && model.ratingRoad > 0 &&
                model.ratingReliability > 0)
        return validate(validation, AvtoVseApplication.cx.getResources().getString(R.string.a_vy_ne_ukazali_otsenki_po_vsem_kategoriyam))
    }

    companion object
}

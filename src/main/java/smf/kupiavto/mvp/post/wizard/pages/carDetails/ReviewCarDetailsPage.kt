/*
 * Declares a review wizard page whose fragment is built from the page key and the
 * CreateCarReviewWizardModel; it always reports itself as completed and adds no review items.
 */
package smf.kupiavto.mvp.post.wizard.pages.carDetails

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class ReviewCarDetailsPage(callbacks: CreateCarReviewWizardModel, title: String) : ValidatedPage(callbacks, title) {
    private val model: CreateCarReviewWizardModel = callbacks

    companion object {}

    override fun createFragment(): Fragment {
        return ReviewCarDetailsFragment.create(key, model)
    }

    /**
     * Always true, so this page never blocks the wizard from moving on.
     */
    override fun isCompleted(): Boolean {
        return true
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }
}

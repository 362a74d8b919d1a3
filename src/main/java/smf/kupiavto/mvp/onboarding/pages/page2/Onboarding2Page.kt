/*
 * Wizard page for the second onboarding screen. It builds Onboarding2Fragment with its key and the
 * model, adds no review items and always counts as completed.
 */
package smf.kupiavto.mvp.onboarding.pages.page2

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.onboarding.OnboardingModel
import smf.kupiavto.utils.wizard.ValidatedPage

class Onboarding2Page (callbacks: OnboardingModel, title: String) : ValidatedPage(callbacks, title) {

    private var model: OnboardingModel = callbacks

    override fun createFragment(): Fragment {
        return Onboarding2Fragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    override fun isCompleted(): Boolean = true

    companion object {}

}

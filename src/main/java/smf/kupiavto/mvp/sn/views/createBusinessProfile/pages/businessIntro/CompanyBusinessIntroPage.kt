/*
 * Wizard page for the business-profile intro step: it builds its fragment from the page key and
 * shared model, always reports itself as completed and adds no review items.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.businessIntro

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CompanyBusinessIntroPage(callbacks: CreateBusinessProfileModel, title: String) :
    ValidatedPage(callbacks, title) {
    private var model: CreateBusinessProfileModel = callbacks

    override fun createFragment(): Fragment {
        return CompanyCompanyBusinessFragment.create(key, model)
    }

    override fun isCompleted() = true

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    companion object
}

/*
 * Wizard page for choosing business types, backed by the shared CreateBusinessProfileModel; it
 * builds PickBusinessTypeFragment with its key and model.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.pickBusinessType

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickBusinessTypePage(val model: CreateBusinessProfileModel, title: String) : ValidatedPage(model, title) {
    override fun createFragment(): Fragment {
        return PickBusinessTypeFragment.create(key,model)
    }

    override fun isCompleted(): Boolean {
        // Counts as complete only once at least one business category is chosen, passing a
        // localized prompt along with the check.
        return validate(model.profileData.businessCategories.isNotEmpty(), AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_biznesa))
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }


    companion object

}

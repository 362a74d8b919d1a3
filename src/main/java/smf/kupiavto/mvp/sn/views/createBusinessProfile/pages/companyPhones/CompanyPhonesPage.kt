/*
 * Defines the company-phones wizard page. It creates CompanyPhonesFragment with its key and shared
 * model, and reports itself completed only when profileData holds a non-blank first phone.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyPhones

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CompanyPhonesPage(val model: CreateBusinessProfileModel, title: String) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return CompanyPhonesFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun isCompleted(): Boolean {
        // Only the first entry is checked; an empty list or a blank first number hands false to
        // validate with the missing-phone message.
        return validate(!model.profileData.phones.isEmpty() && !model.profileData.phones.first().phone.isBlank(),
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_nomer_telefona_dlya_svyazi))
    }

    companion object

}

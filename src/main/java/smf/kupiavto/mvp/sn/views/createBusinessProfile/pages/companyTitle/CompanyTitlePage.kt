/*
 * Wizard page for the company name and address step. It gives its key and the shared
 * CreateBusinessProfileModel to CompanyTitleFragment and adds no review items. It counts as
 * completed only when validate accepts both profileData.name and profileData.address, each checked
 * with its own message.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyTitle

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CompanyTitlePage(
    callbacks: CreateBusinessProfileModel,
    title: String
) : ValidatedPage(callbacks, title)
{

    private val model: CreateBusinessProfileModel = callbacks

    override fun createFragment(): Fragment {
        return CompanyTitleFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    override fun isCompleted(): Boolean {
        // Because of &&, the address is validated only after the name passes.
        return validate(
            model.profileData.name,
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_nazvanie_kompanii)
        ) && validate(
            model.profileData.address,
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_adres_kompanii)
        )
    }

    companion object
}

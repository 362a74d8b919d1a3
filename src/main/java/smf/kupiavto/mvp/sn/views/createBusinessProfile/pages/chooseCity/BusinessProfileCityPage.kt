/*
 * Wizard page for choosing the business city; it creates a BusinessProfileCityFragment with its
 * key and model.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.chooseCity

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel
import smf.kupiavto.utils.wizard.ValidatedPage

class BusinessProfileCityPage(val model: CreateBusinessProfileModel, title: String) :
    ValidatedPage(model, title) {
    override fun createFragment(): Fragment {


        return BusinessProfileCityFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    /**
     * Completion depends on the model's city identifier, which ValidatedPage.validate checks
     * together with a message string resource; the city fragment treats identifier 0 as no city
     * picked.
     */
    override fun isCompleted(): Boolean {
        return validate(
            model.profileData.city.identifier,
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_gorod)
        )
    }

    companion object
}

/*
 * A wizard page that counts as complete only once both a business category and a city are chosen
 * in the shared CreateBusinessProfileModel. Its fragment receives that same model instance, so the
 * picks written there are the values isCompleted reads.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyRegion

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CompanyRegionPage(callbacks: CreateBusinessProfileModel, title: String) :
	ValidatedPage(callbacks, title) {
	private var model: CreateBusinessProfileModel

	init {
		model = callbacks
	}

	override fun createFragment(): Fragment {
		return CompanyRegionFragment.create(key, model)
	}

	/**
	 * The two checks are chained with &&, so the category is checked first. If the category is
	 * unset, the city check never runs and only the category message is passed to validate.
	 */
	override fun isCompleted(): Boolean {

		return (
				validate(
					model.profileData.businessCategory.identifier != 0,
					AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_biznesa)
				)

						&&
						validate(
							model.profileData.city.identifier != 0,
							AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_vash_gorod)
						)
				)
	}

	override fun getReviewItems(dest: ArrayList<ReviewItem>) {

	}

}

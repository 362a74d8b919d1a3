/*
 * Wizard step for the company avatar, whose fragment receives this page's key and the shared
 * model. Completion depends only on the nickname, not on an avatar.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyAvatar

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CompanyAvatarPage(callbacks: CreateBusinessProfileModel, title: String) :
    ValidatedPage(callbacks, title) {
    private var model: CreateBusinessProfileModel = callbacks


    override fun createFragment(): Fragment {


        return CompanyAvatarFragment.create(key, model)
    }

    /**
     * Validates the model's nickname against the "no user name entered" message; the step counts
     * as complete even with no avatar uploaded.
     */
    override fun isCompleted(): Boolean {
        return validate(
            model.profileData.nickname,
            AvtoVseApplication.cx!!.resources.getString(R.string.a_vy_ne_vveli_imya_polizovatelya)
        )

    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    companion object
}

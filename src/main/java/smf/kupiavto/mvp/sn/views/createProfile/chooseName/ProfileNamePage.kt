/*
 * Defines the wizard page for the profile name, backed by the shared CreateProfileModel. It
 * creates its ProfileNameFragment with its own key and model, adds no review items, and reports
 * completion from the name held in the model.
 */
package smf.kupiavto.mvp.sn.views.createProfile.chooseName

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileModel
import smf.kupiavto.utils.wizard.ValidatedPage

class ProfileNamePage(
    val model: CreateProfileModel,
    title: String
) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return ProfileNameFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        // A name passes only if it is not blank and has at least two characters: "a" fails and
        // "ab" passes. The result and an error message go to ValidatedPage.validate.
        return validate(
            model.profileData.name.isNotBlank() && model.profileData.name.length > 1,
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_imya)
        )
    }

    companion object
}

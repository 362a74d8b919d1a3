/*
 * Wizard page for choosing a nickname. It builds ProfileNicknameFragment with the page key and the
 * shared CreateProfileModel, and it adds no review items.
 */
package smf.kupiavto.mvp.sn.views.createProfile.chooseNickname

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileModel
import smf.kupiavto.utils.wizard.ValidatedPage

class ProfileNicknamePage(callbacks: CreateProfileModel, title: String) : ValidatedPage(callbacks, title) {

    private var model: CreateProfileModel = callbacks

    override fun createFragment(): Fragment {
        return ProfileNicknameFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    /**
     * The page is complete only when both checks pass. The first check needs the model's nickname
     * and reports a missing-username message. The second check reuses the model's username check
     * status and reports its last warning message.
     */
    override fun isCompleted(): Boolean {
        return validate(model.profileData.nickname, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_imya_polizovatelya)) && validate(
            model.usernameCheckStatus,
            model.lastWarningMessage
        )
    }

    companion object
}

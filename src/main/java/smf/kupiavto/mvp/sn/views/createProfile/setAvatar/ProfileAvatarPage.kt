/*
 * Wizard page for CreateProfileModel whose fragment comes from ProfileAvatarFragment.create with
 * this page's key and the model.
 */
package smf.kupiavto.mvp.sn.views.createProfile.setAvatar

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileModel
import smf.kupiavto.utils.wizard.ValidatedPage

// Фотография профиля: необязательный шаг
class ProfileAvatarPage(callbacks: CreateProfileModel, title: String) : ValidatedPage(callbacks, title) {

    private var model: CreateProfileModel = callbacks

    override fun createFragment(): Fragment {
        return ProfileAvatarFragment.create(key, model)
    }

    /**
     * Adds nothing to the review list.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    /**
     * Always complete, so Next never stops here.
     */
    override fun isCompleted(): Boolean = true
}

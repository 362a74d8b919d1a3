/*
 * Holds the state of a profile-creation wizard built on a wizardpager PageList. The pages come in
 * the order name, city, nickname, avatar, and each one receives this model so that all of them
 * share a single ProfileData. Page titles are read from string resources through the application
 * context. Picking a city saves it and moves the hosting activity to the next page.
 */
package smf.kupiavto.mvp.sn.views.createProfile

import android.content.Context

import com.tech.freak.wizardpager.model.PageList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.City
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.createProfile.chooseCity.ProfileCityPage
import smf.kupiavto.mvp.sn.views.createProfile.chooseName.ProfileNamePage
import smf.kupiavto.mvp.sn.views.createProfile.chooseNickname.ProfileNicknamePage
import smf.kupiavto.mvp.sn.views.createProfile.setAvatar.ProfileAvatarPage
import smf.kupiavto.utils.wizard.ValidatedModel

class CreateProfileModel(context: Context) : ValidatedModel(context) {

    /**
     * The one ProfileData object that the wizard fills in across all of its pages.
     */
    var profileData = ProfileData()
    var usernameCheckStatus = false
    var lastWarningMessage = ""

    override fun onNewRootPageList(): PageList {
        return PageList(
            ProfileNamePage(this, AvtoVseApplication.cx.resources.getString(R.string.field_name)),
            ProfileCityPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vash_gorod)),
            ProfileNicknamePage(
                this,
                AvtoVseApplication.cx.resources.getString(R.string.a_imya_polizovatelya)
            ),
            ProfileAvatarPage(
                this,
                AvtoVseApplication.cx.resources.getString(R.string.a_fotografiya_profilya)
            )
        )
    }


    /**
     * mContext must be a CreateProfileActivity, or the cast throws ClassCastException before the
     * wizard can advance.
     */
    fun pickedCity(city: City) {
        profileData.city = city

        profileData.city = city
        (mContext as CreateProfileActivity).nextPage()
    }

    var checkingUsername = false
}

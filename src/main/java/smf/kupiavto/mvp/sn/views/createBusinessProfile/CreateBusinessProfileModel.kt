/*
 * Builds the business profile wizard's seven root pages, each given this model as its callbacks
 * and a title from application resources. The order of the PageList is the order the pager shows.
 * profileData starts typed BUSINESS and is what CreateBusinessProfileActivity.saveProfile reads;
 * pickedCity sets its city. pickedCity also moves the wizard forward by casting the constructor's
 * context to CreateBusinessProfileActivity, so that activity must be the context passed in.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.tech.freak.wizardpager.model.PageList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.City
import smf.kupiavto.model.CountryDto
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.businessIntro.CompanyBusinessIntroPage
import smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.chooseCity.BusinessProfileCityPage
import smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyAvatar.CompanyAvatarPage
import smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyNickname.CompanyNicknamePage
import smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyPhones.CompanyPhonesPage
import smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyTitle.CompanyTitlePage
import smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.pickBusinessType.PickBusinessTypePage
import smf.kupiavto.utils.wizard.ValidatedModel

class CreateBusinessProfileModel(context: Context) : ValidatedModel(context) {

    var profileData = ProfileData(type = ProfileType.BUSINESS)
    var country = MutableLiveData<CountryDto>()
    var usernameCheckStatus = false
    var lastWarningMessage = ""
    var checkingUsername = false

    /**
     * Called by the wizard base to create the root page list. Titles come from
     * AvtoVseApplication.cx, not from the constructor's context.
     */
    override fun onNewRootPageList(): PageList {
        return PageList(
            CompanyBusinessIntroPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_biznes_profili)),
            PickBusinessTypePage(this, AvtoVseApplication.cx.resources.getString(R.string.a_tip_biznesa)),
            CompanyTitlePage(this, AvtoVseApplication.cx.resources.getString(R.string.a_nazvanie_kompanii)),
            BusinessProfileCityPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vash_gorod)),
            CompanyPhonesPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_telefony_kompanii)),
            CompanyNicknamePage(this, AvtoVseApplication.cx.resources.getString(R.string.a_imya_polizovatelya)),
            CompanyAvatarPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_logotip_kompanii))
        )
    }

    /**
     * Stores the city, then calls nextPage, which advances only if the current page reports itself
     * completed. The cast on the next line throws for any other context type.
     */
    fun pickedCity(city: City) {
        profileData.city = city
        (mContext as CreateBusinessProfileActivity).nextPage()
    }
}

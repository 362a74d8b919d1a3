/*
 * Shows the signed-in profile's upgrade price and, on the button, asks for an invoice with
 * "sn_upgrade_business_profile" and that profile's code. Status 200 passes the invoice to
 * PaymentApi.pay. Its completion block reloads profile data and closes the screen. Any other
 * status shows the server's message, and transport errors go to onFailure as a new Exception.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile

import android.os.Bundle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_sn_upgrade_business_profile.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.payments.PaymentApi
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.common.showToast
import smf.kupiavto.mvp.sn.models.ProfileData

/** My business profile's upgrade (its price, upgradePriceStr): the invoice for it is paid through PaymentApi. */
class SNUpgradeBusinessProfileActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_upgrade_business_profile)
        toolbar.setNavigationOnClickListener { finish() }
        val app = application as AvtoVseApplication
        // Without an authorized profile, a default ProfileData supplies both the shown price and
        // the code sent.
        val profile = app.commonDataRepository.authProfile.value ?: ProfileData()
        upgradePrice.text = profile.upgradePriceStr

        upgradeBtn.setOnClickListener {
            // Hidden again in the success callback before the status is checked.
            triggerHud(true)
            AvtoVseApplication.api.getInvoice(ApiCall("sn_upgrade_business_profile").addParameter("code", profile.code).payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    triggerHud(false)
                    // Body status, not the HTTP code.
                    if (result.status == 200) {
                        PaymentApi.pay(this, result.invoice) {
                            // Reloaded after payment so the upgraded profile is seen elsewhere in
                            // the app.
                            app.commonDataRepository.reloadProfileData()
                            finish()
                        }
                    } else {
                        showToast(result.message)
                    }
                }, { onFailure(Exception(it.message)) })
        }
    }
}

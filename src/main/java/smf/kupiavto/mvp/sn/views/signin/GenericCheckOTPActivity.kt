/*
 * Shows the screen where a user types the one-time code sent by email or SMS during password
 * restore, sends it to the server and routes by the reply status. onViewReady reads the
 * RestoreStatus extra, fills the hint texts, opens the keyboard, starts a looping countdown and
 * registers a pin listener. When the pin is complete, the listener calls verifyCode. verifyCode
 * builds an sn_generic_check_code JSON command, sends it through kzApi.checkSendSms off the main
 * thread and hands the reply back on the main thread to the listener's callback. On status 200 or
 * 201 the user id, token and currency are stored and GenericSetPasswordActivity is opened with the
 * restore code.
 */
package smf.kupiavto.mvp.sn.views.signin

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import cn.iwgang.countdownview.CountdownView

import com.alimuzaffar.lib.pin.PinEntryEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import ru.masterpass.fingerprint.AndroidFingerprint

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.RegisterModel
import smf.kupiavto.model.RestoreStatus

class GenericCheckOTPActivity : BaseActivity() {

    /**
     * Set first thing in onViewReady; the 200 branch uses it to publish the returned user through
     * commonDataRepository.
     */
    private lateinit var app: AvtoVseApplication
    /**
     * Read from the launching intent and used by the pin listener to fill the request's type, uuid
     * and address.
     */
    private lateinit var restoreStatus: RestoreStatus

    @SuppressLint("SetTextI18n")
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {

        app = application as AvtoVseApplication

        supportActionBar?.hide()

        val mTitleTextView  = findViewById<TextView>(R.id.toolbar_title)
        mTitleTextView.text = AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_proverochnyy_kod)

        val toolbar_back_image = findViewById<View>(R.id.toolbar_back_image) as ImageView
        toolbar_back_image.setOnClickListener { finish() }



        // Without the restoreStatus extra there is nothing to verify the code against, so the
        // screen closes.
        if(intent == null || !intent.hasExtra("restoreStatus"))
            finish()
        else{

            restoreStatus = intent.getSerializableExtra("restoreStatus") as RestoreStatus
            // The type string picks the texts. "email" shows the spam-folder hint and hides all
            // three trouble links. Any other type is treated as a phone and shows the general and
            // SMS trouble links.
            if(restoreStatus.type == "email") {
                findViewById<TextView>(R.id.sendToInfoText).text = AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_kod_kotoryy_my_otpravili_na_vash_email_adres)
                findViewById<TextView>(R.id.textViewUserPhoneNumber).text = restoreStatus.sentTo
                findViewById<TextView>(R.id.not_received_code).text = AvtoVseApplication.cx.resources.getString(R.string.a_esli_pisimo_ne_prishlo_proverite_pozhaluysta_papki_promoaktsii_ili_spamnesli_problema_ne_reshena_napishite_nam_infoautovsekz)
                findViewById<TextView>(R.id.troublesWithCode).visibility = View.GONE
                findViewById<TextView>(R.id.emailTroubles).visibility = View.GONE
                findViewById<TextView>(R.id.smsTroubles).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.sendToInfoText).text = AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_kod_kotoryy_my_otpravili_na_vash_nomer_telefona)
                findViewById<TextView>(R.id.textViewUserPhoneNumber).text = restoreStatus.sentTo
                findViewById<TextView>(R.id.troublesWithCode).visibility = View.VISIBLE
                findViewById<TextView>(R.id.emailTroubles).visibility = View.GONE
                findViewById<TextView>(R.id.smsTroubles).visibility = View.VISIBLE
            }

        }

        findViewById<PinEntryEditText>(R.id.checkCodeEditText).requestFocus()

        // The keyboard request is posted to the view's queue 200 ms after focus is requested, so
        // it runs after onViewReady has returned rather than during setup.
        findViewById<PinEntryEditText>(R.id.checkCodeEditText).postDelayed({
            val imgr = getSystemService(INPUT_METHOD_SERVICE)  as InputMethodManager
            imgr.showSoftInput(findViewById<PinEntryEditText>(R.id.checkCodeEditText), 0)
        }, 200)



        // 2 * 60 * 1000 ms = 120000 ms, two minutes. The end listener restarts the timer with the
        // same length, so it loops for as long as the screen is open.
        findViewById<CountdownView>(R.id.countDownTimerRegister).start(2 * 60 * 1000.toLong())
        findViewById<CountdownView>(R.id.countDownTimerRegister).setOnCountdownEndListener {
            findViewById<CountdownView>(R.id.countDownTimerRegister).start(2 * 60 * 1000.toLong())
        }





        // The pin listener fires once every box of the PinEntryEditText is filled, and str carries
        // the whole code.
        if ((findViewById(R.id.checkCodeEditText) as PinEntryEditText?) != null) {
            (findViewById(R.id.checkCodeEditText) as PinEntryEditText).setOnPinEnteredListener { str: CharSequence ->
                triggerHud(true)


                // sentTo is passed as both the email and the phone argument; verifyCode uses only
                // the one that matches the type.
                verifyCode(restoreStatus.type, restoreStatus.uuid, restoreStatus.sentTo, restoreStatus.sentTo, str.toString(), MyCallback {
                    // The callback receives the checkSendSms result untyped and casts it back to
                    // RegisterModel.
                    val dataModal = it as RegisterModel

                    showLog("****DataResponseOnVerify", dataModal.toString())



                    // The reply status picks the route. 200 and 201 store credentials and go to
                    // password setup, 404 shows the server message, and 429 opens the server's
                    // formUrl in WebViewActivity. Anything else shows retry text with the number,
                    // so a 500 reply shows the try-again text, the status label and 500.
                    when(dataModal.status) {



                        200 -> {
                            // Only this branch pushes objectX into userData; the 201 branch writes
                            // the preferences but leaves the repository value as it was.
                            app.commonDataRepository.userData.value = dataModal.objectX
                            val PreferencesFactory = PreferenceHelper.defaultPrefs(this)
                            PreferenceHelper.set(PreferencesFactory, "userid", dataModal.objectX.identifier)
                            PreferenceHelper.set(PreferencesFactory, "token", dataModal.objectX.token)

                            // The safe calls let the currency symbol and title be null. Each value
                            // is written with its own edit and apply.
                            PreferencesFactory.edit().putString(AvtoVseApplication.USER_CURRENCY_SYMBOL,dataModal.objectX.country?.currency?.symbol).apply()
                            PreferencesFactory.edit().putString(AvtoVseApplication.USER_CURRENCY_TITLE,dataModal.objectX.country?.currency?.title).apply()

                            triggerHud(false)


                            // A non-blank profile name gets a personalised welcome ending in "!",
                            // and a blank name gets the plain welcome.
                            if (dataModal.objectX.profile != null) {
                                dataModal.objectX.profile?.name?.let {
                                    if (it.isBlank())
                                        showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_dobro_pozhalovati))
                                    else
                                        showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_dobro_pozhalovati_) + it + "!")
                                }
                            }
                            showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_dobro_pozhalovati))

                            val intent1 = Intent(this, GenericSetPasswordActivity::class.java)
                            // The restoreCode from the reply is handed to
                            // GenericSetPasswordActivity under this key.
                            intent1.putExtra("restoreCode", dataModal.restoreCode)
                            startActivity(intent1)

                        }



                        201 -> {
                            val PreferencesFactory = PreferenceHelper.defaultPrefs(this)
                            PreferenceHelper.set(PreferencesFactory, "userid", dataModal.objectX.identifier)
                            PreferenceHelper.set(PreferencesFactory, "token", dataModal.objectX.token)

                            PreferencesFactory.edit().putString(AvtoVseApplication.USER_CURRENCY_SYMBOL,dataModal.objectX.country?.currency?.symbol).apply()
                            PreferencesFactory.edit().putString(AvtoVseApplication.USER_CURRENCY_TITLE,dataModal.objectX.country?.currency?.title).apply()

                            triggerHud(false)
                            val intent1 = Intent(this, GenericSetPasswordActivity::class.java)
                            intent1.putExtra("restoreCode", dataModal.restoreCode)
                            startActivity(intent1)

                        }


                        404 -> {
                            triggerHud(false)
                            showToast(this, dataModal.message)
                        }


                        429 ->{
                            val toStart = Intent(this@GenericCheckOTPActivity, WebViewActivity::class.java)
                            toStart.putExtra("type", "notification")
                            toStart.putExtra("notification", dataModal.formUrl)
                            startActivity(toStart)
                        }


                        else -> {
                            triggerHud(false)
                            showToast(this, getString(R.string.try_again) + " " + AvtoVseApplication.cx.resources.getString(R.string.a_status_) + dataModal.status)
                        }


                    }




                })
            }
        }
    }



    /**
     * Builds the body as {"command", "params"} and sends it. For type "email" the email argument
     * must be non-null, and for any other type the phone must be, or the !! throws. Every "+" is
     * stripped from the phone, so "+123" is sent as "123". A successful reply goes to myCallback
     * after a 404 toast, and a stream error hides the HUD without calling myCallback.
     */
    private fun verifyCode(type: String, uuid: String, email: String?, phone: String?, code: String, myCallback: MyCallback) {

        val fingerprint: String = AndroidFingerprint.GetFingerprint(this)
        val jsonCmd = JSONObject()
        val jsonParam = JSONObject()

        jsonCmd.put("command", "sn_generic_check_code")

        // params is attached before it is filled. The JSONObject keeps the reference, so the puts
        // below still appear when toString() is called.
        jsonCmd.put("params", jsonParam)

        jsonParam.put("type", type)
        jsonParam.put("uuid", uuid)
        if(type == "email")
            jsonParam.put("email", email!!)
        else
            jsonParam.put("phone", phone!!.replace("+",""))
        jsonParam.put("code", code)
        jsonParam.put("d_id", AvtoVseApplication.getDeviceID(this))
        jsonParam.put("fingerprint", fingerprint)
        // This empty default is replaced by the stored referrer when the preference holds one.
        jsonParam.put("referrer", "")

        val sharedPreferences = PreferenceHelper.defaultPrefs(AvtoVseApplication.cx)
        sharedPreferences.getString("referrer", "")?.let { jsonParam.put("referrer", it) }





        val cmd = jsonCmd.toString()



        // The request runs on a new thread and the result is observed on the main thread, so the
        // callback can update views and start activities.
        AvtoVseApplication.kzApi.checkSendSms(cmd)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->





                    Log.i("RESULT", result.toString())

                    // A 404 reply shows the server message here, before the callback's own 404
                    // branch runs.
                    if(result.status == 404)
                        showToast(this, result.message)

                    myCallback.process(result)


                }, { error ->
                    triggerHud(false)
                    // Network or parsing errors end up here: the HUD is hidden and a bad-code
                    // toast is shown.
                    showToast(this, getString(R.string.bad_code))
                    Log.e("ErrorCHECKSMS", "Error")
                })




    }




    override fun getContentView(): Int {
        return R.layout.activity_generic_otp
    }



}

/*
 * Runs phone-number registration in two steps: the user enters a number under a country-specific
 * mask and requests an SMS, then types the received code to verify it. onViewReady either shows
 * the number form or, when the launching intent carries a "phone" extra, sends the SMS at once and
 * clears firstTime. sendSMS posts a "sendSms" JSON command and, on status 200, switches to the
 * code panel through showVerifyCode, whose pin listener calls verifyCode; verifyCode posts
 * "checkSms" and hands the response back through a MyCallback. The firstTime flag then decides
 * between storing user id, token and currency and moving on, or just returning the phone number to
 * the caller. Both requests run on a new thread and deliver their results on the main thread,
 * where the views are updated.
 */
package smf.kupiavto.activity.register

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.selector
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.components.EditTextPhoneNumberMask
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.Config
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.RegisterModel
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileActivity
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileActivity

class RegisterActivity : BaseActivity() {

    /**
     * Masks handed to EditTextPhoneNumberMask, one # per digit position; the Kazakh and Russian
     * masks have ten positions and the Uzbek one has nine.
     */
    val maskPhoneNumberKaz: String = "### ### ## ##"
    val maskPhoneNumberRus: String = "### ### ## ##"
    val maskPhoneNumberUz: String = "## ### ## ##"

    /**
     * Digits put in front of the typed number, without a "+", when the SMS is requested; each
     * country branch below keeps it equal to the prefix shown in the picker.
     */
    var countryCode: String = "7"
    /**
     * Becomes false only when the activity is started with a "phone" extra, and chooses which
     * branch of a 200 verify result runs.
     */
    private var firstTime: Boolean = true

    @SuppressLint("SetTextI18n")
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {

        supportActionBar?.title = getString(R.string.register)

        // In this path the number form is skipped and the code panel appears only if the request
        // succeeds.
        intent?.let {
            if (it.hasExtra("phone")) {
                firstTime = false
                sendSMS(it.getStringExtra("phone"))
            }
        }

        if (firstTime) {
            showSendSms()
        }

        // Kept in a var because every country switch must remove this exact watcher before adding
        // the next one, or both masks would stay attached to the field.
        var textWatcher = EditTextPhoneNumberMask.insert(editTextPhoneNumber, maskPhoneNumberKaz)

        imageViewRegisterSendSmsCountryFlag.background = ContextCompat.getDrawable(this, R.drawable.ic_kazakh_flag_small)
        textVIewRegisterSendSmsCountryPicker.text = "+7"

        editTextPhoneNumber.addTextChangedListener(textWatcher)
        editTextPhoneNumber.hint = "XXX XXX XX XX"

        linearLayoutRegisterChangeRegion.setOnClickListener {
            // List positions 0, 1 and 2 match the branches below; each one swaps the mask, clears
            // the field, changes the flag and updates both the shown prefix and countryCode.
            selector(AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_stranu), listOf(AvtoVseApplication.cx.resources.getString(R.string.a_kazahstan), AvtoVseApplication.cx.resources.getString(R.string.a_rossiya), AvtoVseApplication.cx.resources.getString(R.string.a_uzbekistan))) { _, i ->
                when (i) {

                    0 -> {
                        editTextPhoneNumber.removeTextChangedListener(textWatcher)

                        val mask2 = EditTextPhoneNumberMask.insert(editTextPhoneNumber, maskPhoneNumberKaz)
                        editTextPhoneNumber.addTextChangedListener(mask2)
                        textWatcher = mask2
                        editTextPhoneNumber.hint = "XXX XXX XX XX"
                        // Digits typed under the previous mask are thrown away, so the new mask
                        // starts on an empty field.
                        editTextPhoneNumber.setText("")

                        imageViewRegisterSendSmsCountryFlag.background = ContextCompat.getDrawable(this, R.drawable.ic_kazakh_flag_small)
                        textVIewRegisterSendSmsCountryPicker.text = "+7"
                        countryCode = "7"
                    }

                    1 -> {
                        editTextPhoneNumber.removeTextChangedListener(textWatcher)

                        val mask2 = EditTextPhoneNumberMask.insert(editTextPhoneNumber, maskPhoneNumberRus)
                        editTextPhoneNumber.addTextChangedListener(mask2)
                        textWatcher = mask2
                        editTextPhoneNumber.hint = "XXX XXX XX XX"
                        editTextPhoneNumber.setText("")

                        imageViewRegisterSendSmsCountryFlag.background = ContextCompat.getDrawable(this, R.drawable.ic_russia_flag_small)
                        // The shown prefix and countryCode carry the same digits because the
                        // latter is joined directly to the typed number, e.g. "71" + "9001234567"
                        // gives "719001234567".
                        textVIewRegisterSendSmsCountryPicker.text = "+71"
                        countryCode = "71"
                    }

                    2 -> {
                        editTextPhoneNumber.removeTextChangedListener(textWatcher)

                        val mask2 = EditTextPhoneNumberMask.insert(editTextPhoneNumber, maskPhoneNumberUz)
                        editTextPhoneNumber.addTextChangedListener(mask2)
                        textWatcher = mask2
                        editTextPhoneNumber.hint = "XX XXX XX XX"
                        editTextPhoneNumber.setText("")

                        imageViewRegisterSendSmsCountryFlag.background = ContextCompat.getDrawable(this, R.drawable.ic_uzbekistan_flag_small)
                        textVIewRegisterSendSmsCountryPicker.text = "+84"
                        countryCode = "84"
                    }
                }
            }
        }
    }

    /**
     * Layout that the synthetic view references in this class come from.
     */
    override fun getContentView(): Int = R.layout.activity_register

    /**
     * Asks whether to create a personal or a business profile; either choice dismisses the dialog
     * and opens the matching screen with isFromRegister set to true, while this activity stays
     * open underneath.
     */
    private fun createProfile() {
        val dialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_profile_types, false)
                .show()
        val view = dialog.view
        val linearLayoutProfilePersonal = view.findViewById<TextView>(R.id.linearLayoutProfilePersonal)
        val linearLayoutProfileBusiness = view.findViewById<TextView>(R.id.linearLayoutProfileBusiness)
        val textViewPostTypesCancel = view.findViewById<TextView>(R.id.textViewPostTypesCancel)
        val viewPostTypePokupkaLine = view.findViewById<View>(R.id.viewPostTypePokupkaLine)

        // The cancel row and its divider are hidden, so the dialog offers only the two profile
        // choices.
        textViewPostTypesCancel.visibility = View.GONE
        viewPostTypePokupkaLine.visibility = View.GONE

        linearLayoutProfilePersonal.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this, CreateProfileActivity::class.java)
            intent.putExtra("isFromRegister", true)
            startActivity(intent)
        }
        linearLayoutProfileBusiness.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this, CreateBusinessProfileActivity::class.java)
            intent.putExtra("isFromRegister", true)
            startActivity(intent)
        }
        textViewPostTypesCancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    // Returns the last standalone 4-digit number found in the message
    private fun parseCode(message: String): String {
        var code = ""
        val p = Pattern.compile("\\b\\d{4}\\b")
        val m: Matcher = p.matcher(message)
        // Each match overwrites code, so the last one wins: "Code 1234, ref 5678" yields "5678",
        // and text with no match yields "". The word boundaries stop a match inside a longer digit
        // run, so "12345" gives nothing.
        while (m.find()) {
            code = m.group(0)
        }
        return code
    }

    /**
     * Sends {"command":"sendSms","params":{"phone":…,"force":1,"d_id":…}} for the full number,
     * country digits included.
     */
    private fun sendSMS(number: String?) {
        val objectRedisterSMS = JSONObject()
        val dataObjectRegisterSMS = JSONObject()
        objectRedisterSMS.put("command", "sendSms")
        // The params object is attached before it is filled; JSONObject keeps the reference, so
        // the keys put afterwards still appear when it is serialised.
        objectRedisterSMS.put("params", dataObjectRegisterSMS)
        dataObjectRegisterSMS.put("phone", number)
        dataObjectRegisterSMS.put("force", 1)
        dataObjectRegisterSMS.put("d_id", AvtoVseApplication.getDeviceID(this))

        val phoneNumberDataStr = objectRedisterSMS.toString()
        showLog("PhoneNumberDataStr", phoneNumberDataStr)

        // The request runs off the main thread and the result is observed on the main thread, so
        // the handlers below can touch views directly.
        AvtoVseApplication.kzApi.sendSms(phoneNumberDataStr).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dataSendResponse: ServerResponse ->
                    when (dataSendResponse.status) {
                        200 -> {
                            // Connectivity is checked again after the server accepted; if it is
                            // gone the screen stays on the number form and the button is unlocked.
                            if (Config.newInstance(this).isNetworkAvailable(this)) {
                                showVerifyCode(number)
                                showToast(this, getString(R.string.success_send))
                            } else {
                                buttonSendSms.isClickable = true
                                buttonSendSms.isEnabled = true
                                showToast(this, getString(R.string.no_internet))
                            }
                        }
                        // A 429 opens the server-supplied formUrl in WebViewActivity as a
                        // "notification" page.
                        429 -> {
                            buttonSendSms.isClickable = true
                            buttonSendSms.isEnabled = true
                            val goToWebViewForNotificationIntent = Intent(this, WebViewActivity::class.java)
                            goToWebViewForNotificationIntent.putExtra("type", "notification")
                            goToWebViewForNotificationIntent.putExtra("notification", dataSendResponse.formUrl)
                            startActivity(goToWebViewForNotificationIntent)
                        }
                        // A 201 shows the server message, and nothing at all if that message is
                        // null.
                        201 -> {
                            buttonSendSms.isClickable = true
                            buttonSendSms.isEnabled = true
                            dataSendResponse.message?.let {
                                showToast(this, it)
                            }
                        }
                        // A 203 shows a fixed wait message instead of any server text.
                        203 -> {
                            buttonSendSms.isClickable = true
                            buttonSendSms.isEnabled = true
                            showToast(this, getString(R.string.wait))
                        }
                        else -> {
                            buttonSendSms.isClickable = true
                            buttonSendSms.isEnabled = true
                            dataSendResponse.message?.let {
                                showToast(this, it)
                            }
                        }
                    }
                }, { e ->
                    buttonSendSms.isClickable = true
                    buttonSendSms.isEnabled = true
                    try {
                        showToast(this, e.message)
                    } catch (e: Exception) {

                    }
                })
    }

    /**
     * Switches to the number panel and binds its handlers; onBackPressed calls it again, and
     * setOnClickListener replaces the earlier listeners instead of stacking them.
     */
    private fun showSendSms() {
        linearLayoutSendSms.visibility = View.VISIBLE
        linearLayoutCheckCode.visibility = View.GONE

        val htmlAsSpannable = AvtoVseApplication.cx.resources.getString(R.string.a_prodolzhaya_ya_podtverzhdayu_chto_oznakomlen_so_vsemi_punktami_span_stylecolor007affnastoyaschego_dogovoraspan_i_prinimayu_ih)
        // The string resource holds HTML markup, which is rendered into styled text here.
        textViewLicenceTitle.text = Html.fromHtml(htmlAsSpannable)

        textViewLicenceTitle.setOnClickListener {
            val goToWebViewForLicenceIntent = Intent(this, WebViewActivity::class.java)
            goToWebViewForLicenceIntent.putExtra("type", "license")
            startActivity(goToWebViewForLicenceIntent)
        }
        buttonSendSms.setOnClickListener {

            // Nothing is validated or sent until the licence checkbox is ticked.
            if (checkBoxAcceptLicense.isChecked) {
                var isCorrectControl = true
                var number = ""

                // The length check runs on the raw field text before spaces are removed, so any
                // spaces in the field count towards the 10-character minimum.
                if (editTextPhoneNumber.text.toString() != "" && editTextPhoneNumber.text.length > 9) {
                    textInputLayoutPhoneNumber.error = null
                    number = editTextPhoneNumber.text.toString().replace(" ", "")
                } else {
                    textInputLayoutPhoneNumber.error = getString(R.string.invalid_number)
                    isCorrectControl = false
                }

                if (isCorrectControl) {
                    // The button stays locked while the request is in flight so it cannot be sent
                    // twice; every outcome in sendSMS, including showVerifyCode on success,
                    // unlocks it again.
                    buttonSendSms.isClickable = false
                    buttonSendSms.isEnabled = false

                    // With no connection the request is never made and the button is unlocked
                    // right away.
                    if (!Config.newInstance(this).isNetworkAvailable(this)) {
                        showToast(this, getString(R.string.no_internet))
                        buttonSendSms.isClickable = true
                        buttonSendSms.isEnabled = true
                    } else {
                        Log.i("Clicked Send", "SMS")
                        showLog("Number", countryCode + number)
                        sendSMS(countryCode + number)
                    }
                }
            } else {
                showToast(this, getString(R.string.first_accept_lience))
            }
        }
    }

    /**
     * Switches to the code panel for the given number, which is shown with a leading "+", and
     * wires the pin field to verifyCode.
     */
    private fun showVerifyCode(number: String?) {
        buttonSendSms.isClickable = true
        buttonSendSms.isEnabled = true
        textViewUserPhoneNumber.text = "+$number"
        textViewUserPhoneNumber.text = "+$number"
        countDownTimerRegister.visibility = View.VISIBLE

        linearLayoutSendSms.visibility = View.GONE
        linearLayoutCheckCode.visibility = View.VISIBLE

        checkCodeEditText.requestFocus()
        // The keyboard is requested 200 ms after focus rather than at once.
        checkCodeEditText.postDelayed({
            val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.showSoftInput(checkCodeEditText, 0)
        }, 200)

        // 120000 ms is a two-minute countdown; the end listener starts it again, so it keeps
        // repeating while the panel is shown without sending a new SMS.
        countDownTimerRegister.start(120000)
        countDownTimerRegister.setOnCountdownEndListener {
            countDownTimerRegister.start(120000)
        }

        // A completed pin shows the progress HUD and starts verification with the number this
        // panel was opened for.
        checkCodeEditText?.setOnPinEnteredListener { pinStr: CharSequence ->
            triggerHud(true)
            verifyCode(number, pinStr.toString(), object : MyCallback {
                override fun process(obj: Any?) {
                    val dataUserResponse = obj as RegisterModel?
                    val isProfile = dataUserResponse!!.objectX.profile != null && dataUserResponse.objectX.profile!!.code.isNotEmpty()

                    showLog("****DataResponse", dataUserResponse.toString())
                    when (dataUserResponse.status) {
                        200 -> {
                            // In the normal flow the session is stored; when opened with a "phone"
                            // extra the activity only reports the verified number back.
                            if (firstTime) {
                                PreferenceHelper.set(PreferenceHelper.defaultPrefs(this@RegisterActivity), "userid", dataUserResponse.objectX.identifier)
                                PreferenceHelper.set(PreferenceHelper.defaultPrefs(this@RegisterActivity), "token", dataUserResponse.objectX.token)
                                // Currency symbol and title come through safe calls, so a missing
                                // country or currency stores null under these keys.
                                PreferenceHelper.defaultPrefs(this@RegisterActivity).edit().putString(AvtoVseApplication.USER_CURRENCY_SYMBOL, dataUserResponse.objectX?.country?.currency?.symbol).apply()
                                PreferenceHelper.defaultPrefs(this@RegisterActivity).edit().putString(AvtoVseApplication.USER_CURRENCY_TITLE, dataUserResponse.objectX?.country?.currency?.title).apply()

                                triggerHud(false)
                                if (isProfile) {
                                    // A null profile name skips the greeting, a blank one gives
                                    // the plain greeting, and either way MainActivity is started.
                                    dataUserResponse.objectX.profile?.name?.let {
                                        if (it.isBlank()) {
                                            showToast(this@RegisterActivity, AvtoVseApplication.cx.resources.getString(R.string.a_dobro_pozhalovati))
                                        } else {
                                            showToast(this@RegisterActivity, AvtoVseApplication.cx.resources.getString(R.string.a_dobro_pozhalovati_) + it + "!")
                                        }
                                    }

                                    startActivity(Intent(this@RegisterActivity, MainActivity::class.java))
                                } else {
                                    createProfile()
                                }

                            } else {
                                // The caller gets RESULT_OK with the verified number under
                                // "phone", and nothing is written to preferences in this branch.
                                setResult(Activity.RESULT_OK, Intent().putExtra("phone", number))
                                finish()
                            }
                        }
                        // A 201 stores the same session values as the first-time 200 path but
                        // always goes on to profile creation, whether or not a profile exists.
                        201 -> {
                            PreferenceHelper.set(PreferenceHelper.defaultPrefs(this@RegisterActivity), "userid", dataUserResponse.objectX.identifier)
                            PreferenceHelper.set(PreferenceHelper.defaultPrefs(this@RegisterActivity), "token", dataUserResponse.objectX.token)
                            PreferenceHelper.defaultPrefs(this@RegisterActivity).edit().putString(AvtoVseApplication.USER_CURRENCY_SYMBOL, dataUserResponse.objectX?.country?.currency?.symbol).apply()
                            PreferenceHelper.defaultPrefs(this@RegisterActivity).edit().putString(AvtoVseApplication.USER_CURRENCY_TITLE, dataUserResponse.objectX?.country?.currency?.title).apply()

                            triggerHud(false)
                            createProfile()
                        }
                        // A 429 opens the server formUrl in WebViewActivity, the same way sendSMS
                        // handles it.
                        429 -> {
                            val goToWebViewForNotificationIntent = Intent(this@RegisterActivity, WebViewActivity::class.java)
                            goToWebViewForNotificationIntent.putExtra("type", "notification")
                            goToWebViewForNotificationIntent.putExtra("notification", dataUserResponse.formUrl)
                            startActivity(goToWebViewForNotificationIntent)
                        }
                        404 -> {
                            triggerHud(false)
                            showToast(this@RegisterActivity, dataUserResponse.message)
                        }
                        else -> {
                            triggerHud(false)
                            // Any other status is appended to the retry text, e.g. a 500 ends the
                            // toast with the status text followed by "500".
                            showToast(this@RegisterActivity, getString(R.string.try_again) + " " + AvtoVseApplication.cx.resources.getString(R.string.a_status_) + dataUserResponse.status)
                        }
                    }
                }
            })
        }
    }

    /**
     * Sends a "checkSms" command with the number, the typed code and the device id, then passes
     * the parsed RegisterModel to the callback on the main thread.
     */
    private fun verifyCode(number: String?, code: String, myCallback: MyCallback) {
        val objectVerifySms = JSONObject()
        val dataObjectVerifySms = JSONObject()
        objectVerifySms.put("command", "checkSms")
        objectVerifySms.put("params", dataObjectVerifySms)
        // Any "+" is removed before sending, so "+77001234567" goes out as "77001234567".
        dataObjectVerifySms.put("phone", number!!.replace("+", ""))
        dataObjectVerifySms.put("code", code)
        dataObjectVerifySms.put("d_id", AvtoVseApplication.getDeviceID(this))

        AvtoVseApplication.kzApi.checkSendSms(objectVerifySms.toString()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dataUserResponse: RegisterModel? ->
                    Log.i("RESULT", dataUserResponse.toString())
                    // On 404 the server message is shown here, and the callback still runs
                    // afterwards.
                    if (dataUserResponse!!.status == 404) {
                        showToast(this, dataUserResponse.message)
                    }
                    myCallback.process(dataUserResponse)
                }, {
                    // A failed request hides the HUD and reports a bad code, and the callback is
                    // never invoked.
                    triggerHud(false)
                    showToast(this, getString(R.string.bad_code))
                    Log.e("ErrorCHECKSMS", "Error")
                })

    }

    /**
     * From the code panel Back returns to the number form; from the number form it opens the home
     * screen, finishes the activity and ends the process with System.exit(0).
     */
    override fun onBackPressed() {
        if (linearLayoutCheckCode.visibility == View.VISIBLE) {
            showSendSms()
        } else {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
            System.exit(0)
        }
    }
}

/*
 * Registers a user by email and name, or signs them in through Facebook login or Google One Tap,
 * all from one screen. onViewReady wires the back button, the email form and both social buttons.
 * Each path reads a referrer from default preferences and calls app.commonDataRepository inside
 * GenericSignInActivity.proceedWithUA, showing the HUD while the request runs. The email path
 * opens GenericCheckOTPActivity on status 200 or 201. Both social paths pass their RegisterModel
 * to processSignInResult, which stores the session and opens either the profile-type dialog or
 * MainActivity. Activity results are routed by request code: One Tap results are handled here, and
 * all others go to the Facebook callbackManager.
 */
package smf.kupiavto.mvp.sn.views.signin

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes

import kotlinx.android.synthetic.main.activity_generic_email_signup.*

import ru.masterpass.fingerprint.AndroidFingerprint

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.model.RegisterModel
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileActivity
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileActivity

class GenericRegisterByEmailActivity : BaseActivity() {

    /**
     * Assigned at the start of onViewReady, before any listener that uses commonDataRepository can
     * fire; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var app: AvtoVseApplication
    /**
     * Shared by the Facebook callback registered in setupFBLogin and the forwarding in
     * onActivityResult, which is how Facebook results reach that callback.
     */
    val callbackManager = CallbackManager.Factory.create()

    /**
     * Set to false when the user cancels One Tap; nothing in this class reads it.
     */
    private var showOneTapUI = true

    /**
     * Assigned in setupGLogin, which onViewReady calls, so a REQ_ONE_TAP result can only come back
     * after both of these exist.
     */
    private lateinit var oneTapClient: SignInClient
    private lateinit var signInRequest: BeginSignInRequest
    /**
     * The request code passed to startIntentSenderForResult; onActivityResult matches on it to
     * tell One Tap results apart from Facebook ones.
     */
    private val REQ_ONE_TAP = 2
    private val REQ_FB = 2
    private val TAG = "GenericRegisterByEmail"


    /**
     * Shows a dialog asking for a personal or business profile. Both choices close it and open the
     * matching creation activity with isFromRegister set to true. The third option and its
     * separator line are hidden, so only two choices are visible.
     */
    private fun createProfile(){
        val dialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_profile_types, false).show()
        val dialogView = dialog.view
        val personal = dialogView.findViewById<View>(R.id.linearLayoutProfilePersonal) as TextView
        val business = dialogView.findViewById<View>(R.id.linearLayoutProfileBusiness) as TextView
        val pay = dialogView.findViewById<View>(R.id.textViewPostTypesCancel) as TextView
        val paySep = dialogView.findViewById<View>(R.id.viewPostTypePokupkaLine) as View
        // Hiding both the option and its divider keeps the layout from showing a stray line under
        // the two remaining choices.
        pay.visibility = View.GONE
        paySep.visibility = View.GONE
        personal.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this, CreateProfileActivity::class.java)
            intent.putExtra("isFromRegister", true)
            startActivity(intent)
        }
        business.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this, CreateBusinessProfileActivity::class.java)
            intent.putExtra("isFromRegister", true)
            startActivity(intent)
        }
        pay.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Prepares the Facebook button. A tap starts a login asking for email, public profile and
     * friends permissions. The registered callback turns a successful login into a backend
     * sign-in.
     */
    private fun setupFBLogin(){
        // Logging out first clears any cached Facebook session, so each tap runs a fresh login
        // instead of silently reusing an old token.
        LoginManager.getInstance().logOut()
        loginFacebook.setOnClickListener {
            LoginManager.getInstance().logIn(this, listOf("email", "public_profile", "user_friends"))
        }
        // The callback fires only after callbackManager.onActivityResult forwards the login result
        // from onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onCancel() {
                Toast.makeText(this@GenericRegisterByEmailActivity, AvtoVseApplication.cx.resources.getString(R.string.a_vy_otmenili_vhod_cherez_facebook_), Toast.LENGTH_LONG).show()
            }

            override fun onError(exception: FacebookException) {
                Toast.makeText(this@GenericRegisterByEmailActivity, AvtoVseApplication.cx.resources.getString(R.string.a_chtoto_poshlo_ne_tak_na_storone_facebook_poprobuyte_pozhaluysta_drugoy_metod_vhoda_), Toast.LENGTH_LONG).show()
            }

            // Sends the Facebook token, user id and app id, plus the stored referrer, to
            // signInWithFacebook. A success goes through processSignInResult; a failure hides the
            // HUD and shows a long toast.
            override fun onSuccess(result: LoginResult?) {
                // The !! throws a NullPointerException if the SDK delivers a null result.
                val accessToken = result!!.accessToken
                Log.i("fbauth", "Facebook access token received")
                val appID = accessToken.applicationId
                val fbUserAccessToken = accessToken.token
                val fbUserId = accessToken.userId
                // Falls back to an empty string when no referrer was saved, so the repository
                // always receives a non-null value.
                val referrer = PreferenceHelper.defaultPrefs(AvtoVseApplication.cx).getString("referrer", "") ?: ""
                // Captured so the nested lambdas refer to the activity rather than to the
                // anonymous callback object.
                val context = this@GenericRegisterByEmailActivity
                GenericSignInActivity.proceedWithUA(context) {
                    context.triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.a_vhodim_v_prilozhenie))

                    app.commonDataRepository.signInWithFacebook(fbUserAccessToken, fbUserId, appID, referrer)
                            .addOnSuccessListener { data ->
                                context.triggerHud(false, "")
                                context.processSignInResult(data)
                            }.addOnFailureListener {
                                context.triggerHud(false, "")
                                Toast.makeText(context, AvtoVseApplication.cx.resources.getString(R.string.a_chtoto_poshlo_ne_tak_na_storone_facebook_poprobuyte_pozhaluysta_drugoy_metod_vhoda_), Toast.LENGTH_LONG).show()
                            }
                }
            }
        })
    }

    /**
     * Builds the One Tap client and request, then makes the Google button start the flow.
     * beginSignIn returns a pending intent, and launching it sends the chosen credential back
     * through onActivityResult with REQ_ONE_TAP.
     */
    private fun setupGLogin(){
        oneTapClient = Identity.getSignInClient(this)

        // Both password and Google ID token credentials are accepted. With authorized-account
        // filtering off, any Google account on the device is offered, not only ones that signed in
        // before. Auto-select lets a single matching credential be chosen without a prompt.
        signInRequest =  BeginSignInRequest.builder()
            .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                .setSupported(true)
                .build())
            .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                .setSupported(true)
                .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .setFilterByAuthorizedAccounts(false)
                .build())
            .setAutoSelectEnabled(true)
            .build()

        loginGoogle.setOnClickListener {
            // Passing this as the listener owner ties both listeners to the activity's lifecycle,
            // so they are not called after it stops.
            oneTapClient.beginSignIn(signInRequest)
                    .addOnSuccessListener(this) { result ->
                        try {
                            startIntentSenderForResult(
                                    result.pendingIntent.intentSender, REQ_ONE_TAP,
                                    null, 0, 0, 0, null)
                        } catch (e: IntentSender.SendIntentException) {
                            Log.e(TAG, "Couldn't start One Tap UI: ${e.localizedMessage}")
                        }
                    }
                    .addOnFailureListener(this) { e ->
                        Log.d(TAG, e.localizedMessage)
                    }
        }
    }

    /**
     * A One Tap result is decoded into a credential here. If the credential has a Google ID token,
     * it is sent with the account id and referrer to signInWithGoogle, and the answer goes to
     * processSignInResult. If the token is null, nothing happens. Any other request code is
     * forwarded to the Facebook callbackManager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            REQ_ONE_TAP -> {
                try {
                    // Throws ApiException when the user dismissed the UI or the flow failed, which
                    // moves control to the status-code branch below.
                    val credential = oneTapClient.getSignInCredentialFromIntent(data)
                    val idToken = credential.googleIdToken
                    val username = credential.id
                    when {
                        idToken != null -> {
                            val referrer = PreferenceHelper.defaultPrefs(AvtoVseApplication.cx).getString("referrer", "") ?: ""
                            GenericSignInActivity.proceedWithUA(this) {
                                triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.a_vhodim_v_prilozhenie))
                                app.commonDataRepository.signInWithGoogle(idToken, username, referrer)
                                    .addOnSuccessListener { data ->
                                        triggerHud(false, "")
                                        processSignInResult(data) }.addOnFailureListener {
                                        triggerHud(false, "")
                                        Toast.makeText(this@GenericRegisterByEmailActivity, AvtoVseApplication.cx.resources.getString(R.string.a_chtoto_poshlo_ne_tak_na_storone_google_poprobuyte_pozhaluysta_drugoy_metod_vhoda_), Toast.LENGTH_LONG).show()
                                    }
                            }
                        }
                    }
                } catch (e: ApiException) {
                    // CANCELED and NETWORK_ERROR each get their own toast. Every other status
                    // shows the generic Google error toast and logs the exception message.
                    when (e.statusCode) {
                        CommonStatusCodes.CANCELED -> {
                            Toast.makeText(this, AvtoVseApplication.cx.resources.getString(R.string.a_vy_otmenili_vhod_cherez_google_), Toast.LENGTH_LONG).show()
                            showOneTapUI = false
                        }
                        CommonStatusCodes.NETWORK_ERROR -> {
                            Toast.makeText(this, AvtoVseApplication.cx.resources.getString(R.string.a_problemy_s_soedineniem_internet_), Toast.LENGTH_LONG).show()
                            Log.d(TAG, "One-tap encountered a network error.")
                        }
                        else -> {
                            Toast.makeText(this, AvtoVseApplication.cx.resources.getString(R.string.a_chtoto_poshlo_ne_tak_na_storone_google_poprobuyte_pozhaluysta_drugoy_metod_vhoda_), Toast.LENGTH_LONG).show()
                            Log.d(TAG, "Couldn't get credential from result." +
                                    " (${e.localizedMessage})")
                        }
                    }
                }
            } else -> callbackManager.onActivityResult(requestCode, resultCode, data)
        }

        // Called after the branches, so the superclass sees every result, including ones already
        // handled here.
        super.onActivityResult(requestCode, resultCode, data)

    }

    @SuppressLint("SetTextI18n")
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        app = application as AvtoVseApplication
        supportActionBar?.hide()

        toolbar_title.text = AvtoVseApplication.cx.resources.getString(R.string.a_registratsiya_v_carnet)

        toolbar_back_image.setOnClickListener {
            finish()
        }

        buttonSendSms.setOnClickListener {
            // The device fingerprint is computed again on each tap and sent along with the sign-up
            // request.
            val fingerprint = AndroidFingerprint.GetFingerprint(this)
            val e = loginEmail.text.toString()
            val n = loginName.text.toString()
            // A minimal email check: "a@b" passes, while "ab" or "   " shows the missing-email
            // alert. The name is only checked after the email passes.
            if (e.isNotBlank() && e.contains('@')){
                if (n.isNotBlank()){
                    val referrer = PreferenceHelper.defaultPrefs(AvtoVseApplication.cx).getString("referrer", "") ?: ""
                    GenericSignInActivity.proceedWithUA(this) {
                        triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.a_proveryaem_dannye))

                        // The HUD is hidden as soon as the response arrives, and the branch is
                        // then chosen by data.status.
                        app.commonDataRepository.genericSignUP(e, n, fingerprint, referrer)
                            .addOnSuccessListener { data ->
                                triggerHud(false, "")
                                when (data.status) {
                                    // 200 or 201 moves to the one-time-code screen and passes
                                    // restoreStatus along.
                                    200, 201 -> {
                                        val intent = Intent(this@GenericRegisterByEmailActivity, GenericCheckOTPActivity::class.java)
                                        intent.putExtra("restoreStatus", data.restoreStatus)
                                        startActivity(intent)
                                    }
                                    400, 403, 404 -> {
                                        triggerHud(false)
                                        showToast(this@GenericRegisterByEmailActivity, data.message)
                                    }

                                    // 429 opens WebViewActivity as a notification showing
                                    // data.formUrl, instead of a toast.
                                    429 -> {
                                        val intent2 = Intent(this@GenericRegisterByEmailActivity, WebViewActivity::class.java)
                                        intent2.putExtra("type", "notification")
                                        intent2.putExtra("notification", data.formUrl)
                                        startActivity(intent2)
                                    }
                                    // 202 shows the server message, just like the 400, 403 and 404
                                    // branch.
                                    202 -> {
                                        triggerHud(false)
                                        showToast(this@GenericRegisterByEmailActivity, data.message)
                                    }
                                    else -> {
                                        // Any other status shows the try-again text followed by
                                        // the number, e.g. status 500 ends the toast with "500".
                                        triggerHud(false)
                                        showToast(this@GenericRegisterByEmailActivity, getString(R.string.try_again) + " " + AvtoVseApplication.cx.resources.getString(R.string.a_status_) + data.status)
                                    }
                                }
                            }.addOnFailureListener {
                                triggerHud(false, "")
                                Toast.makeText(this@GenericRegisterByEmailActivity, AvtoVseApplication.cx.resources.getString(R.string.a_chtoto_poshlo_ne_tak_poprobuyte_pozhaluysta_esche_raz_ili_drugoy_metod_vhoda_), Toast.LENGTH_LONG).show()
                            }
                    }
                } else {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_imya))
                    // The empty lambda just closes the alert; the user stays on the form to
                    // correct the field.
                    builder.setPositiveButton(android.R.string.ok) { dialog, which -> }
                    builder.show()
                }
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_email))
                builder.setPositiveButton(android.R.string.ok) { dialog, which -> }
                builder.show()
            }
        }

        setupFBLogin()
        setupGLogin()

    }

    /**
     * Returns the layout that the synthetic view imports, such as loginEmail and toolbar_title,
     * are bound to.
     */
    override fun getContentView(): Int {
        return R.layout.activity_generic_email_signup
    }

    /**
     * Handles a backend answer from either social login. On 200 and 201 it saves the session; 400,
     * 403, 404 and 429 are treated as in the email form, and every other status shows a try-again
     * toast with the number. This method is public, unlike the other helpers in this class.
     */
    fun processSignInResult(result: RegisterModel){
        showLog("****DataResponse", result.toString())
        when (result.status) {
            200 -> {
                // A profile without a code still has to be created
                val needProfile = result.objectX.profile?.code?.isEmpty() ?: true
                app.commonDataRepository.userData.value = result.objectX
                val sharedPref = PreferenceHelper.defaultPrefs(this)
                // Uses the set operator imported from PreferenceHelper to write the identifier and
                // token. The currency values are written through separate apply() edits just
                // below.
                sharedPref["userid"] = result.objectX.identifier
                sharedPref["token"] = result.objectX.token
                sharedPref.edit().putString(AvtoVseApplication.USER_CURRENCY_SYMBOL, result.objectX.country?.currency?.symbol).apply()
                sharedPref.edit().putString(AvtoVseApplication.USER_CURRENCY_TITLE, result.objectX.country?.currency?.title).apply()
                triggerHud(false)
                if (needProfile){
                    createProfile()
                } else {
                    // The welcome toast appears only when a profile name exists: a non-blank name
                    // is added to the greeting, and a blank one gets the plain greeting. A null
                    // name skips the toast but still opens MainActivity.
                    result.objectX.profile?.name?.let { name ->
                        if (name.isNotBlank()){
                            showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_dobro_pozhalovati_) + name + "!")
                        } else showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_dobro_pozhalovati))
                    }
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                }
            }
            // Unlike 200, this branch saves the same session data but always opens the
            // profile-type dialog, whatever the profile code is.
            201 -> {
                val needProfile = result.objectX.profile?.code?.isEmpty() ?: true
                app.commonDataRepository.userData.value = result.objectX
                val sharedPref = PreferenceHelper.defaultPrefs(this)
                sharedPref["userid"] = result.objectX.identifier
                sharedPref["token"] = result.objectX.token
                sharedPref.edit().putString(AvtoVseApplication.USER_CURRENCY_SYMBOL, result.objectX.country?.currency?.symbol).apply()
                sharedPref.edit().putString(AvtoVseApplication.USER_CURRENCY_TITLE, result.objectX.country?.currency?.title).apply()
                triggerHud(false)
                createProfile()
            }
            400, 403, 404 -> {
                triggerHud(false)
                showToast(this@GenericRegisterByEmailActivity, result.message)
            }

            429 -> {
                val intent2 = Intent(this@GenericRegisterByEmailActivity, WebViewActivity::class.java)
                intent2.putExtra("type", "notification")
                intent2.putExtra("notification", result.formUrl)
                startActivity(intent2)
            }

            else -> {
                triggerHud(false)
                showToast(this@GenericRegisterByEmailActivity, getString(R.string.try_again) + " " + AvtoVseApplication.cx.resources.getString(R.string.a_status_) + result.status)
            }
        }
    }
}

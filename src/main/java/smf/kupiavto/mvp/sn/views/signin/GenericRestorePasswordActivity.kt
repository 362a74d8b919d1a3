/*
 * Starts a password restore from a login the user enters, then routes the server's answer. The
 * send button calls makeRequest(false). makeRequest shows a loading HUD and calls
 * commonDataRepository.genericRestorePassword with the login, device fingerprint, force flag and
 * stored referrer. A 200 reply usually opens GenericCheckOTPActivity with the returned
 * RestoreStatus. A uuid of "not_applicable" first asks for confirmation and then repeats the
 * request with force set to true.
 */
package smf.kupiavto.mvp.sn.views.signin

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText

import ru.masterpass.fingerprint.AndroidFingerprint

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.data_store.PreferenceHelper

class GenericRestorePasswordActivity : BaseActivity() {

    /**
     * Set in onViewReady; makeRequest reads it, so makeRequest must not run before onViewReady.
     */
    private lateinit var app: AvtoVseApplication

    /**
     * force is false on the first attempt and true once the user confirms the SMS dialog. The
     * login is read from the field on each call, so the confirmed repeat sends whatever the field
     * holds at that moment.
     */
    fun makeRequest(force: Boolean) {
        val fingerprint: String = AndroidFingerprint.GetFingerprint(this)

        val login = findViewById<TextInputEditText>(R.id.loginInput).text.toString()

        val loadingYouDataString = AvtoVseApplication.cx.resources.getString(R.string.a_proveryaem_dannye)
        triggerHud(true, loadingYouDataString)

        val sharedPreferences = PreferenceHelper.defaultPrefs(AvtoVseApplication.cx)


        // getString can return null, so the elvis turns a missing referrer into an empty value
        // before it reaches the repository.
        app.commonDataRepository
            .genericRestorePassword(login, fingerprint, force, referrer =  sharedPreferences.getString("referrer","") ?: "")
            .addOnSuccessListener { restorePasswordModel ->
                triggerHud(false, "")



                // 400, 403 and 404 each hide the HUD and show the server message. 429 opens
                // formUrl in WebViewActivity. Other statuses show retry text followed by the
                // status number.
                when (restorePasswordModel.status) {
                    200 -> {
                        // A 200 reply must carry restoreStatus, or the !! throws. The uuid
                        // "not_applicable" shows a confirmation dialog with sentTo instead of
                        // opening the OTP screen.
                        if (restorePasswordModel.restoreStatus!!.uuid == "not_applicable") {
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a_vosstanovlenie_parolya))
                                .setMessage(AvtoVseApplication.cx.resources.getString(R.string.a_budet_otpravleno_sms_na_nomern) + restorePasswordModel.restoreStatus.sentTo)
                                .setCancelable(false)
                                .setPositiveButton(AvtoVseApplication.cx.resources.getString(R.string.yes)) { dialog, id ->
                                    dialog.dismiss()
                                    // The forced repeat goes through these same listeners, so its
                                    // reply is routed by this same when block.
                                    this.makeRequest(force = true)


                                }
                                .setNegativeButton(AvtoVseApplication.cx.resources.getString(R.string.cancel2)) { dialog, id ->
                                    dialog.dismiss()

                                }
                            val alert = builder.create()
                            alert.show()
                        } else {
                            // Move to check otp
                            val intent = Intent(this, GenericCheckOTPActivity::class.java)
                            // RestoreStatus goes in as the serializable extra that
                            // GenericCheckOTPActivity reads under the same "restoreStatus" key, so
                            // the two keys must stay identical.
                            intent.putExtra("restoreStatus", restorePasswordModel.restoreStatus)
                            startActivity(intent)
                        }
                    }

                    400 -> {
                        triggerHud(false)
                        showToast(this, restorePasswordModel.message)
                    }


                    429 -> {
                        val toStart = Intent(this@GenericRestorePasswordActivity, WebViewActivity::class.java)
                        toStart.putExtra("type", "notification")
                        toStart.putExtra("notification", restorePasswordModel.formUrl)
                        startActivity(toStart)
                    }


                    404 -> {
                        triggerHud(false)
                        showToast(this, restorePasswordModel.message)
                    }

                    403 -> {
                        triggerHud(false)
                        showToast(this, restorePasswordModel.message)
                    }



                    else -> {
                        triggerHud(false)
                        showToast(this, getString(R.string.try_again) + " " + AvtoVseApplication.cx.resources.getString(R.string.a_status_) + restorePasswordModel.status)
                    }

                }

            }.addOnFailureListener { exception ->
                triggerHud(false, "")
                // The failure listener runs when no status could be read; it shows a generic
                // message after hiding the HUD.
                Toast.makeText(
                    this,
                    AvtoVseApplication.cx.resources.getString(R.string.a_chtoto_poshlo_ne_tak_poprobuyte_pozhaluysta_esche_raz_chuti_pozzhe_),
                    Toast.LENGTH_LONG
                ).show()


            }
    }


    @SuppressLint("SetTextI18n")
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {

        app = application as AvtoVseApplication

        supportActionBar?.hide()

        val mTitleTextView  = findViewById<TextView>(R.id.toolbar_title)
        mTitleTextView.text = AvtoVseApplication.cx.resources.getString(R.string.a_vosstanovlenie_parolya)



        val toolbar_back_image = findViewById<View>(R.id.toolbar_back_image) as ImageView
        toolbar_back_image.setOnClickListener { finish() }




        // Each tap starts a new, non-forced request.
        findViewById<TextView>(R.id.buttonSendSms).setOnClickListener {
            this.makeRequest(force = false)
        }




    }






    override fun getContentView(): Int {
        return R.layout.activity_generic_restore_password
    }


}

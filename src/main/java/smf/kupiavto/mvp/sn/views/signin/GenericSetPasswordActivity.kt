/*
 * Lets a user set a new password with a restore code from the launching intent, then sends them
 * on. onViewReady reads the code and wires up the button. The button handler checks the two
 * password fields and calls the repository's genericSetPassword with the code, the password and a
 * device fingerprint. On a 200 status the user goes to MainActivity if they already have a
 * profile, or else to createProfile, which opens a dialog to choose a personal or a business
 * profile.
 */
package smf.kupiavto.mvp.sn.views.signin

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText

import ru.masterpass.fingerprint.AndroidFingerprint

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileActivity
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileActivity

class GenericSetPasswordActivity : BaseActivity() {
    override fun getContentView() = R.layout.activity_generic_set_password
    /**
     * Application instance, cast once in onViewReady and used to reach commonDataRepository.
     */
    private lateinit var app: AvtoVseApplication
    /**
     * Restore code from the "restoreCode" extra, sent to the repository together with the new
     * password.
     */
    private lateinit var restoreCode: String

    @SuppressLint("SetTextI18n")
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        val activity = this
        app = application as AvtoVseApplication

        supportActionBar?.hide()

        // Without the extra there is no code to submit, so the screen is closed.
        if (intent != null && intent.hasExtra("restoreCode")) {
            restoreCode = intent.getStringExtra("restoreCode") ?: ""
        } else {
            finish()
        }

        findViewById<TextView>(R.id.buttonSetPassword).setOnClickListener {

            val passwordInput = findViewById<TextInputEditText>(R.id.passwordInput).text.toString()
            val passwordConfirmInput = findViewById<TextInputEditText>(R.id.passwordConfirmInput).text.toString()

            // The checks run in order: blank first, then match. A password of only spaces is
            // rejected here even if the confirmation is identical, while "abc" against "abd"
            // passes this check and reaches the mismatch toast.
            if (passwordInput.isBlank()) {
                showToast(activity, AvtoVseApplication.cx.resources.getString(R.string.a_paroli_ne_mozhet_byti_pustym))
            } else if (passwordInput == passwordConfirmInput) {

                val fingerprint = AndroidFingerprint.GetFingerprint(activity)

                app.commonDataRepository.genericSetPassword(restoreCode, passwordInput, fingerprint)
                    .addOnSuccessListener { setPassModel ->
                        if (setPassModel.status == 200) {
                            // hasProfile decides where the user lands: with a profile they go to
                            // the main screen, without one they must pick a profile type.
                            if (setPassModel.hasProfile)
                                activity.startActivity(Intent(activity, MainActivity::class.java))
                            else {
                                activity.createProfile()
                            }
                        } else {
                            showToast(activity, AvtoVseApplication.cx.resources.getString(R.string.a_proizoshla_oshibka_poprobuyte_esche_raz_chuti_pozzhe))
                        }
                    }
                    .addOnFailureListener {
                        showToast(activity, AvtoVseApplication.cx.resources.getString(R.string.a_proizoshla_oshibka_poprobuyte_esche_raz_chuti_pozzhe))
                    }
            } else {
                showToast(activity, AvtoVseApplication.cx.resources.getString(R.string.a_paroli_ne_sovpadayut))
            }
        }
    }

    private fun createProfile() {
        val createPostTypesDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_profile_types, false)
            .show()

        val dialogView = createPostTypesDialog.view

        val textViewProfilePersonal = dialogView.findViewById<TextView>(R.id.linearLayoutProfilePersonal)
        val textViewProfileBusiness = dialogView.findViewById<TextView>(R.id.linearLayoutProfileBusiness)

        val textViewDialogCancel = dialogView.findViewById<TextView>(R.id.textViewPostTypesCancel)
        val lineCancel = dialogView.findViewById<View>(R.id.viewPostTypePokupkaLine)
        // The profile-type layout has a cancel button and its divider line; both are hidden, so
        // the dialog offers only the two profile choices.
        textViewDialogCancel.visibility = View.GONE
        lineCancel.visibility = View.GONE

        val activity = this

        textViewProfilePersonal.setOnClickListener {
            // Each choice closes the dialog before it starts the next screen.
            createPostTypesDialog.dismiss()
            activity.startActivity(
                Intent(activity, CreateProfileActivity::class.java)
                    .apply {
                        // Both profile screens get the same flag, which marks that they were
                        // opened from registration.
                        putExtra("isFromRegister", true)
                    }
            )
        }

        textViewProfileBusiness.setOnClickListener {
            createPostTypesDialog.dismiss()
            activity.startActivity(
                Intent(activity, CreateBusinessProfileActivity::class.java)
                    .apply {
                        putExtra("isFromRegister", true)
                    }
            )
        }

        textViewDialogCancel.setOnClickListener {
            createPostTypesDialog.dismiss()
        }
    }
}

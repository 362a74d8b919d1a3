/*
 * Signs a user in with a login and a password. The button checks the password, runs the request
 * only once the user accepts the agreement in proceedWithUA, and calls genericSignIn with a device
 * fingerprint and the stored referrer. processSignInResult acts on the answer's status: for 200 or
 * 201 it stores the user and opens MainActivity, for 429 it opens the returned form, and otherwise
 * it shows a toast. A progress HUD stays up from the request until it succeeds or fails.
 */
package smf.kupiavto.mvp.sn.views.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import kotlinx.android.synthetic.main.activity_generic_sign_in.*

import ru.masterpass.fingerprint.AndroidFingerprint

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.model.RegisterModel

// Вход по email или номеру телефона и паролю
class GenericSignInActivity : BaseActivity() {

    private lateinit var app: AvtoVseApplication

    companion object {
        // Пользовательское соглашение: действие выполняется, когда пользователь его принял
        fun proceedWithUA(context: Context, proceed: () -> Unit) {
            // The one-argument Html.fromHtml is deprecated from API 24; it still turns the
            // message's markup into styled text.
            @Suppress("DEPRECATION")
            AlertDialog.Builder(context)
                .setMessage(Html.fromHtml(AvtoVseApplication.cx.resources.getString(R.string.a_prodolzhaya_ya_podtverzhdayu_chto_oznakomlen_so_vsemi_punktami_span_stylecolor007affnastoyaschego_dogovoraspan_i_prinimayu_ih)))
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    proceed()
                }
                .setNeutralButton(R.string.a_nastoyaschiy_dogovor) { _, _ ->
                    val intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("type", "license")
                    context.startActivity(intent)
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    override fun getContentView(): Int = R.layout.activity_generic_sign_in

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        app = application as AvtoVseApplication
        supportActionBar?.hide()

        toolbar_title.text = AvtoVseApplication.cx.resources.getString(R.string.a_vhod_v_carnet)
        toolbar_back_image.setOnClickListener { finish() }

        textViewRestorePassword.setOnClickListener {
            startActivity(Intent(this, GenericRestorePasswordActivity::class.java))
        }
        buttonSignIn.setOnClickListener {
            val login = loginInput.text.toString()
            val password = passwordInput.text.toString()
            // Only a blank password is stopped here; a blank login goes on to the server.
            if (password.isBlank()) {
                showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_paroli_ne_mozhet_byti_pustym))
                return@setOnClickListener
            }
            val fingerprint = AndroidFingerprint.GetFingerprint(this)
            val referrer = PreferenceHelper.defaultPrefs(AvtoVseApplication.cx).getString("referrer", "") ?: ""
            // Nothing is sent unless the user taps OK in the agreement dialog; the fingerprint and
            // referrer are read before the dialog is shown.
            proceedWithUA(this) {
                triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.a_vhodim_v_prilozhenie))
                app.commonDataRepository.genericSignIn(login, password, fingerprint, referrer)
                    .addOnSuccessListener { data ->
                        triggerHud(false)
                        processSignInResult(data)
                    }.addOnFailureListener {
                        triggerHud(false)
                        Toast.makeText(this, AvtoVseApplication.cx.resources.getString(R.string.a_chtoto_poshlo_ne_tak_poprobuyte_pozhaluysta_esche_raz_ili_drugoy_metod_vhoda_), Toast.LENGTH_LONG).show()
                    }
            }
        }
    }

    private fun processSignInResult(result: RegisterModel) {
        when (result.status) {
            200, 201 -> {
                app.commonDataRepository.userData.value = result.objectX
                val sharedPref = PreferenceHelper.defaultPrefs(this)
                sharedPref["userid"] = result.objectX.identifier
                sharedPref["token"] = result.objectX.token
                // Without a country or currency the value is null, and putString with null removes
                // the key from SharedPreferences, so an older symbol does not stay stored.
                sharedPref.edit().putString(AvtoVseApplication.USER_CURRENCY_SYMBOL, result.objectX.country?.currency?.symbol).apply()
                sharedPref.edit().putString(AvtoVseApplication.USER_CURRENCY_TITLE, result.objectX.country?.currency?.title).apply()
                val name = result.objectX.profile?.name
                // A null or blank profile name gives the plain greeting; otherwise the name and an
                // exclamation mark follow the greeting string.
                if (name.isNullOrBlank()) showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_dobro_pozhalovati))
                else showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_dobro_pozhalovati_) + name + "!")
                val intent = Intent(this, MainActivity::class.java)
                // NEW_TASK with CLEAR_TASK drops the sign-in screens from the back stack, so Back
                // from MainActivity does not return here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
            429 -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("type", "notification")
                intent.putExtra("notification", result.formUrl)
                startActivity(intent)
            }
            // 400, 403 and 404 show the server's message as it is. Any other status shows the
            // try-again text, a space, the status label and the number; a status of 500, for
            // example, ends the toast in 500.
            400, 403, 404 -> showToast(this, result.message)
            else -> showToast(this, getString(R.string.try_again) + " " + AvtoVseApplication.cx.resources.getString(R.string.a_status_) + result.status)
        }
    }
}

/*
 * Walks the e-mail account cycle: sign up by e-mail, confirm with the code, set a password, then
 * restore a forgotten password the same way and sign in. signIn and enterCodeAndSetPassword are
 * the shared steps. The first fills the login form and confirms its AlertDialog. The second takes
 * the code screen's intent, tries a wrong code, enters the code TestBackend.stub recorded for the
 * e-mail, and sets a password after one mismatching try. The register activity stays alive through
 * the test and also leads to the sign-in screen, which is reused for both sign-in attempts.
 */
package smf.kupiavto.mvp.sn.views.signin

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileActivity
import smf.kupiavto.data_store.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class GenericSignInActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * The button opens an AlertDialog whose positive button must be pressed; idling afterwards
     * lets the result show, as a toast or as the next screen.
     */
    private fun signIn(activity: GenericSignInActivity, login: String, password: String) {
        activity.findViewById<EditText>(R.id.loginInput).setText(login)
        activity.findViewById<EditText>(R.id.passwordInput).setText(password)
        activity.findViewById<android.view.View>(R.id.buttonSignIn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // the code screen refuses a wrong code, then the e-mailed one leads to setting the password, which is set
    private fun enterCodeAndSetPassword(codeScreen: Intent, email: String, password: String): GenericSetPasswordActivity {
        // Fails early if the intent is not for GenericCheckOTPActivity.
        assertEquals(GenericCheckOTPActivity::class.java.name, codeScreen.component!!.className)
        val otp = Robolectric.buildActivity(GenericCheckOTPActivity::class.java, codeScreen).setup().get()
        val pin = otp.findViewById<EditText>(R.id.checkCodeEditText)
        // The first attempt is meant to be refused with the toast below.
        pin.setText("0000")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast())
        pin.setText("")
        // lastCode gives the code the stub issued for this e-mail, so it matches whatever the
        // backend sent.
        pin.setText(TestBackend.stub.lastCode(email))
        shadowOf(Looper.getMainLooper()).idle()
        // The accepted code starts GenericSetPasswordActivity.
        val next = Robolectric.buildActivity(GenericSetPasswordActivity::class.java, shadowOf(otp).nextStartedActivity).setup().get()
        next.findViewById<EditText>(R.id.passwordInput).setText(password)
        // A confirmation with an extra "x" must be refused with the mismatch toast before the
        // matching one is sent.
        next.findViewById<EditText>(R.id.passwordConfirmInput).setText(password + "x")
        next.findViewById<android.view.View>(R.id.buttonSetPassword).performClick()
        assertEquals(next.getString(R.string.a_paroli_ne_sovpadayut), ShadowToast.getTextOfLatestToast())
        next.findViewById<EditText>(R.id.passwordConfirmInput).setText(password)
        next.findViewById<android.view.View>(R.id.buttonSetPassword).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The screen is returned so callers can check what it starts or shows.
        return next
    }

    @Test
    fun aSignUpByEmailSetsAPasswordAndAForgottenOneIsRestoredWithTheEmailedCode() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        val email = "olga@mail.example"
        // the set-password screen sends the device's fingerprint, made from its id
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "fp-olga-device")
        val register = Robolectric.buildActivity(GenericRegisterActivity::class.java).setup().get()
        register.findViewById<android.view.View>(R.id.buttonRegisterByEmail).performClick()
        val byEmail = Robolectric.buildActivity(GenericRegisterByEmailActivity::class.java, shadowOf(register).nextStartedActivity).setup().get()
        byEmail.findViewById<EditText>(R.id.loginEmail).setText(email)
        byEmail.findViewById<EditText>(R.id.loginName).setText("Ольга")
        byEmail.findViewById<android.view.View>(R.id.buttonSendSms).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog and idling lets the code be sent, which starts the code screen.
        shadowOf(Looper.getMainLooper()).idle()

        // signed up with the code, a new user without a profile is led on to create one
        val set = enterCodeAndSetPassword(shadowOf(byEmail).nextStartedActivity, email, "first1")
        // A token is stored once the password is set.
        assertTrue(PreferenceHelper.defaultPrefs(app).getString("token", "")!!.isNotEmpty())
        // The dialog shown after signing up offers a personal profile, and tapping it starts
        // CreateProfileActivity.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.linearLayoutProfilePersonal).performClick()
        assertEquals(CreateProfileActivity::class.java.name, shadowOf(set).nextStartedActivity.component!!.className)

        // the password is forgotten: «Войти» of the first screen, then restoring it by the e-mailed code
        register.findViewById<android.view.View>(R.id.buttonSignIn).performClick()
        val signIn = Robolectric.buildActivity(GenericSignInActivity::class.java, shadowOf(register).nextStartedActivity).setup().get()
        signIn.findViewById<android.view.View>(R.id.textViewRestorePassword).performClick()
        val restore = Robolectric.buildActivity(GenericRestorePasswordActivity::class.java, shadowOf(signIn).nextStartedActivity).setup().get()
        restore.findViewById<EditText>(R.id.loginInput).setText(email)
        restore.findViewById<android.view.View>(R.id.buttonSendSms).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The same helper is used again, now with the new password second2.
        enterCodeAndSetPassword(shadowOf(restore).nextStartedActivity, email, "second2")

        // the old password is refused, the new one signs in and opens the main screen
        val prefs = PreferenceHelper.defaultPrefs(app)
        // Clearing userid and token signs the app out, so the checks below depend only on the
        // sign-ins that follow.
        prefs.edit().putInt("userid", 0).putString("token", "").apply()
        signIn(signIn, email, "first1")
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast())
        // userid stays 0 after the refused password.
        assertEquals(0, prefs.getInt("userid", 0))
        signIn(signIn, email, "second2")
        // A positive userid and a token show that the new password worked.
        assertTrue(prefs.getInt("userid", 0) > 0)
        assertTrue(prefs.getString("token", "")!!.isNotEmpty())
        // The successful sign-in starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component!!.className)
    }
}

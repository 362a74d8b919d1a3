package smf.kupiavto.mvp.sn.views.signin

import android.content.DialogInterface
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
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.mvp.sn.common.ApiCall

@RunWith(RobolectricTestRunner::class)
class GenericSignInActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    private fun signIn(activity: GenericSignInActivity, login: String, password: String) {
        activity.findViewById<EditText>(R.id.loginInput).setText(login)
        activity.findViewById<EditText>(R.id.passwordInput).setText(password)
        activity.findViewById<android.view.View>(R.id.buttonSignIn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun wrongPasswordIsRefusedAndTheRightOneSignsIn() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        // an account with a password: sign-up, the e-mailed code, then the password, through the app's own calls
        val email = "ivan@mail.example"
        app.commonDataRepository.genericSignUP(email, "Иван", "fp", "")
        val checked = AvtoVseApplication.api.checkSendSms(ApiCall("sn_generic_check_code")
            .addParameter("type", "email").addParameter("email", email)
            .addParameter("code", TestBackend.stub.lastCode(email)).payload()).blockingFirst()
        app.commonDataRepository.genericSetPassword(checked.restoreCode, "secret", "fp")
        val prefs = PreferenceHelper.defaultPrefs(app)
        prefs.edit().putInt("userid", 0).putString("token", "").apply()

        val activity = Robolectric.buildActivity(GenericSignInActivity::class.java).setup().get()
        signIn(activity, email, "wrong")
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast())
        assertEquals(0, prefs.getInt("userid", 0))

        signIn(activity, email, "secret")
        assertTrue(prefs.getInt("userid", 0) > 0)
        assertTrue(prefs.getString("token", "")!!.isNotEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

/*
 * Walks a phone-number registration end to end under Robolectric. It starts on the sign-in screen
 * and moves to RegisterActivity, where the SMS code is read from the backend stub. A wrong code is
 * entered first, then the right one. The flow continues through the profile-type dialog and
 * CreateProfileActivity to the main screen, and ends on the settings screen. Each screen is built
 * from the intent the previous one started, so the steps only work in this order, and the main
 * looper is drained after clicks whose effects are posted. The "userid" and "token" preferences
 * carry the session between the steps.
 */
package smf.kupiavto.activity.register

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import smf.kupiavto.activity.SettingsActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileActivity
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Runs every task queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the view and all of its descendants, depth first with each parent before its
     * children; a view that is not a ViewGroup yields a one-element list.
     */
    private fun views(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun wrongSmsCodeIsRefusedTheRightOneSignsInAndLeadsThroughANewProfileToTheSettings() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.online(app)
        // ANDROID_ID is set to a fixed value before registering.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "register-device")

        // the sign-in screen's "by phone number" leads to the SMS registration
        val start = Robolectric.buildActivity(GenericRegisterActivity::class.java).setup().get()
        start.findViewById<View>(R.id.buttonRegisterByPhone).performClick()
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        activity.findViewById<EditText>(R.id.editTextPhoneNumber).setText("7011234567")
        activity.findViewById<CheckBox>(R.id.checkBoxAcceptLicense).isChecked = true
        activity.findViewById<Button>(R.id.buttonSendSms).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linearLayoutCheckCode).visibility)
        // The stub is asked for the code sent to the typed number with a leading 7; !! fails the
        // test if no code was sent.
        val code = TestBackend.stub.lastCode("77011234567")!!

        val prefs = PreferenceHelper.defaultPrefs(app)
        val pin = activity.findViewById<EditText>(R.id.checkCodeEditText)
        // Picks a code that is surely wrong: if the real code is "1111" it types "2222", otherwise
        // "1111". Typing alone sends the check, with no button pressed.
        pin.setText(if (code == "1111") "2222" else "1111")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.bad_code), ShadowToast.getTextOfLatestToast())
        // 0 is also the default, so the wrong code left no user id stored.
        assertEquals(0, prefs.getInt("userid", 0))
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the progress is over: the code can be entered again

        pin.setText("")
        pin.setText(code)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.getInt("userid", 0) > 0)
        assertTrue(prefs.getString("token", "")!!.isNotEmpty())
        // the app's requests now carry them: the user is read back as this user
        assertEquals(prefs.getInt("userid", 0), AvtoVseApplication.api.getUser(ApiCall("getUser").payload()).blockingFirst().list[0].identifier)

        // a new user chooses a personal profile
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Choosing the personal profile starts CreateProfileActivity with isFromRegister set.
        dialog.view.findViewById<TextView>(R.id.linearLayoutProfilePersonal).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CreateProfileActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isFromRegister", false))

        // the new profile is saved, the garage left for later: the main screen, «Мой профиль» → its gear → the settings
        val create = Robolectric.buildActivity(CreateProfileActivity::class.java, next).setup().get()
        // The one next button moves through each step of the profile form, and each click is
        // followed by idle() so the next step is bound.
        val forward = create.findViewById<View>(R.id.next_button)
        idle()
        create.findViewById<EditText>(R.id.inputEditTextFieldInput).setText("Телефонов")
        forward.performClick()
        idle()
        // Selects whatever item comes first in the list.
        create.findViewById<RecyclerView>(R.id.recyclerViewAll).getChildAt(0).performClick()
        idle()
        create.findViewById<EditText>(R.id.textInputEditNickname).setText("phone_user")
        forward.performClick()
        idle()
        forward.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The following dialog's button is found by its a_chuti_pozzhe text, not by an id; first()
        // throws if no such text view exists.
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text == app.getString(R.string.a_chuti_pozzhe) }.performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(create).nextStartedActivity).setup().get()
        // Opens the tab whose fragment is tagged "tab1".
        main.navigateTo(1)
        idle()
        // Drops the intents started so far, so the next started activity is the one launched by
        // the gear icon.
        shadowOf(main).clearNextStartedActivities()
        main.supportFragmentManager.findFragmentByTag("tab1")!!.requireView().findViewById<View>(R.id.toolbar_edit_icon_1).performClick()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        listOf(R.id.profileRelative, R.id.unmuteRelative, R.id.newsRelative, R.id.relativeLayoutLogOut).forEach {
            // isShown is true only if the view and every one of its ancestors are visible.
            assertTrue(settings.findViewById<View>(it).isShown)
        }
    }
}

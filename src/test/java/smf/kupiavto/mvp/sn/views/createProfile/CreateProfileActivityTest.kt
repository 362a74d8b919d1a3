/*
 * Drives the profile creation wizard under Robolectric with the test backend set up once for the
 * class. Each test signs in as a guest and then uses the shared helpers: idle() drains the main
 * looper after every click or text change, toTheAvatarPage() fills the name, city and nickname
 * pages, and pickAvatar() answers the photo picker with a file. The tests check saving with the
 * uploaded avatar, keeping the avatar after recreation, and the nickname suggestion and taken-name
 * warning.
 */
package smf.kupiavto.mvp.sn.views.createProfile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.fxn.pix.Pix

import java.io.File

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

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.mvp.sn.common.ApiCall

@RunWith(RobolectricTestRunner::class)
class CreateProfileActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Drains the main looper so work posted by clicks and text changes runs before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theAvatarPageUploadsThePhotoTheNewProfileIsSavedWith() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-profile-avatar")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = toTheAvatarPage(Robolectric.buildActivity(CreateProfileActivity::class.java).setup().get(), "avatar_page")

        // the avatar page: the photo picked is uploaded, and «Готово» saves the profile with it
        pickAvatar(activity)
        activity.findViewById<View>(R.id.next_button).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        assertTrue(activity.isFinishing)
        val profile = app.commonDataRepository.profileData.value!!
        // Lowercased before comparing, so the case the nickname is stored in does not matter.
        assertEquals("avatar_page", profile.nickname.lowercase())
        assertTrue(profile.avatar.code.isNotEmpty())
    }

    /** The avatar page made again (the screen turned) still keeps the photo picked in the wizard's profile. */
    @Test
    fun theAvatarPageMadeAgainKeepsThePhotoPicked() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-profile-restore")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(CreateProfileActivity::class.java).setup()
        toTheAvatarPage(controller.get(), "avatar_restore")
        // recreate() rebuilds the activity from saved state; controller.get() then returns the new
        // activity, which the photo is picked on.
        controller.recreate()
        idle()
        pickAvatar(controller.get())
        assertTrue((controller.get().onGetModel() as CreateProfileModel).profileData.avatar.code.isNotEmpty())
    }

    /** The name, the first city and the nickname, page by page, up to the avatar page. */
    private fun toTheAvatarPage(activity: CreateProfileActivity, nickname: String) = activity.apply {
        val next = findViewById<View>(R.id.next_button)
        idle()
        findViewById<EditText>(R.id.inputEditTextFieldInput).setText("Аватаров")
        next.performClick()
        idle()
        // getChildAt(0) is the first laid-out row; no next click follows, and the nickname field
        // is typed into right after.
        findViewById<RecyclerView>(R.id.recyclerViewAll).getChildAt(0).performClick()  // the city
        idle()
        findViewById<EditText>(R.id.textInputEditNickname).setText(nickname)
        next.performClick()
        idle()
    }

    private fun pickAvatar(activity: CreateProfileActivity) {
        activity.findViewById<View>(R.id.profileAvatar).performClick()
        // The temp file holds three bytes, not an image; only its path travels in the picker
        // result.
        val photo = File.createTempFile("fp-avatar", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Pops the picker intent the avatar tap started and answers it with RESULT_OK and the path
        // list under Pix.IMAGE_RESULTS.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, arrayListOf(photo.path)))
        idle()
    }

    @Test
    fun theNicknamePageSuggestsOneFromTheNameAndRefusesOneAnotherProfileHolds() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-profile-taken")
        // Under the first guest, sn_save_profile takes the nickname PETROV; the second sign-in
        // then makes it another profile's.
        AvtoVseApplication.api.getServerResult(ApiCall("sn_save_profile").addParameter("nickName", "PETROV").payload()).blockingFirst()
        TestBackend.signInAsGuest(app, "fp-profile-nick")
        val activity = Robolectric.buildActivity(CreateProfileActivity::class.java).setup().get()
        idle()
        activity.findViewById<EditText>(R.id.inputEditTextFieldInput).setText("Иван Петров")
        activity.findViewById<View>(R.id.next_button).performClick()
        idle()
        activity.findViewById<RecyclerView>(R.id.recyclerViewAll).getChildAt(0).performClick()  // the city
        idle()

        // sn_suggest_username from the name typed; sn_check_username refuses the nickname another profile holds
        val nickname = activity.findViewById<EditText>(R.id.textInputEditNickname)
        // The suggestion is built from the name typed on the first page.
        assertEquals("IVAN_PETROV", nickname.text.toString())
        nickname.setText("PETROV")
        // Idles after each change so the nickname check can answer before the warning is read.
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.warningText).visibility)
        assertEquals("Имя пользователя PETROV уже занято", activity.findViewById<TextView>(R.id.warningText).text.toString())
        nickname.setText("PETROV_IVAN")
        idle()
        // A free nickname shows the success text instead.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.successText).visibility)
    }
}

/*
 * Drives the settings screen under Robolectric against the test backend. The first test signs in
 * as a guest and reads the user's news flag. It then checks three things: the news row flips that
 * flag on the backend, the notifications row opens SNNotificationSettingsActivity, and a confirmed
 * sign-out clears the stored token and user id and opens GenericRegisterActivity. The second test
 * registers GalleryProvider so that a picked photo resolves to a real temp file, then changes the
 * photo and the name through the profile dialog and reads both back. Each test reloads user data
 * before building the activity, so the screen binds the same state the assertions compare against.
 */
package smf.kupiavto.activity

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.Switch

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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.mvp.sn.views.notification.SNNotificationSettingsActivity
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    companion object {
        /**
         * Runs once before any test of the class, so every test talks to the backend prepared by
         * TestBackend.
         */
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun newsSettingIsSavedNotificationsOpenAndSignOutForgetsTheSession() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "settings-fingerprint")
        app.commonDataRepository.reloadUserData()
        // The flag is read after the reload, so it is the value the screen will bind; it is kept
        // to compare against after the toggle.
        val sendNews = app.commonDataRepository.userData.value!!.sendNews

        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Drains the work posted to the main looper, so views filled by asynchronous loads are
        // bound before they are asserted on.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linearLayoutSettings).visibility)
        assertEquals(sendNews, activity.findViewById<Switch>(R.id.newsSwitch).isChecked)

        activity.findViewById<View>(R.id.newsRelative).performClick()
        // The toggle is checked on the backend, not on the switch: reloading user data reads it
        // again, so the flag must now be the negation of the one read before.
        app.commonDataRepository.reloadUserData()
        assertEquals(!sendNews, app.commonDataRepository.userData.value!!.sendNews)

        activity.findViewById<View>(R.id.unmuteRelative).performClick()
        // nextStartedActivity takes the oldest started intent off the queue, so this one is the
        // notifications screen and the later check sees the intent started by sign-out.
        assertEquals(SNNotificationSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.relativeLayoutLogOut).performClick()
        // Tapping the sign-out row shows a confirmation AlertDialog; its positive button performs
        // the sign-out.
        val dialog = ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = PreferenceHelper.defaultPrefs(app)
        assertTrue(prefs.getString("token", "")!!.isEmpty())
        // The default of -1 makes this fail if the key is absent; only an id stored as 0 passes.
        assertEquals(0, prefs.getInt("userid", -1))
        assertEquals(GenericRegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** The device's gallery as FishBun hands its photos on: a content Uri whose DATA column is the photo's file. */
    class GalleryProvider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/jpeg"
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.ImageColumns.DATA)).apply { addRow(arrayOf(uri.getQueryParameter("path"))) }
        /**
         * Writes change nothing: insert gives null, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun theProfileRowChangesThePhotoAndTheName() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "settings-rename-fingerprint")
        app.commonDataRepository.reloadUserData()
        // Registers the provider under the authority "gallery", which the Uri handed back as the
        // picker's result uses.
        Robolectric.setupContentProvider(GalleryProvider::class.java, "gallery")
        // CAMERA is granted before the activity is built, so it is already held when the
        // change-photo action runs.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.profileRelative).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.changePhoto).performClick()
        val photo = File.createTempFile("settings-avatar", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Replays the picker's answer into the activity. It reuses the intent the activity started
        // for a result, with RESULT_OK and an "intent_path" list holding one gallery Uri that
        // points at the three-byte temp file.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("intent_path", arrayListOf(Uri.parse("content://gallery/photo?path=" + photo.path))))
        shadowOf(Looper.getMainLooper()).idle()
        // The name is typed into the same profile dialog that started the photo change, then saved
        // with its save button.
        dialog.findViewById<EditText>(R.id.name).setText("Пётр Настройкин")
        dialog.findViewById<View>(R.id.save).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        app.commonDataRepository.reloadUserData()
        val user = app.commonDataRepository.userData.value!!
        assertEquals("Пётр Настройкин", user.name)
        // A non-empty avatar code shows the picked file was uploaded and linked to the user.
        assertTrue(user.avatar.code.isNotEmpty())
    }
}

/*
 * Two screen checks. The first fills the profile edit screen and saves it, then reloads the
 * profile from the server to confirm the name and nickname stuck. The second creates a question
 * post through the API and reports it from SNReportPostActivity, expecting the confirmation toast
 * and the screen to close.
 */
package smf.kupiavto.social

import android.content.Intent
import android.os.Looper
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.createFeedPost.SNReportPostActivity
import smf.kupiavto.mvp.sn.views.profile.editProfile.SNProfileEditActivity

@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun anEditedProfileIsSavedAndReloaded() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-profile-edit")
        // The profile is loaded before the edit screen is built.
        app.commonDataRepository.reloadProfileData()

        val activity = Robolectric.buildActivity(SNProfileEditActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editName).setText("Асель")
        activity.findViewById<EditText>(R.id.editNickname).setText("asel_auto")
        activity.findViewById<android.view.View>(R.id.saveBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Closing shows the save went through. The reload below reads the stored values back
        // rather than the screen's.
        assertTrue(activity.isFinishing)
        val profile = app.commonDataRepository.reloadProfileData().result
        assertEquals("Асель", profile.name)
        assertEquals("asel_auto", profile.nickname)
    }

    @Test
    fun aReportedPostIsSent() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-report")
        AvtoVseApplication.api.getServerResult(ApiCall("submitCarQuestion").addParameter("text", "Где купить шины?").payload()).blockingFirst()
        // Index 0 relies on the question just submitted being this guest's first post.
        val post = app.feedPostDataRepository.getMyPosts(1).result[0]

        val activity = Robolectric.buildActivity(SNReportPostActivity::class.java,
            Intent(app, SNReportPostActivity::class.java).putExtra("post", post)).setup().get()
        activity.findViewById<EditText>(R.id.reportText).setText("Спам")
        activity.findViewById<android.view.View>(R.id.sendBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The toast is compared with the string resource, so the check follows its text.
        assertEquals(app.getString(R.string.a_zhaloba_otpravlena), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}

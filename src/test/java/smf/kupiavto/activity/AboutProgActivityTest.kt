/*
 * Two Robolectric tests of AboutProgActivity. The first reads the launcher activity's
 * "android.app.shortcuts" meta-data and scans the shortcut XML to its first intent element. It
 * checks that this element targets AboutProgActivity, then starts that activity and checks the
 * version label and that the license row opens WebViewActivity with type "license". The second
 * fills the feedback dialog, turns on the anonymous switch and captures standard output while
 * sending, to check that the request carried the message and an empty email.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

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

import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.views.WebViewActivity

import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class AboutProgActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun theLaunchersShortcutOpensAboutWhichShowsTheVersionAndOpensTheAgreement() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!
        val shortcuts = app.packageManager.getActivityInfo(launcher, PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts")
        val xml = app.resources.getXml(shortcuts)
        // Advances the parser event by event until the first tag named intent; targetClass is then
        // read in the Android XML namespace.
        while (xml.name != "intent") xml.next()
        val target = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "targetClass")
        assertEquals(AboutProgActivity::class.java.name, target)

        val activity = Robolectric.buildActivity(AboutProgActivity::class.java, Intent(Intent.ACTION_VIEW).setClassName(app, target)).setup().get()
        assertTrue(activity.findViewById<TextView>(R.id.version).text.startsWith(activity.getString(R.string.a_versiya_)))

        activity.findViewById<RelativeLayout>(R.id.license).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
        assertEquals("license", opened.getStringExtra("type"))
    }

    @Test
    fun anAnonymousFeedbackIsSentWithoutTheEmailTypedBeforeIt() {
        val activity = Robolectric.buildActivity(AboutProgActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.feedback).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.message).setText("Thanks")
        dialog.findViewById<EditText>(R.id.mail).setText("me@example.com")
        dialog.findViewById<Switch>(R.id.switchAnonymous).isChecked = true

        // the backend stand-in prints each command it answers with the parameters it was sent
        val sent = ByteArrayOutputStream()
        val out = System.out
        // The PrintStream flushes on each write, and the finally block restores System.out even
        // when the click throws, so later tests still print to the console.
        System.setOut(PrintStream(sent, true))
        try {
            dialog.findViewById<View>(R.id.send).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            System.setOut(out)
        }
        // The captured text is passed as the failure message, so a mismatch shows what was
        // actually sent.
        assertTrue(sent.toString(), sent.toString().contains("userFeedback {\"message\":\"Thanks\",\"email\":\"\"}"))
    }
}

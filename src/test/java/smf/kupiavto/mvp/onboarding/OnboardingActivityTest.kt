package smf.kupiavto.mvp.onboarding

import android.os.Looper
import android.widget.Button
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun firstStartShowsOnboardingThenJoinOrGuestLeadsOn() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val onboardingIntent = shadowOf(main).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboardingIntent.component!!.className)
        // only the first start shows it
        val again = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertNull(shadowOf(again).nextStartedActivity)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val join = onboarding.findViewById<TextView>(R.id.next_button)
        assertEquals(app.getString(R.string.a_prisoedinitisya), join.text.toString())
        join.performClick()
        assertEquals(GenericRegisterActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)

        onboarding.findViewById<Button>(R.id.prev_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = PreferenceHelper.defaultPrefs(app)
        assertTrue(prefs.getString("token", "")!!.isNotEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
    }
}

package smf.kupiavto.activity

import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity

@RunWith(RobolectricTestRunner::class)
class SessionEndActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun endedSessionForgetsTheUserAndLeadsBackToSignIn() {
        val prefs = PreferenceHelper.defaultPrefs(RuntimeEnvironment.getApplication())
        prefs.edit().putInt("userid", 7).putString("token", "t").apply()

        val activity = Robolectric.buildActivity(SessionEndActivity::class.java).setup().get()
        assertEquals(0, prefs.getInt("userid", -1))
        assertEquals("", prefs.getString("token", null))

        activity.findViewById<android.view.View>(R.id.btnSessionEndSignIn).performClick()
        assertEquals(GenericRegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

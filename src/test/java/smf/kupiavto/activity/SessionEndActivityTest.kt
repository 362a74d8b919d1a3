/*
 * Stores a user id, an unknown token and a finished first start, then loads the garage so that the
 * test backend answers 401. The test pulls started activities until SessionEndActivity appears and
 * starts it. It checks that the user id and token then read 0 and an empty string, and that the
 * sign-in button opens GenericRegisterActivity.
 */
package smf.kupiavto.activity

import android.os.Looper

import org.junit.Assert.assertEquals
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
    fun anUnknownTokenAnsweredWith401EndsTheSessionAndLeadsBackToSignIn() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceHelper.defaultPrefs(app)
        prefs.edit().putInt("userid", 7).putString("token", "expired-token").putBoolean(AvtoVseApplication.SHARED_IS_FIRST_STARTUP, false).apply()

        // the app's start loads a stored user's garage: the stand-in answers 401 for the unknown token
        (app as AvtoVseApplication).garageDataRepository.loadCars()
        shadowOf(Looper.getMainLooper()).idle()
        // generateSequence stops at the first null from nextStartedActivity, so first throws
        // NoSuchElementException and fails the test if SessionEndActivity was never started.
        val ended = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == SessionEndActivity::class.java.name }

        val activity = Robolectric.buildActivity(SessionEndActivity::class.java, ended).setup().get()
        assertEquals(0, prefs.getInt("userid", -1))
        assertEquals("", prefs.getString("token", null))

        activity.findViewById<android.view.View>(R.id.btnSessionEndSignIn).performClick()
        assertEquals(GenericRegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

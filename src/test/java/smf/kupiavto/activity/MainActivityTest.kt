package smf.kupiavto.activity

import android.os.Looper

import com.google.android.material.bottomnavigation.BottomNavigationView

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

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun launcherOpensMainScreenOnItsFirstTabAndNavigatesByIndex() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(R.id.navigation_home, navigation.selectedItemId)

        // a suggestion's "show all" feed posts and a finished create sheet navigate by index
        activity.navigateTo(2)
        assertEquals(R.id.navigation_feed, navigation.selectedItemId)
        activity.navigateTo(1)
        assertEquals(R.id.navigation_profile, navigation.selectedItemId)
    }
}

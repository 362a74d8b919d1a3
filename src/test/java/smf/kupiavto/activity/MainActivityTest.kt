/*
 * Checks MainActivity's bottom navigation. The first test confirms that the launch intent targets
 * MainActivity and that it opens on the home tab. It then checks that navigateTo(2) and
 * navigateTo(1) select the feed and profile items. The second test navigates to index 3, which
 * shows a MaterialDialog of sheets. Tapping the fourth entry reveals createContainer, its feed
 * post row starts CreateFeedPostActivity, and the toolbar back button returns the selection to
 * home.
 */
package smf.kupiavto.activity

import android.os.Looper
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertEquals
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
import smf.kupiavto.mvp.sn.views.createFeedPost.CreateFeedPostActivity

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
        // Idling runs the work posted during start before the selected item is read.
        shadowOf(Looper.getMainLooper()).idle()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(R.id.navigation_home, navigation.selectedItemId)

        // a suggestion's "show all" feed posts and a finished create sheet navigate by index
        activity.navigateTo(2)
        assertEquals(R.id.navigation_feed, navigation.selectedItemId)
        activity.navigateTo(1)
        assertEquals(R.id.navigation_profile, navigation.selectedItemId)
    }

    @Test
    fun createTabOpensTheChosenSheetWhoseBackReturnsHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clears the activities started during setup, so nextStartedActivity below returns only
        // the one started by the tap.
        shadowOf(activity).clearNextStartedActivities()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        activity.navigateTo(3)
        shadowOf(Looper.getMainLooper()).idle()

        val sheets = (ShadowDialog.getLatestDialog() as MaterialDialog).recyclerView
        // The dialog's list is laid out by hand at 1000 by 1000 so that the holder at position 3
        // exists before it is clicked.
        sheets.measure(0, 0); sheets.layout(0, 0, 1000, 1000)
        sheets.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.createContainer).visibility)

        activity.findViewById<View>(R.id.linearLayoutCreateFeedPost).performClick()
        assertEquals(CreateFeedPostActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.toolbar_back_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_home, navigation.selectedItemId)
    }
}

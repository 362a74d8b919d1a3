package smf.kupiavto.companies

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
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
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.auto_club.AvtoClubMapboxActivity

@RunWith(RobolectricTestRunner::class)
class AvtoClubActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aCompanyPageByItsLinkShowsTheCompanyAndItsPlaceOnTheMap() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "company-viewer")

        val intent = Intent(app, AvtoClubActivity::class.java).putExtra("company_url", "sto-motor")
        val activity = Robolectric.buildActivity(AvtoClubActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("СТО Мотор", activity.findViewById<TextView>(R.id.titleF).text.toString())

        activity.findViewById<View>(R.id.btnShowOnMap).performClick()
        val map = Robolectric.buildActivity(AvtoClubMapboxActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, map.places.size)
        assertEquals("СТО Мотор", map.places[0].service!!.title)
    }
}

/*
 * Follows a technical-inspection request started from the garage. A car with a plate and
 * generation is added through the api, and MainActivity's garage tab shows it. Tapping its
 * inspection block opens a dialog sheet, whose first item starts CreatePerformActivity. That
 * activity forwards at once to CreateRequestActivity with the techReview service and the car. Each
 * step builds the next activity from the intent the previous one recorded.
 */
package smf.kupiavto.requests

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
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
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.requests.wizard.CreateRequestActivity
import smf.kupiavto.mvp.sn.common.ApiCall

@RunWith(RobolectricTestRunner::class)
class GarageRequestTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun theGarageCarsTechInspectionSheetAsksPerformersForItForThatCar() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "garage-techreview")
        TestBackend.online(app)
        // blockingFirst waits for the car to be saved before MainActivity is set up.
        AvtoVseApplication.api.getServerResult(ApiCall("addCar").addParameter("grnz", "321TOR02")
            .addParameter("generation_id", 111).payload()).blockingFirst()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.homeTabs).getTabAt(1)!!.select()
        // Idling the main looper runs what the tab selection posted before the garage page's views
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // the car's page: «Техосмотр» → the sheet (SimpleDialogAdapter) → «Пройти техосмотр»
        main.findViewById<ViewPager>(R.id.viewPagerGarageCars).findViewById<View>(R.id.linearLayoutHomeFragmentTechOsmotrBlock).performClick()
        val sheet = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerViewAvailableRegionList)
        // Measuring with 0 specs means an unspecified size. The layout at 1000x1000 then creates
        // the sheet's rows, so getChildAt(0) is the first item.
        sheet.measure(0, 0); sheet.layout(0, 0, 1000, 1000)
        sheet.getChildAt(0).performClick()

        val ask = shadowOf(main).nextStartedActivity
        assertEquals(CreatePerformActivity::class.java.name, ask.component!!.className)
        // Setting up CreatePerformActivity starts the wizard straight away, with no tap.
        val start = Robolectric.buildActivity(CreatePerformActivity::class.java, ask).setup().get()
        val wizard: Intent = shadowOf(start).nextStartedActivity
        assertEquals(CreateRequestActivity::class.java.name, wizard.component!!.className)
        assertEquals("techReview", wizard.getStringExtra("service"))
        // The car arrives as a serializable Car extra, and its plate must be the one added above.
        assertEquals("321TOR02", (wizard.getSerializableExtra("car") as Car).govNumber)
    }
}

/*
 * Checks road warnings on MapboxRadarActivity. A warning added at one position is loaded by later
 * radar instances, which show its speed limit only when the position is inside the camera's sector
 * and scan radius. The owner's card and other drivers' cards offer different actions on the same
 * warning. Positions are made by moving a fixed point a number of meters along a bearing, and they
 * are fed straight to onLocationChanged. Because Rx work runs synchronously, markers, toasts and
 * views can be checked right after each call.
 */
package smf.kupiavto.radar

import android.Manifest
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.mapboxsdk.geometry.LatLng
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import net.mastrgamr.mbmapboxutils.SphericalUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlinx.android.synthetic.main.activity_mapbox_radar.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.mvp.radar.RadarBottomFragment
import smf.kupiavto.mvp.radar.RadarWarningBottomFragment
import smf.kupiavto.mvp.radar.PoiResponse
import smf.kupiavto.mvp.radar.mapbox.MapboxRadarActivity

@RunWith(RobolectricTestRunner::class)
class RadarTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            // Runs once for the class. The computation handler set below is never reset here, so
            // it stays in force for later tests in the same run.
            TestBackend.synchronousRx()
            // the presenter sorts the cameras on the computation scheduler
            RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        }
    }

    /**
     * This is where the first test's camera is added, and every position in that test is an offset
     * from it.
     */
    private val camera = LatLng(43.2383, 76.9453)

    // a point `meters` from the camera along the bearing
    private fun at(meters: Double, bearing: Double) = SphericalUtil.computeOffset(camera, meters, bearing).let {
        // computeOffset takes the bearing in degrees clockwise from north. So for a camera added
        // facing north, 0 is ahead, 180 behind and 90 to the east. The Location gets only latitude
        // and longitude.
        Location("gps").apply { latitude = it.latitude; longitude = it.longitude }
    }

    /**
     * Each call builds and sets up a new activity, which loads the warnings afresh. Tests use this
     * to see what the backend now keeps.
     */
    private fun radar(): MapboxRadarActivity = Robolectric.buildActivity(MapboxRadarActivity::class.java).setup().get()

    @Test
    fun aCameraAddedByOneDriverWarnsTheNextOnlyInsideItsSector() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-radar")
        // Location permission is granted before any radar is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        // standing at the camera, facing north, a static camera with a 60 km/h limit is added (radar_add)
        val first = radar()
        // The position is set first so the warning is added at the camera point. One marker and
        // the success toast are then expected.
        first.onLocationChanged(at(0.0, 0.0))
        first.onWarningSelected(PoiResponse(app.getString(R.string.a_statichnyy_radar), R.drawable.ic_warning_camera, 1).apply { speedLimit = 60 })
        assertEquals(1, first.markers.size)
        assertEquals("Предупреждение «Статичный радар» успешно добавлено", ShadowToast.getTextOfLatestToast())

        // the next radar loads it (radar_pois) and warns 100 m ahead of it, in its sector
        val next = radar()
        // 100 m along bearing 0 is in front and inside the 500 m radius, so the limit 60 shows and
        // the warning list has one entry.
        next.onLocationChanged(at(100.0, 0.0))
        assertEquals(1, next.markers.size)
        assertEquals(View.VISIBLE, next.textViewSpeedLimit.visibility)
        assertEquals("60", next.textViewSpeedLimit.text.toString())
        assertEquals(1, next.recyclerViewWarnings.adapter!!.itemCount)

        // behind the camera, or beside it off the sector: no warning
        next.onLocationChanged(at(100.0, 180.0))
        assertEquals(View.GONE, next.textViewSpeedLimit.visibility)
        next.onLocationChanged(at(100.0, 90.0))
        assertEquals(View.GONE, next.textViewSpeedLimit.visibility)

        // beyond the scan radius (500 m) ahead: no warning either
        next.onLocationChanged(at(600.0, 0.0))
        assertEquals(View.GONE, next.textViewSpeedLimit.visibility)
        // Going back to 200 m ahead after 600 m shows the warning again, so visibility is worked
        // out anew for each position.
        next.onLocationChanged(at(200.0, 0.0))
        assertEquals(View.VISIBLE, next.textViewSpeedLimit.visibility)
    }

    // the first warning in the list ahead, tapped: its card (RadarBottomFragment)
    private fun MapboxRadarActivity.openNearest(): RadarBottomFragment {
        // A RecyclerView creates view holders only once laid out. Without measure and layout,
        // findViewHolderForAdapterPosition(0) returns null.
        recyclerViewWarnings.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recyclerViewWarnings.layout(0, 0, 480, 800)
        recyclerViewWarnings.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Idling runs the tap's fragment transaction, so findFragmentByTag can see the info card.
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentByTag("info") as RadarBottomFragment
    }

    @Test
    fun theOwnerCorrectsAndRemovesHisWarningAndAnotherDriverConfirmsIt() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        val prefs = PreferenceHelper.defaultPrefs(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val owner = TestBackend.signInAsGuest(app, "fp-radar-owner")
        // The userid preference is written by hand after sign-in. The switches below to another
        // driver and back rewrite it, together with the token, so both keys match the account
        // whose card is opened.
        prefs["userid"] = owner.identifier
        val pit = LatLng(51.1694, 71.4491)
        fun ahead(meters: Double) = SphericalUtil.computeOffset(pit, meters, 0.0).let {
            Location("gps").apply { latitude = it.latitude; longitude = it.longitude }
        }
        // The pothole is added at the pit with 1000 as the third PoiResponse argument. The lookup
        // below finds its marker by type 1000.
        radar().apply { onLocationChanged(ahead(0.0)); onWarningSelected(PoiResponse(app.getString(R.string.a_yama), R.drawable.ic_warning_gaps, 1000)) }

        // the owner's card offers «Исправить»: a 50 km/h limit is set (radar_update), the next radar loads it
        val mine = radar().apply { onLocationChanged(ahead(100.0)) }
        val card = mine.openNearest()
        val objectId = mine.markers.first { it.type == 1000 }.objectId
        // On the owner's card, btnAction2 opens the edit sheet tagged warning once the looper is
        // idled. Checking the box and one press of up lead to the 50 asserted below.
        card.requireView().findViewById<Button>(R.id.btnAction2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val edit = (mine.supportFragmentManager.findFragmentByTag("warning") as RadarWarningBottomFragment).requireView()
        edit.findViewById<android.widget.CheckBox>(R.id.checkBox).isChecked = true
        edit.findViewById<Button>(R.id.up).performClick()
        edit.findViewById<Button>(R.id.btnAddWarning).performClick()
        assertEquals("Яма успешно обновлён", ShadowToast.getTextOfLatestToast())
        // A new radar is built to show the change was kept by the backend, not only in this
        // instance.
        assertEquals(50, radar().apply { onLocationChanged(ahead(100.0)) }.markers.first { it.objectId == objectId }.speedLimit)

        // another driver confirms it (radar_voteUp) and cannot vote for it twice
        prefs["userid"] = TestBackend.signInAsGuest(app, "fp-radar-driver").identifier
        val other = radar().apply { onLocationChanged(ahead(100.0)) }
        // For another driver btnAction1 votes for the warning; on the owner's card the same button
        // deletes it, as the toasts show.
        other.openNearest().requireView().findViewById<Button>(R.id.btnAction1).performClick()
        assertEquals(app.getString(R.string.a_spasibo_za_vash_otzyv), ShadowToast.getTextOfLatestToast())
        // Reopening the card after the vote finds the vote button disabled.
        assertFalse(other.openNearest().requireView().findViewById<Button>(R.id.btnAction1).isEnabled)

        // the owner removes it (radar_delete): no radar loads it any more
        prefs["token"] = owner.token
        prefs["userid"] = owner.identifier
        val last = radar().apply { onLocationChanged(ahead(100.0)) }
        last.openNearest().requireView().findViewById<Button>(R.id.btnAction1).performClick()
        assertEquals(app.getString(R.string.a_marker_uspeshno_udalen), ShadowToast.getTextOfLatestToast())
        assertTrue(last.markers.none { it.objectId == objectId })
        // The warning is gone both from the instance that deleted it and from a freshly loaded
        // radar.
        assertTrue(radar().apply { onLocationChanged(ahead(100.0)) }.markers.none { it.objectId == objectId })
    }
}

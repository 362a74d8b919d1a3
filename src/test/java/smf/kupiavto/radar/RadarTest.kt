package smf.kupiavto.radar

import android.Manifest
import android.location.Location
import android.view.View
import com.mapbox.mapboxsdk.geometry.LatLng
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import net.mastrgamr.mbmapboxutils.SphericalUtil
import org.junit.Assert.assertEquals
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
import smf.kupiavto.mvp.radar.PoiResponse
import smf.kupiavto.mvp.radar.mapbox.MapboxRadarActivity

@RunWith(RobolectricTestRunner::class)
class RadarTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            TestBackend.synchronousRx()
            // the presenter sorts the cameras on the computation scheduler
            RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        }
    }

    private val camera = LatLng(43.2383, 76.9453)

    // a point `meters` from the camera along the bearing
    private fun at(meters: Double, bearing: Double) = SphericalUtil.computeOffset(camera, meters, bearing).let {
        Location("gps").apply { latitude = it.latitude; longitude = it.longitude }
    }

    private fun radar(): MapboxRadarActivity = Robolectric.buildActivity(MapboxRadarActivity::class.java).setup().get()

    @Test
    fun aCameraAddedByOneDriverWarnsTheNextOnlyInsideItsSector() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-radar")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        // standing at the camera, facing north, a static camera with a 60 km/h limit is added (radar_add)
        val first = radar()
        first.onLocationChanged(at(0.0, 0.0))
        first.onWarningSelected(PoiResponse(app.getString(R.string.a_statichnyy_radar), R.drawable.ic_warning_camera, 1).apply { speedLimit = 60 })
        assertEquals(1, first.markers.size)
        assertEquals("Предупреждение «Статичный радар» успешно добавлено", ShadowToast.getTextOfLatestToast())

        // the next radar loads it (radar_pois) and warns 100 m ahead of it, in its sector
        val next = radar()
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
        next.onLocationChanged(at(200.0, 0.0))
        assertEquals(View.VISIBLE, next.textViewSpeedLimit.visibility)
    }
}

/*
 * Camera radar screen. It gets GPS fixes, and each fix asks the presenter for cameras within
 * RADIUS. Results come back through the RadarMvpView callbacks: the full set replaces markers, the
 * sorted nearby set fills nearest and the list adapter, and the speed-limit callbacks show or hide
 * the limit badge. Road warnings are added or edited through bottom sheets. editedWarning, held
 * between opening a sheet and getting its result, decides whether a selection updates an existing
 * warning or adds a new one at the current fix. The presenter must exist before location updates
 * start, and updates are removed before it is detached.
 */
package smf.kupiavto.mvp.radar.mapbox

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_mapbox_radar.*
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.mvp.radar.LocationResponse
import smf.kupiavto.mvp.radar.PoiResponse
import smf.kupiavto.mvp.radar.RadarBottomFragment
import smf.kupiavto.mvp.radar.RadarContract
import smf.kupiavto.mvp.radar.RadarPresenter
import smf.kupiavto.mvp.radar.RadarWarningBottomFragment
import smf.kupiavto.mvp.radar.RadarWarningsAdapter

/**
 * Радар камер. Карта Mapbox здесь — простая заглушка (mapView): нативный рендерер Mapbox не запускается,
 * метки хранятся в списке markers, ближайшие впереди показываются списком под картой.
 */
class MapboxRadarActivity : BaseActivity(), RadarContract.RadarMvpView, LocationListener,
    RadarBottomFragment.OnWarningEditListener, RadarWarningBottomFragment.OnWarningSelectedListener {

    /**
     * This is created in onViewReady before startLocationUpdates. Location callbacks use it, so a
     * fix must not arrive before it is set.
     */
    lateinit var presenter: RadarPresenter
    private val adapter = RadarWarningsAdapter()
    /**
     * Holds every marker from the last showMarkers, plus the warnings added, updated or removed
     * since then. Its size is what textViewMarkersCount shows.
     */
    val markers = ArrayList<PoiResponse>()
    /**
     * Mirrors the adapter's items so that a click position can index into it. It is replaced
     * together with the adapter in loadCompactAndMirror.
     */
    private val nearest = ArrayList<PoiResponse>()
    /**
     * This is null until the first fix. New warnings cannot be placed while it is null, and
     * showMarkers skips sorting.
     */
    var currentLocation: Location? = null
    /**
     * This is non-null only between onEditWarning and the sheet's result or cancel. It makes
     * onWarningSelected update a warning instead of adding one.
     */
    private var editedWarning: PoiResponse? = null

    override fun getContentView(): Int = R.layout.activity_mapbox_radar

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.a_radar_kamer)

        presenter = RadarPresenter(this)
        presenter.attachView(this)

        recyclerViewWarnings.layoutManager = LinearLayoutManager(this)
        recyclerViewWarnings.adapter = adapter
        // The click position indexes nearest, which stays in step with the adapter. The second
        // callback argument is ignored.
        adapter.setOnClickListener { position, _ ->
            RadarBottomFragment.getInstance(nearest[position], false).show(supportFragmentManager, "info")
        }

        btnAddWarning.setOnClickListener {
            // Clearing this makes whatever the sheet returns count as a new warning, even if an
            // earlier edit was left unfinished.
            editedWarning = null
            RadarWarningBottomFragment.getInstance(false, null).show(supportFragmentManager, "warning")
        }

        // This is called last, after the presenter exists, because the first fix may arrive
        // straight away.
        startLocationUpdates()
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Without fine location, the code asks for it and stops here. onRequestPermissionsResult
        // calls this method again if the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST)
            return
        }
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Updates come only from the GPS provider, at most once every 1000 ms and once every 5 m
        // of movement.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 5f, this)
        // The last known fix, if there is one, is handled at once, so the first camera query does
        // not wait for a new fix.
        manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { onLocationChanged(it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which matches the single permission requested. If it
        // is denied, nothing happens and there are no location updates.
        if (requestCode == LOCATION_REQUEST && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) startLocationUpdates()
    }

    override fun onLocationChanged(location: Location) {
        currentLocation = location
        // Every fix starts a new query. With the 1 s / 5 m limits, a moving car can trigger about
        // one query per second, each covering 5000 m.
        presenter.fetchNearestCameras(location, RADIUS)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    override fun showError(message: String) {
        // The user sees only a generic error string. The presenter's message goes to the log.
        Toast.makeText(this, getString(R.string.penalty_error), Toast.LENGTH_SHORT).show()
        showLog("RadarError", message)
    }

    /**
     * The list is replaced as a whole and the count is updated. The nearest cameras are re-sorted
     * only when a fix is known.
     */
    override fun showMarkers(markers: java.util.ArrayList<PoiResponse>) {
        this.markers.clear()
        this.markers.addAll(markers)
        textViewMarkersCount.text = markers.size.toString()
        currentLocation?.let { presenter.findSortMarkersInPolygon(it) }
    }

    override fun markerAdded(poiResponse: PoiResponse) {
        markers.add(poiResponse)
        textViewMarkersCount.text = markers.size.toString()
    }

    override fun markerUpdated(poiResponse: PoiResponse) {
        // Entries are matched by objectId, and an id that is not found is ignored. The count does
        // not change, so its text is left as it is.
        val index = markers.indexOfFirst { it.objectId == poiResponse.objectId }
        if (index >= 0) markers[index] = poiResponse
    }

    override fun speedLimitIsCamera(poiResponse: PoiResponse, currentSpeed: Float) {
        textViewSpeedLimit.text = poiResponse.speedLimit.toString()
        textViewSpeedLimit.visibility = View.VISIBLE
    }

    override fun speedLimitClearNotify() {
        textViewSpeedLimit.visibility = View.GONE
    }

    // та же камера впереди: ограничение остаётся на экране
    override fun speedLimitIsRefresh() {
        textViewSpeedLimit.visibility = View.VISIBLE
    }

    /**
     * This is handled the same way as a camera ahead: the limit badge is shown, with the speed
     * taken from the fix.
     */
    override fun soundNotify(poiResponse: PoiResponse, currentLocation: Location) {
        speedLimitIsCamera(poiResponse, currentLocation.speed)
    }

    override fun onLoading(isDone: Boolean) {
        // isDone true hides the progress bar, and false shows it.
        progressBarRadar.visibility = if (isDone) View.GONE else View.VISIBLE
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showToastRequest(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * nearest and the adapter are filled from the same list, so click positions match.
     */
    override fun loadCompactAndMirror(povItems: java.util.ArrayList<PoiResponse>, currentLocation: Location) {
        nearest.clear()
        nearest.addAll(povItems)
        adapter.addItems(povItems, false, currentLocation, true)
    }

    override fun onEditWarning(poiResponse: PoiResponse) {
        // The warning is kept so that its location and direction are reused when the edited
        // version comes back.
        editedWarning = poiResponse
        RadarWarningBottomFragment.getInstance(true, poiResponse).show(supportFragmentManager, "warning")
    }

    override fun onRemoveWarning(poiResponse: PoiResponse) {
        // This removes every entry with the same objectId and updates the count. It changes only
        // the local list; the presenter is not called here.
        markers.removeAll { it.objectId == poiResponse.objectId }
        textViewMarkersCount.text = markers.size.toString()
    }

    override fun onBSClosed(objectId: String) {}

    /**
     * Edit path: keeps the original location and direction, so an edited warning does not move to
     * where the user is now. Add path: places the warning at the current fix, with the direction
     * taken from the fix's bearing in degrees. Both paths then clear editedWarning.
     */
    override fun onWarningSelected(poiResponse: PoiResponse) {
        val edited = editedWarning
        if (edited != null) {
            poiResponse.location = edited.location
            poiResponse.direction = edited.direction
            presenter.updateWarning(poiResponse)
        } else {
            // With no fix yet, the new warning is dropped without any message. editedWarning is
            // already null on this branch, so skipping the reset below changes nothing.
            val location = currentLocation ?: return
            poiResponse.location = LocationResponse(location.latitude, location.longitude)
            poiResponse.direction = location.bearing
            presenter.addWarning(poiResponse)
        }
        editedWarning = null
    }

    override fun onWarningUpdateCancel() {
        editedWarning = null
    }

    /**
     * Location updates are removed before the presenter is detached, so no later fix reaches a
     * detached presenter.
     */
    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        presenter.detach()
        super.onDestroy()
    }

    companion object {
        // радиус запроса камер вокруг точки, м
        const val RADIUS = 5000f
        /**
         * Request code that onRequestPermissionsResult matches before it restarts location
         * updates.
         */
        private const val LOCATION_REQUEST = 31

        const val WARNING_ROAD_GAPS_NAME = "Яма"
        const val WARNING_TRAFFIC_LIGHT_NAME = "Нерабочий светофор"
        const val WARNING_OPEN_LUKE_NAME = "Открытый люк"
        const val WARNING_ACCIDENT_NAME = "ДТП"
        const val WARNING_STATIC_CAMERA_NAME = "Статичный радар"
        const val WARNING_KRISP_NAME = "Крис-П"
        const val WARNING_SPEED_BUMP_NAME = "Лежачий полицейский"
        const val WARNING_ROAD_WORKS_NAME = "Дорожные работы"
    }
}

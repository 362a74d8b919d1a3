/*
 * Declares the view and presenter pair for the radar screen. The presenter takes locations, new or
 * changed warnings and feedback from the user, and the view gets markers, speed-limit and sound
 * alerts, loading state and messages back. The presenter is bound to this view type through
 * BasePresenter.
 */
package smf.kupiavto.mvp.radar

import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLng
import smf.kupiavto.mvp.base.BasePresenter
import smf.kupiavto.mvp.radar.model.Element

interface RadarContract {

    /**
     * Callbacks the presenter uses to update the screen, mostly with PoiResponse points.
     */
    interface RadarMvpView {

        fun showError(message: String)

        fun showMarkers(markers: java.util.ArrayList<PoiResponse>)

        fun markerAdded(poiResponse: PoiResponse)

        fun markerUpdated(poiResponse: PoiResponse)

        /**
         * Receives both the camera point and the current speed, so the view can compare them.
         */
        fun speedLimitIsCamera(poiResponse: PoiResponse, currentSpeed: Float)

        fun speedLimitClearNotify()

        fun speedLimitIsRefresh()

        fun soundNotify(poiResponse: PoiResponse, currentLocation: Location)

        fun onLoading(isDone: Boolean)

        fun showToast(message: String)

        fun showToastRequest (message : String)

        /**
         * Gets a list of points together with the current location.
         */
        fun loadCompactAndMirror(povItems: java.util.ArrayList<PoiResponse>, currentLocation: Location)

    }


    interface RadarMvpPresenter : BasePresenter<RadarMvpView> {

        //find nearest cameras
        fun fetchNearestCameras(location: Location, radius: Float)

        /**
         * The location may be null, so implementations must handle a missing position.
         */
        fun findSortMarkersInPolygon(currentLocation: Location?)

        /**
         * Sends an Element tied to a map coordinate rather than a device Location.
         */
        fun sendWifiPoints(element: Element, location: LatLng)

        fun addWarning(poiResponse: PoiResponse)

        fun userFeedBackRequest(message: String, mail: String)

        fun updateWarning(poiResponse: PoiResponse)


    }

}

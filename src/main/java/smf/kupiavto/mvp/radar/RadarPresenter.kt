/*
 * A presenter that turns map, location and form events into JSON command requests to the app's API
 * and passes the results to an attached view. Each request method builds an object with "command"
 * and "params" and sends its string form on a background scheduler. Responses are handled on the
 * main thread and reach the UI only while a view is attached. Location updates go through
 * fetchNearestCameras: after moving more than 1000 m from the last fetch point it reloads the
 * point list into listMarker. Otherwise findSortMarkersInPolygon filters that cached list to
 * points whose forward sector contains the device and sorts them by distance. It passes the
 * nearest one to checkIdDifference, which chooses between a new alert and a refresh.
 */
package smf.kupiavto.mvp.radar

import android.content.Context
import android.location.Location
import android.util.Log

import com.mapbox.mapboxsdk.geometry.LatLng

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.MessageFormat

import net.mastrgamr.mbmapboxutils.PolyUtil
import net.mastrgamr.mbmapboxutils.SphericalUtil

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.mvp.radar.model.Element

/**
 * The context is used for string resources and preferences, and outlives attach and detach cycles.
 */
class RadarPresenter (var context: Context) : RadarContract.RadarMvpPresenter {
    /**
     * Sends a "radar_update" command; unlike addWarning, speed_limit is always included here, even
     * when it is 0.
     */
    override fun updateWarning(poiResponse: PoiResponse) {

        val jsonObject: JSONObject = JSONObject()
        val jsonChild: JSONObject = JSONObject()
        try {
            jsonObject.put("command", "radar_update")
            // The child object is attached before it is filled; org.json keeps the reference, so
            // the later puts still appear when toString runs.
            jsonObject.put("params", jsonChild)
            jsonChild.put("objectId", poiResponse.objectId)
            jsonChild.put("type", poiResponse.type)
            jsonChild.put("lat", poiResponse.location.latitude)
            jsonChild.put("lon", poiResponse.location.longitude)
            jsonChild.put("direction_type", poiResponse.directionType)
            jsonChild.put("speed_limit", poiResponse.speedLimit)
        } catch (e: JSONException) {
            // On a JSONException the request is still sent with whatever fields were put before
            // the failure.
            e.printStackTrace()
        }

        val param: String = jsonObject.toString()
        AvtoVseApplication.api.voteWarnings(param).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {response ->
                    if (response.status == 200) {
                        view?.showToast(poiResponse.dangerDescription + AvtoVseApplication.cx.resources.getString(R.string.a__uspeshno_obnovlen))
                        view?.markerUpdated(poiResponse)
                    } else {
                        view?.showError(response.status.toString())
                    }
                },
                        {
                            try {
                                // If the error has no message, the forced unwrap throws, the catch
                                // swallows it, and no error is shown.
                                view?.showError(it.message!!)
                            } catch (e: Exception) {
                            }
                        }
                )
    }

    /**
     * Null until attachView and again after detach; every view call uses ?. so late responses are
     * dropped.
     */
    private var view: RadarContract.RadarMvpView? = null
    /**
     * Together with mPreviousId, tracks the id of the nearest point in front across successive
     * location updates.
     */
    private var mCurrentId: String = ""
    private var mPreviousId: String = ""
    /**
     * Cache of the last successful fetch, reused by findSortMarkersInPolygon between fetches.
     */
    private val listMarker: ArrayList<PoiResponse> = ArrayList()
    private val markersInPolygon: ArrayList<PoiResponse> = ArrayList()
    /**
     * Starts at (0,0), so the first location update is more than 1000 m away and triggers a fetch,
     * unless the device is within 1 km of that point.
     */
    private var mCurrentLocation: LatLng = LatLng(0.0,0.0)
    /**
     * False until the first successful fetch; it limits the onLoading calls to that first load.
     */
    private var isUpdatedHelper: Boolean = false
    /**
     * Distance from the last fetch point plus perThousand; it is recomputed on every location
     * update.
     */
    var mileage = 0
    /**
     * Grows by 1000 on each successful fetch, because a fetch only happens after moving more than
     * 1000 m.
     */
    var perThousand = 0

    /**
     * Sends a "userFeedback" command through api.getPromoPayment; only status 200 gives a toast,
     * other statuses show nothing, and failures show the bad_message string.
     */
    override fun userFeedBackRequest(message: String, mail: String) {
        val jsonObject: JSONObject = JSONObject()
        val jsonChild: JSONObject = JSONObject()
        try {
            jsonChild.put("message", message)
            jsonChild.put("email", mail)
            jsonObject.put("params", jsonChild)
            jsonObject.put("command", "userFeedback")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val param: String = jsonObject.toString()
        AvtoVseApplication.api.getPromoPayment(param).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it != null) {
                                if (it.status == 200) {
                                    view?.showToastRequest(context.getString(R.string.success_sended))
                                }
                            }
                        },
                        {
                            view?.showToastRequest(context.getString(R.string.bad_message))
                        })
    }

    /**
     * Adds warning
     * @param poiResponse - warning model
     */
    override fun addWarning(poiResponse: PoiResponse) {
        val jsonObject: JSONObject = JSONObject()
        val jsonChild: JSONObject = JSONObject()
        try {
            jsonObject.put("command", "radar_add")
            jsonObject.put("params", jsonChild)
            jsonChild.put("lon", poiResponse.location.longitude)
            jsonChild.put("lat", poiResponse.location.latitude)
            jsonChild.put("dangerDescription", poiResponse.dangerDescription)
            // A speed limit of 0 leaves the key out of the request.
            if (poiResponse.speedLimit != 0) {
                jsonChild.put("speed_limit", poiResponse.speedLimit)
            }
            jsonChild.put("shotType", poiResponse.shotType)
            jsonChild.put("direction_type", poiResponse.directionType)
            jsonChild.put("type", poiResponse.type)
            jsonChild.put("direction", poiResponse.direction)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val param: String = jsonObject.toString()
        AvtoVseApplication.api.addWarnings(param).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {response ->
                    if (response.status == 200) {
                        // The danger description is formatted into the resource string with
                        // MessageFormat.
                        view?.showToast(MessageFormat.format(AvtoVseApplication.cx.resources.getString(R.string.preduprezhdenie_uspeshno_dobavleno), poiResponse.dangerDescription))
                        view?.markerAdded(poiResponse)
                    } else if (response.status == 202){
                        // Status 202 gets its own message and does not add the marker to the view.
                        view?.showToast(AvtoVseApplication.cx.resources.getString(R.string.a_vas_zablokirovali_vy_ne_mozhete_dobaviti))
                    } else {
                        view?.showError(response.status.toString())
                    }
                },
                        {
                            try {
                                view?.showError(it.message!!)
                            } catch (e: Exception) {}
                        }
                )
    }

    /**
     * Sends to server wifi points: ap - element title
     * ssid - element ssid
     * lat, lon - self current location
     * @param element
     */
    override fun sendWifiPoints(element: Element, location: LatLng) {
        val jsonObject: JSONObject = JSONObject()
        val jsonChild: JSONObject = JSONObject()
        try {
            jsonObject.put("command", "radar_kris")
            jsonObject.put("params", jsonChild)
            jsonChild.put("ap", element.title)
            jsonChild.put("ssid", element.ssid)
            jsonChild.put("lat", location.latitude)
            jsonChild.put("lon", location.longitude)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val param: String = jsonObject.toString()

        // Runs on a new thread instead of the io scheduler; failures are ignored, and success is
        // only logged.
        AvtoVseApplication.api.addKris(param).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response != null) {
                        if (response.status == 200) {
                            Log.i(WIFI_TAG, "Kris success sended")
                        }
                    }
                }, {
                })
        // Logged right after subscribing, before any response arrives.
        Log.i(WIFI_TAG, "NamedWithALTEL " + element.title + ", " + element.ssid)
    }

    override fun attachView(view: RadarContract.RadarMvpView) {
        this.view = view
    }

    override fun fetchNearestCameras(location: Location, radius: Float) {
        // Example: after two successful fetches perThousand is 2000, so at 350.7 m from the last
        // fetch point mileage becomes 350 + 2000 = 2350.
        mileage = SphericalUtil.computeDistanceBetween(mCurrentLocation, LatLng(location.latitude, location.longitude)).toInt() + perThousand
        Log.i("DISTANCE_BETWEEN", mileage.toString())
        // The same distance is computed a second time here, for the refetch threshold.
        if (SphericalUtil.computeDistanceBetween(mCurrentLocation, LatLng(location.latitude, location.longitude)) > 1000) {
            // Before the first success, onLoading(false) is called here and onLoading(true) once
            // the response arrives.
            if (!isUpdatedHelper) view?.onLoading(false)
            val jsonObject: JSONObject = JSONObject()
            val jsonChild: JSONObject = JSONObject()
            try {
                jsonObject.put("command", "radar_pois")
                jsonObject.put("params", jsonChild)
                jsonChild.put("lon", location.longitude)
                jsonChild.put("lat", location.latitude)
                jsonChild.put("radius", radius)
                jsonChild.put("perPage", 1000)


            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val param: String = jsonObject.toString()

            AvtoVseApplication.api.getRadarCameras(param).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        if (response.status == 200) {
                            if (!isUpdatedHelper) {
                                view?.onLoading(true)
                            }
                            isUpdatedHelper = true
                            // The cache is replaced rather than merged, so points from earlier
                            // areas are dropped.
                            listMarker.clear()
                            listMarker.addAll(response.poiList)
                            view?.showMarkers(response.poiList)
                            perThousand += 1000
                            // The anchor point moves only on success, so a failed fetch is retried
                            // on the next update.
                            mCurrentLocation = LatLng(location.latitude, location.longitude)
                        } else {
                            view?.showError(response.status.toString())
                        }
                    },
                            {
                                try {
                                    view?.showError(it.message!!)
                                } catch (e: Exception) {

                                }
                            })
        } else {
            // Within 1000 m of the last fetch, the cached list is filtered instead of calling the
            // network.
            findSortMarkersInPolygon(location)
        }
    }

    override fun findSortMarkersInPolygon(currentLocation: Location?) {

        // Throws if the location is null.
        val lat = currentLocation!!.latitude
        val longitude = currentLocation.longitude
        val markerLocation = LatLng(lat, longitude)

        Observable.fromIterable(listMarker)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { response ->
                    (SphericalUtil.computeDistanceBetween(markerLocation, response.position) < RADIUS_TO_SCAN)
                }
                .filter { markerItem ->
                    // Narrow sector in front of the marker along its direction
                    val polygonRect = ArrayList<LatLng>()
                    // The sector has a base 7 m to each side of the point, square to its
                    // direction, and far corners 250 m out at ±5°. Example: for direction 0 it is
                    // about 14 m wide at the point and 2·250·sin5° ≈ 44 m wide at 250 m.
                    val bottomMarkerLeft = SphericalUtil.computeOffset(markerItem.position, 7.0, (markerItem.direction - 90).toDouble())
                    val bottomMarkerRight = SphericalUtil.computeOffset(markerItem.position, 7.0, (markerItem.direction + 90).toDouble())
                    val topMarkerLeft = SphericalUtil.computeOffset(markerItem.position, 250.0, (markerItem.direction + 5).toDouble())
                    val topMarkerRight = SphericalUtil.computeOffset(markerItem.position, 250.0, (markerItem.direction - 5).toDouble())

                    polygonRect.add(bottomMarkerLeft)
                    polygonRect.add(bottomMarkerRight)
                    polygonRect.add(topMarkerLeft)
                    polygonRect.add(topMarkerRight)

                    // The corners are listed as left base, right base, right far, left far, so the
                    // outline does not cross itself; the device must lie inside it, with the
                    // geodesic flag false.
                    val contains = PolyUtil.containsLocation(markerLocation, polygonRect, false)
                    contains

                }
                .toSortedList(Comparator { o1, o2 ->
                    val firstMarker = SphericalUtil.computeDistanceBetween(LatLng(currentLocation.latitude, currentLocation.longitude), LatLng(o1.location.latitude, o1.location.longitude))
                    val secondMarker = SphericalUtil.computeDistanceBetween(LatLng(currentLocation.latitude, currentLocation.longitude), LatLng(o2.location.latitude, o2.location.longitude))
                    // Sorts in ascending order of distance from the device to each point's
                    // location field (the radius filter used position), so index 0 is the nearest.
                    if (firstMarker == secondMarker) 0 else if (firstMarker > secondMarker) 1 else -1
                })
                .subscribe( { list ->
                    view?.loadCompactAndMirror(list as ArrayList<PoiResponse>, currentLocation)
                    if (list.isNotEmpty()) {
                        val markerInFront = (list as ArrayList<PoiResponse>)[0]
                        checkIdDifference(markerInFront, currentLocation)
                    } else {
                        // No point in front clears the speed-limit display; mPreviousId is kept.
                        view?.speedLimitClearNotify()
                    }
                },
                        {
                            it.printStackTrace()
                        })
    }

    /**
     * soundNotify fires only when the nearest id differs from the previous call's. Because the id
     * is not reset when the list is empty, leaving and re-entering the same point's sector gives
     * speedLimitIsRefresh, not a new sound.
     */
    private fun checkIdDifference(markerInFront: PoiResponse, currentLocation: Location) {
        mCurrentId = markerInFront.objectId
        if (mCurrentId != mPreviousId) {
            view?.soundNotify(markerInFront, currentLocation)

        } else view?.speedLimitIsRefresh()
        mPreviousId = mCurrentId
    }

    override fun detach() {
        // Runs before the view is cleared, using the mileage from the latest location update.
        updateMileage(mileage)
        view = null
    }

    override fun showLoadingDialog() {
    }

    override fun hideLoadingDialog() {
    }
    
    private fun updateMileage(mileage: Int) {
        val jsonObject = JSONObject()
        BaseActivity.showLog("-----Result", mileage.toString())
        // An empty code and 0 mileage are used when the preferences have no stored values.
        val carCode = PreferenceHelper.defaultPrefs(context).getString("cardCodeSelected", "")
        val carLastMileage = PreferenceHelper.defaultPrefs(context).getInt("carLastMileage", 0)
        jsonObject.put("code", carCode)
        // The stored last mileage plus this session's distance, e.g. 12000 + 2350 = 14350.
        jsonObject.put("mileage", carLastMileage+mileage)

    }

    /**
     * Wraps a sum of angles into degrees. Example: 300 + 90 = 390 gives 30, and 30 − 90 = −60
     * gives 300. A sum of exactly 0 returns 360, and exactly 360 returns 0.
     */
    fun addAngle(a: Double, add: Double): Double {
        val value: Double
        value = (a + add)
        if (value > 0 && value < 360)
            return value
        if (value > 360) return value - 360
        if (value < 0) return 360 + value
        return 360 - value
    }

    fun checkAngle(markerAngle: Double, locationAngle: Double): Boolean {
        val rightLimit = addAngle(locationAngle, 90.0)
        val leftLimit = addAngle(locationAngle, -90.0)
        // True only when markerAngle lies strictly between the wrapped limits. Example: for
        // locationAngle 300, rightLimit is 30 and leftLimit is 210, so markerAngle 120 returns
        // true.
        return markerAngle > rightLimit && markerAngle < leftLimit

    }

    companion object {
        private const val POLYGON_LENGTH = 300
        /**
         * In metres, as compared against SphericalUtil distances in findSortMarkersInPolygon.
         */
        private const val RADIUS_TO_SCAN = 500
        private const val WIFI_TAG = "RadarWifiScan"
    }
}

/*
 * Shows a list of service companies with their distance from the user. The list holds either the
 * single company passed in the intent, or the ones the getClubPlaces request returns for the given
 * filter. showPlaces wraps the companies into containers kept in places and hands them to the
 * adapter. findUser reads the last GPS fix and re-runs showPlaces on what is already in places,
 * adding distances and ordering by them. Adapter callbacks dial the first phone, open a geo URI,
 * or open AvtoClubActivity for one company.
 */
package smf.kupiavto.activity.auto_club

import android.annotation.SuppressLint
import android.content.Intent
import android.content.Context
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.mapboxsdk.geometry.LatLng
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.mastrgamr.mbmapboxutils.SphericalUtil
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.model.ServiceContainer
import smf.kupiavto.modelData.dto.filters.CompanyFilterDto
import smf.kupiavto.utils.CommonUtils
import java.text.DecimalFormat

// Компании на карте: одна ("company") или найденные по фильтру ("companyListFilter", getClubPlaces).
// Карта здесь не рисуется; список мест с расстоянием от пользователя — настоящий.
class AvtoClubMapboxActivity : BaseActivity(), LocationRecyclerViewAdapter.Listener {

    /**
     * Rebuilt by showPlaces on every call; findUser reads the companies back from it.
     */
    val places = ArrayList<ServiceContainer>()
    private lateinit var adapter: LocationRecyclerViewAdapter
    /**
     * Null until a last GPS fix is found; while null, no distances are set and the order is kept.
     */
    private var userLocation: LatLng? = null

    override fun getContentView(): Int = R.layout.activity_avto_club_mapbox

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.hide()
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).text = AvtoVseApplication.cx.resources.getString(R.string.title_service)
        adapter = LocationRecyclerViewAdapter(this, this, null)
        val list = findViewById<RecyclerView>(R.id.recyclerViewLocations)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        // A single company takes precedence; otherwise the filter extra is used, or an empty
        // CompanyFilterDto when there is none.
        val company = intent?.getSerializableExtra("company") as ServiceCompany?
        if (company != null) showPlaces(listOf(company))
        else loadPlaces(intent?.getSerializableExtra("companyListFilter") as CompanyFilterDto? ?: CompanyFilterDto())
        // If the request has not answered yet, places is empty here. The later answer still gets
        // distances, because showPlaces reads userLocation.
        findUser()
    }

    @SuppressLint("MissingPermission")
    private fun findUser() {
        // getLastKnownLocation throws SecurityException without location permission; that, like
        // any failure, leaves userLocation null. A null fix also does nothing.
        try {
            // the device's last point, as the radar's map takes it (Play services' fused location cannot run here)
            (getSystemService(Context.LOCATION_SERVICE) as LocationManager).getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let {
                userLocation = LatLng(it.latitude, it.longitude)
                // Containers without a service are skipped.
                showPlaces(places.mapNotNull { place -> place.service })
            }
        } catch (e: Exception) {
        }
    }

    private fun loadPlaces(filter: CompanyFilterDto) {
        // Only the first page of results is requested.
        val params = filter.fillParams(JSONObject()).put("page", 1)
        val json = JSONObject().put("command", "getClubPlaces").put("params", params)
        triggerHud(true)
        AvtoVseApplication.api.getClubPlaces(json.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                triggerHud(false)
                // Any status other than 200 leaves the list as it was, with no message.
                if (response.status == 200) showPlaces(response.serviceCompanies)
            }, { e ->
                triggerHud(false)
                showToast(this, e.message)
            })
    }

    // Расстояние от пользователя до каждой компании; ближайшие — первыми
    private fun showPlaces(companies: List<ServiceCompany>) {
        val from = userLocation
        if (from != null) {
            // Writes the text into each company object, which the adapter then shows.
            companies.forEach { it.distance = distanceText(SphericalUtil.computeDistanceBetween(from, LatLng(it.lat, it.lon))) }
        }
        val sorted = if (from == null) companies
        else companies.sortedBy { SphericalUtil.computeDistanceBetween(from, LatLng(it.lat, it.lon)) }
        places.clear()
        places.addAll(sorted.map { ServiceContainer(AvtoVseApplication.SERVICE_COMPANY, it, null, null) })
        adapter.updateList(places)
    }

    /**
     * For example, 850.6 m gives "850" plus radar_distance, and 1234 m gives "1.2" plus a_km. The
     * decimal separator follows the default locale.
     */
    private fun distanceText(meters: Double): String =
        if (meters < 1000.0) meters.toInt().toString() + AvtoVseApplication.cx.resources.getString(R.string.radar_distance)
        else DecimalFormat("#.#").format(meters / 1000) + AvtoVseApplication.cx.resources.getString(R.string.a_km)

    override fun call(serviceContainer: ServiceContainer) {
        // Nothing happens when there is no service or it has no phone.
        val phone = serviceContainer.service?.phones?.firstOrNull() ?: return
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone))))
    }

    override fun showRoute(serviceContainer: ServiceContainer) {
        val service = serviceContainer.service ?: return
        // An exception, such as no app for geo URIs, is dropped silently.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${service.lat},${service.lon}?q=${service.lat},${service.lon}")))
        } catch (e: Exception) {
        }
    }

    override fun showOnMap(serviceContainer: ServiceContainer) {
        val intent = Intent(this, AvtoClubActivity::class.java)
        intent.putExtra("object", serviceContainer.service)
        startActivity(intent)
    }
}

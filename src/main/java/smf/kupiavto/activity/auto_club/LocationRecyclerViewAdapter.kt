/*
 * Shows a list of ServiceContainer entries as cards with a service's name, address, distance,
 * rating and logo. When a route is known, the card also shows the route's distance and travel
 * time. updateList replaces the whole list and redraws every card, and entries whose service is
 * null are skipped when binding. Taps go back to the Listener: the contacts area calls call, the
 * route button calls showRoute, and the rest of the card calls showOnMap. A partnerType of 0 gets
 * a reduced card.
 */
package smf.kupiavto.activity.auto_club

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mapbox.mapboxsdk.maps.MapboxMap

import java.lang.ref.WeakReference
import java.text.DecimalFormat

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.ServiceContainer

class LocationRecyclerViewAdapter constructor(activity: AvtoClubMapboxActivity, val listener: Listener, private val map: MapboxMap?) :
    RecyclerView.Adapter<LocationRecyclerViewAdapter.MyViewHolder>() {

    private var locationList: MutableList<ServiceContainer> = mutableListOf()
    /**
     * Holding the activity through a WeakReference means the adapter does not keep it from being
     * collected.
     */
    private val weakReference: WeakReference<AvtoClubMapboxActivity>



    init {
        weakReference = WeakReference(activity)
    }

    override fun getItemCount(): Int {
        return locationList.size
    }

    /**
     * toMutableList makes a new list, so later changes to the caller's list do not reach the
     * adapter until updateList is called again. notifyDataSetChanged then rebinds every visible
     * card.
     */
    fun updateList(newList: List<ServiceContainer>) {
        this.locationList = newList.toMutableList()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val company = locationList[position]
        // Only entries with a non-null service are bound. bindData depends on this for its !! on
        // service.
        company.service?.let { holder.bindData(company, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.rv_directions_card, parent, false)
            , parent.context
        )
    }

    inner class MyViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {

        fun bindData(serviceContainer: ServiceContainer, position: Int) {
            val service = serviceContainer.service!!

            // Without a route, the whole route-info block is hidden and neither the distance nor
            // the duration is shown.
            if (service.route != null) {
                itemView.findViewById<LinearLayout>(R.id.linearLayoutRouteInfo).visibility = View.VISIBLE
                if (service.route!!.distance() != null) {
                    itemView.findViewById<TextView>(R.id.routeDistance).visibility = View.VISIBLE

                    // A distance under 1000 is shown as a raw double with the radar_distance
                    // suffix, so 850 becomes "850.0". Larger values are divided by 1000, formatted
                    // to at most one decimal and given the a_km suffix, so 12345 becomes "12.3".
                    val text: String = if (service.route!!.distance().toDouble() < 1000.0) {
                        service.route!!.distance()
                            .toDouble().toString() + AvtoVseApplication.cx.resources.getString(R.string.radar_distance)
                    } else {
                        DecimalFormat("#.#").format(service.route!!.distance().toDouble() / 1000) + AvtoVseApplication.cx.resources.getString(
                            R.string.a_km
                        )
                    }

                    itemView.findViewById<TextView>(R.id.routeDistance).text =
                        text

                } else {
                    itemView.findViewById<TextView>(R.id.routeDistance).visibility = View.GONE
                }

                if (service.route!!.duration() != null) {
                    itemView.findViewById<TextView>(R.id.routeDuration).visibility = View.VISIBLE
                    // The duration picks one of three scales. Under 60 it is shown raw with a_cek,
                    // so 45 becomes "45.0". Under 3600 it is divided by 60 and given a_min, so 90
                    // becomes "1.5". Otherwise it is divided by 3600 and given a_chas, so 5400
                    // becomes "1.5".
                    val text: String = if (service.route!!.duration().toDouble() < 60.0) {
                        service.route!!.duration().toDouble().toString() + AvtoVseApplication.cx.resources.getString(R.string.a_cek)
                    } else if (service.route!!.duration().toDouble() < 3600.0) {
                        DecimalFormat("#.#").format(service.route!!.duration().toDouble() / 60) + AvtoVseApplication.cx.resources.getString(R.string.a_min)
                    } else {
                        DecimalFormat("#.#").format(service.route!!.duration().toDouble() / 3600) + AvtoVseApplication.cx.resources.getString(R.string.a_chas)
                    }
                    itemView.findViewById<TextView>(R.id.routeDuration).text =
                        text
                } else {
                    itemView.findViewById<TextView>(R.id.routeDuration).visibility = View.GONE
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.linearLayoutRouteInfo).visibility = View.GONE
            }

            // Click listeners are set again on every bind, so a recycled card always reports the
            // entry it currently shows.
            itemView.findViewById<LinearLayout>(R.id.linearLayoutCompanyContacts).setOnClickListener {
                listener.call(serviceContainer)
            }

            itemView.findViewById<LinearLayout>(R.id.drawRoute).setOnClickListener {
                listener.showRoute(serviceContainer)
            }

            itemView.setOnClickListener {
                listener.showOnMap(serviceContainer)
            }

            itemView.findViewById<TextView>(R.id.textViewServiceCompanyTitle).text = service.title
            itemView.findViewById<TextView>(R.id.ServiceCompanyAddress).text = service.address
            itemView.findViewById<TextView>(R.id.ServiceCompanyDistance).text = service.distance
            itemView.findViewById<RatingBar>(R.id.ratingBar).rating = service.rating.toFloat()

            // Glide loads logo.normal into the logo view and shows the placeholder until the image
            // arrives. The load runs even when partnerType 0 later hides that view.
            Glide.with(context)
                .load(service.logo.normal)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_placeholder_2))
                .into(itemView.findViewById<ImageView>(R.id.imageServiceLogo))

            // For partnerType 0, only the distance text stays visible; the rating, logo,
            // verified-partner block, contacts and divider are hidden. Every other value shows all
            // of these. Both branches set each view explicitly, so a recycled card never keeps the
            // previous card's layout.
            if (service.partnerType == 0) {
                itemView.findViewById<TextView>(R.id.ServiceCompanyDistance).visibility = View.VISIBLE
                itemView.findViewById<RatingBar>(R.id.ratingBar).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.imageServiceLogo).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.linearLayoutVerifiedPartner).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.linearLayoutCompanyContacts).visibility = View.GONE
                itemView.findViewById<View>(R.id.divider).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.ServiceCompanyDistance).visibility = View.VISIBLE
                itemView.findViewById<RatingBar>(R.id.ratingBar).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.imageServiceLogo).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.linearLayoutVerifiedPartner).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.linearLayoutCompanyContacts).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            }

        }
    }

    /**
     * The host implements these callbacks. Each one receives the ServiceContainer of the card that
     * was tapped.
     */
    interface Listener {
        fun call(serviceContainer: ServiceContainer)
        fun showRoute(serviceContainer: ServiceContainer)
        fun showOnMap(serviceContainer: ServiceContainer)
    }
}

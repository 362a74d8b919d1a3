/*
 * Shows the list of nearby road warnings. The caller hands over a page of PoiResponse items along
 * with the current device Location and a compact flag, and the adapter keeps both for every later
 * bind. In compact mode each row maps the warning type to an icon and a name, shows a speed limit
 * for two of the types, and prints the spherical distance from the stored location to the warning.
 * Row taps go to the optional UniversalClickListener with the row's current position and its item.
 * addItems must run before any row is bound, because binding reads the lateinit location.
 */
package smf.kupiavto.mvp.radar

import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.mapbox.mapboxsdk.geometry.LatLng

import net.mastrgamr.mbmapboxutils.SphericalUtil

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.mvp.radar.mapbox.MapboxRadarActivity

class RadarWarningsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var modelList = mutableListOf<PoiResponse>()
    /**
     * Set on each addItems call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var location: Location
    /**
     * Read by every bind; while it is false, bindData writes nothing into the row's views.
     */
    private var isCompactEnabled = false

    /**
     * Pagination appends the new items and notifies only their range: with 10 items shown and 5
     * added, positionStart is 10 and rows 10 to 14 are inserted. Location and mode are replaced on
     * every call, but rows already on screen keep what they were bound with until they are
     * rebound.
     */
    fun addItems(list: ArrayList<PoiResponse>, pagination: Boolean, location: Location, compactMode: Boolean) {
        this.location = location
        this.isCompactEnabled = compactMode
        if (pagination) {
            val positionStart = this.itemCount
            this.modelList.addAll(list)
            notifyItemRangeInserted(positionStart, list.size)
        } else {
            this.modelList.clear()
            this.modelList.addAll(list)
            // A full replacement rebinds every row, so all rows pick up the new location and mode.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val testCarDTO = modelList[position]
        holder as ViewHolder

        holder.bindData(testCarDTO)
        // adapterPosition is read at tap time, so the index stays correct after rows are inserted;
        // the item passed is the one captured at bind.
        holder.itemView.setOnClickListener { mItemClickListener?.onListClick(holder.adapterPosition, testCarDTO) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.rv_radar_warning_item, parent, false)
        return ViewHolder(view)
    }

    var mItemClickListener: UniversalClickListener? = null

    fun setOnClickListener(click: UniversalClickListener) {
        this.mItemClickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(poiResponse: PoiResponse) {
            if (isCompactEnabled) {
                val iconID: Int?
                val textWarning: String

                // A type that is not listed falls to else, which loads a null icon and sets an
                // empty name.
                when (poiResponse.type) {
                    1000 -> { // Road gaps
                        iconID = R.drawable.ic_warning_gaps
                        textWarning = MapboxRadarActivity.WARNING_ROAD_GAPS_NAME
                    }
                    1001 -> { // Traffic light
                        iconID = R.drawable.ic_warning_traff_light
                        textWarning = MapboxRadarActivity.WARNING_TRAFFIC_LIGHT_NAME
                    }
                    1002 -> { // Open manhole
                        iconID = R.drawable.ic_warning_luke
                        textWarning = MapboxRadarActivity.WARNING_OPEN_LUKE_NAME
                    }
                    256 -> { // Accident
                        iconID = R.drawable.ic_road_sign_3_20
                        textWarning = MapboxRadarActivity.WARNING_ACCIDENT_NAME
                    }
                    1 -> { // Speedcamera
                        iconID = R.drawable.ic_warning_camera
                        textWarning = MapboxRadarActivity.WARNING_STATIC_CAMERA_NAME
                    }
                    13 -> { // Krisp
                        iconID = R.drawable.ic_warning_krisp
                        textWarning = MapboxRadarActivity.WARNING_KRISP_NAME
                    }
                    102 -> { // Speed bump
                        iconID = R.drawable.ic_road_sign_1_17
                        textWarning = MapboxRadarActivity.WARNING_SPEED_BUMP_NAME
                    }
                    257 -> { // Roadworks
                        iconID = R.drawable.ic_warning_works
                        textWarning = MapboxRadarActivity.WARNING_ROAD_WORKS_NAME
                    }
                    else -> {
                        iconID = null
                        textWarning = ""
                    }
                }
                Glide.with(itemView.context).load(iconID).into(itemView.findViewById<ImageView>(R.id.imgIcon))
                // The else branch clears text left over from a recycled row that showed a limit.
                if (poiResponse.type == 1 || poiResponse.type == 13) {
                    itemView.findViewById<TextView>(R.id.tvValue).text = "${poiResponse.speedLimit} ${AvtoVseApplication.cx.resources.getString(R.string.km_h)}"
                } else {
                    itemView.findViewById<TextView>(R.id.tvValue).text = ""
                }
                // Distance between the stored location and the warning is truncated by toInt, so
                // 152.9 becomes 152, and then placed between two string resources.
                val remainDist = SphericalUtil.computeDistanceBetween(LatLng(location.latitude, location.longitude),
                        LatLng(poiResponse.location.latitude, poiResponse.location.longitude)).toInt()
                itemView.findViewById<TextView>(R.id.remain).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_ostalosi_)}$remainDist${AvtoVseApplication.cx.resources.getString(R.string.a__m)}"
                itemView.findViewById<TextView>(R.id.tvDescription).text = textWarning
            }
        }
    }
}

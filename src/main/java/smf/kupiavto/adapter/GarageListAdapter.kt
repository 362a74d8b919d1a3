/*
 * Lists garage cars vertically, one detail row per Car, from the list given at construction.
 * onCreateViewHolder inflates the row with the context passed to the constructor.
 * ViewHolder.bindData fills in the name, body, mileage, volume, parameter text and photo. Clicks
 * forward the position and Car to the listener set through setOnItemClickListener or the public
 * clickListener field.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import java.text.NumberFormat
import smf.kupiavto.R
import smf.kupiavto.interfaces.GarageClickListener
import smf.kupiavto.model.Car

class GarageListAdapter(
    private val context: Context,
    private var lists: List<Car>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable, so clicks before a listener is set do nothing.
     */
    var clickListener: GarageClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_garage_list, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(_car: Car, position: Int) {
            // Joins brand title, model title and year with single spaces.
            itemView.findViewById<TextView>(R.id.textViewVerticalGarageCarName).text =
                "${_car.model.brand.title} ${_car.model.title} ${_car.year}"
            itemView.findViewById<TextView>(R.id.textViewVerticalGarageListKuzov).text =
                _car.carBody.title
            // Formatted with the default locale's grouping, so 123456 becomes "123,456" under an
            // English locale.
            itemView.findViewById<TextView>(R.id.textViewVerticalGarageListProbeg).text =
                NumberFormat.getInstance().format(_car.mileage)

            itemView.findViewById<TextView>(R.id.textViewVerticalGarageObiem).text =
                _car.volume.toString()
            itemView.findViewById<TextView>(R.id.textViewVerticalGarageParamStr).text =
                _car.paramStr
            if (_car.images.isNotEmpty()) {
                Glide.with(itemView.context)
                    .load(_car.images[0].small)
                    .into(itemView.findViewById<RoundedImageView>(R.id.imageViewVerticalGaragePhoto))
            } else {
                // With no photos, the pending Glide request for this view is cleared and the
                // drawable removed. This way a recycled row neither keeps nor later receives the
                // previous car's image.
                val photo = itemView.findViewById<RoundedImageView>(R.id.imageViewVerticalGaragePhoto)
                Glide.with(itemView.context).clear(photo)
                photo.setImageDrawable(null)
            }
            // position is the index into lists captured at bind time, passed with the Car to the
            // listener.
            itemView.setOnClickListener {
                clickListener?.onListClick(position, _car)
            }
        }
    }

    fun setOnItemClickListener(click: GarageClickListener) {
        this.clickListener = click
    }

}

package smf.kupiavto.mvp.sn.views.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.sn.common.loadImage

/**
 * Shows the garage cars after one fixed leading row for choosing another vehicle; tapping either
 * kind of row passes a Car to clickListener.
 */
class PickCarGarageAdapter(val context: Context, val clickListener: MyCallback, val carType: String?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var lists = emptyList<Car>()

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        // One extra row for the fixed entry at position 0, so an empty garage still shows one row.
        return lists.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts here rely on getItemViewType giving type 0 only to position 0; changing one
        // without the other throws ClassCastException.
        if (position == 0) {
            val viewH = holder as EmptyCarViewHolder
            // The leading row binds a blank Car(), so the listener receives an empty Car when
            // another vehicle is to be chosen.
            viewH.bindData(
                Car(),
                position
            )
        } else {
            val viewH = holder as CarViewHolder
            // Shift by one for the leading row: position 3 shows lists[2].
            viewH.bindData(lists[position - 1], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        if (viewType == 0) {
            val mainView = LayoutInflater.from(context).inflate(R.layout.row_pick_car_garage_empty, parent, false)
            holder = EmptyCarViewHolder(mainView, clickListener, carType)
        } else {
            val mainView = LayoutInflater.from(context).inflate(R.layout.row_pick_car_garage, parent, false)
            holder = CarViewHolder(mainView, clickListener)
        }
        return holder
    }

    /**
     * Return the view type of the item at `position` for the purposes
     * of view recycling.
     *
     *
     * The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consider using id resources to uniquely identify item view types.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * `position`. Type codes need not be contiguous.
     */
    override fun getItemViewType(position: Int): Int {
        // Type 0 must match the type that onCreateViewHolder inflates as the empty row.
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    class CarViewHolder(itemView: View, listener: MyCallback) : RecyclerView.ViewHolder(itemView) {
        val listener: MyCallback

        fun bindData(car: Car, position: Int) {
            itemView.findViewById<TextView>(R.id.textViewBrandTitle).text = car.brand.title + " " + car.model.title
            itemView.findViewById<TextView>(R.id.textViewModelModification).text = car.paramStr
            loadImage(itemView.findViewById(R.id.carIcon), car.brand.icon.small)
            // The listener is set again on every bind because recycled holders show a different
            // car each time.
            itemView.findViewById<LinearLayout>(R.id.linearLayoutAuto).setOnClickListener(View.OnClickListener { view -> listener.process(car) })
        }

        init {
            this.listener = listener
        }
    }

    class EmptyCarViewHolder(itemView: View, listener: MyCallback, carType: String?) : RecyclerView.ViewHolder(itemView) {
        val listener: MyCallback
        val carType: String?

        fun bindData(car: Car, position: Int) {
            // Only "COMMERCIAL" and "MOTORBIKE" change the label; null and any other value use the
            // car label.
            if (carType != null)
                itemView.findViewById<TextView>(R.id.textViewBrandTitle).text = when (carType) {
                    "COMMERCIAL" -> AvtoVseApplication.cx.resources.getString(R.string.a_vybrati_drugoy_transport)
                    "MOTORBIKE" -> AvtoVseApplication.cx.resources.getString(R.string.a_vybrati_drugoe_moto)
                    else -> AvtoVseApplication.cx.resources.getString(R.string.a_vybrati_drugoe_avto)
                }
            else
                itemView.findViewById<TextView>(R.id.textViewBrandTitle).text = AvtoVseApplication.cx.resources.getString(R.string.a_vybrati_drugoe_avto)
            itemView.findViewById<LinearLayout>(R.id.linearLayoutAuto).setOnClickListener(View.OnClickListener { view -> listener.process(car) })
        }

        init {
            this.listener = listener
            this.carType = carType
        }
    }

}

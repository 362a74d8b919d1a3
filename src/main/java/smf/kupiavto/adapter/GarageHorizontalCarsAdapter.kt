/*
 * Shows the user's garage cars as a horizontal RecyclerView strip with one car highlighted. The
 * owner loads a list with onLoadGarageCarData and marks one entry with setSelectedItem. It can
 * also patch insurance or technical-service dates in place. Clicks and long clicks on a row go to
 * listeners set beforehand, which receive the position and the Car. The adapter keeps its own
 * ArrayList but shares the Car objects, so selection flags and date changes are written onto the
 * caller's cars. getItemViewType answers SAMPLE for every position, so rows are built and bound by
 * ViewHolder.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Car

class GarageHorizontalCarsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled only by onLoadGarageCarData. The methods that take an index read it with ArrayList
     * indexing, so a position out of range throws IndexOutOfBoundsException.
     */
    private var lists: ArrayList<Car> = ArrayList()
    var mClickListener: UniversalClickListener? = null
    var mLongClickListener: UniversalClickListener? = null

    var SAMPLE = 0
    var ADD_GARAGE = 1

    override fun getItemCount(): Int {
        return if (lists.size != 0) lists.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        return SAMPLE
    }

    /**
     * Writes the new date onto the Car but does not notify the adapter, so the visible row keeps
     * its old content until it is bound again.
     */
    fun insuranceDateChanged(dateInsurance: String, position: Int) {
        lists[position].insuranceDate = dateInsurance
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            SAMPLE -> (holder as ViewHolder).bindData(lists, position)
            ADD_GARAGE -> (holder as AddGarageViewHolder).bindData(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ADD_GARAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_horizontal_cars_add_garage, parent, false)
                AddGarageViewHolder(view)
            }
            SAMPLE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_horizontal_cars_garage, parent, false)
                ViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_horizontal_cars_garage, parent, false)
                ViewHolder(view)
            }
        }
    }

    /**
     * Clearing before adding makes repeated loads replace the list rather than append to it.
     * Because the list is copied, later edits to carList itself don't reach the adapter, though
     * the Car objects are the same instances.
     */
    fun onLoadGarageCarData(carList: ArrayList<Car>) {
        lists.clear()
        lists.addAll(carList)
        notifyDataSetChanged()
    }

    fun setOnClickListener(click: UniversalClickListener) {
        mClickListener = click
    }

    fun setOnLongClickListener(click: UniversalClickListener) {
        mLongClickListener = click
    }

    /**
     * Leaves exactly one car selected: with three cars and selectedPos 1 the flags end as false,
     * true, false. notifyDataSetChanged then rebinds every row so the old highlight disappears.
     */
    fun setSelectedItem(selectedPos: Int) {
        for (car: Car in lists) {
            car.selected = false;
        }
        lists[selectedPos].selected = true
        notifyDataSetChanged()
    }

    /**
     * As with insuranceDateChanged, only the model changes; no notify call follows.
     */
    fun techDateChanged(dateTech: String, position: Int) {
        lists[position].techServiceDate = dateTech;
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(_list: List<Car>, position: Int) {
            setIsRecyclable(true)
            val _car = _list[position]
            // Rows are numbered from 1, so position 0 shows "1".
            itemView.findViewById<TextView>(R.id.textViewRowGarageItemNumber).text =
                (position + 1).toString()
            // Stamps real cars as SAMPLE, so a click listener receiving the Car can tell it apart
            // from the Car built by AddGarageViewHolder, which carries ADD_GARAGE.
            _car.type = SAMPLE
            // Both branches set every view they touch, because a recycled holder would otherwise
            // keep the previous car's colours and visibilities. INVISIBLE on close and open keeps
            // their space in the layout, while GONE on the circle and arrow removes it.
            if (_list[position].selected) {
                itemView.findViewById<ImageView>(R.id.imageViewRowGarageCircleBg).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewRowGarageItemNumber).setTextColor(
                    Color.WHITE
                )
                itemView.findViewById<TextView>(R.id.textViewRowGarageItemTitle)
                    .setTextColor(Color.WHITE)
                itemView.findViewById<ConstraintLayout>(R.id.close).visibility = View.INVISIBLE
                itemView.findViewById<RelativeLayout>(R.id.open).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.imageViewSelectedCarArrow).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.imageViewRowGarageCircleBg).visibility =
                    View.GONE
                itemView.findViewById<TextView>(R.id.textViewRowGarageItemNumber).setTextColor(
                    Color.DKGRAY
                )
                itemView.findViewById<TextView>(R.id.textViewRowGarageItemTitle)
                    .setTextColor(Color.DKGRAY)
                itemView.findViewById<ConstraintLayout>(R.id.close).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.open).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.imageViewSelectedCarArrow).visibility =
                    View.GONE
            }
            // Uses the small version of the first photo, with a car placeholder shown while it
            // loads. A car without photos falls back to its brand's icon.
            if (_car.images.isNotEmpty()) {
                Glide.with(itemView.context)
                    .load(_car.images[0].small)
                    .apply(RequestOptions().placeholder(R.drawable.placeholder_car))
                    .into(itemView.findViewById<ImageView>(R.id.imageViewHorizontalCarsImage))
            } else {
                Glide.with(itemView.context)
                    .load(_car.model.brand.icon.normal)
                    .into(itemView.findViewById<ImageView>(R.id.imageViewHorizontalCarsImage))
            }
            itemView.findViewById<TextView>(R.id.title).text = "${lists[position].model.brand.title} ${lists[position].model.title}"
            // The listeners capture position and _car from this bind. The notifyDataSetChanged
            // calls in the load and selection methods trigger a rebind that refreshes them.
            itemView.setOnClickListener {
                mClickListener?.onListClick(position, _car)
            }
            // Returning true consumes the long press, so no ordinary click fires after it.
            itemView.setOnLongClickListener {
                mLongClickListener?.onListClick(position, _car)
                return@setOnLongClickListener true
            }
        }
    }


    inner class AddGarageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(position:Int) {
            // Clicking the tile sends a fresh Car, whose only field set here is type, together
            // with the row position, to the same click listener used for real cars.
            itemView.findViewById<RelativeLayout>(R.id.linearLayoutHorizontalAddGarage)
                .setOnClickListener {
                    // Placeholder car that marks the "add to garage" tile
                    val _car = Car()
                    _car.type = ADD_GARAGE


                    mClickListener?.onListClick(position, _car)
                }
        }
    }
}

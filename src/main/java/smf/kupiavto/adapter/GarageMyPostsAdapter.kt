/*
 * Shows the user's garage cars as a horizontal list, with one numbered card per Car and one
 * selected card drawn highlighted. The owner fills the list through onLoadGarageCarData, which
 * copies the cars into the adapter's own list, and moves the highlight with setSelectedItem; both
 * calls redraw every row. Taps and long taps on a card go to the listeners set beforehand, along
 * with the row position and its Car. The two date setters change a Car in place and do not redraw.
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

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Car

class GarageMyPostsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Adapter-owned copy of the cars, filled only through onLoadGarageCarData, so later changes to
     * the caller's list do not reach it.
     */
    private var lists = ArrayList<Car>()
    /**
     * View-type codes compared in onCreateViewHolder and onBindViewHolder and also written into
     * Car.type, so click listeners can tell a real car from the add-garage entry; as vars they
     * must keep distinct values.
     */
    var SAMPLE = 0
    var ADD_GARAGE = 1
    var mClickListener: UniversalClickListener? = null
    var mLongClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return if (lists.size != 0) lists.size else 0
    }

    /**
     * Every position reports SAMPLE, so each row is inflated from row_horizontal_cars_garage and
     * bound by ViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return SAMPLE
    }

    /**
     * Updates only the stored Car; the row is not rebound, so the screen does not change until the
     * next notify. A position outside the list throws IndexOutOfBoundsException.
     */
    fun insuranceDateChanged(dateInsurance: String, position: Int) {
        lists[position].insuranceDate = dateInsurance
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == SAMPLE) {
            val sampleHolder = holder as ViewHolder
            sampleHolder.bindData(lists, position)
        } else if (viewType == ADD_GARAGE) {
            val addHolder = holder as AddGarageViewHolder
            addHolder.bindData(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ADD_GARAGE) {
            val listItem = LayoutInflater.from(parent.context).inflate(R.layout.row_horizontal_cars_add_garage, parent, false)
            AddGarageViewHolder(listItem)
        } else if (viewType == SAMPLE) {
            val listItem = LayoutInflater.from(parent.context).inflate(R.layout.row_horizontal_cars_garage, parent, false)
            ViewHolder(listItem)
        } else {
            val listItem = LayoutInflater.from(parent.context).inflate(R.layout.row_horizontal_cars_garage, parent, false)
            ViewHolder(listItem)
        }
    }

    fun onLoadGarageCarData(carList: ArrayList<Car>) {
        lists.clear()
        lists.addAll(carList)
        // Redraws all rows, since the whole content may have been replaced.
        notifyDataSetChanged()
    }

    fun setOnClickListener(click: UniversalClickListener) {
        mClickListener = click
    }

    fun setOnLongClickListener(click: UniversalClickListener) {
        mLongClickListener = click
    }

    fun setSelectedItem(selectedPos: Int) {
        // Clearing every flag first keeps at most one car selected: with three cars and
        // selectedPos 2, cars 0 and 1 end unselected and car 2 selected. An out-of-range
        // selectedPos throws after the flags are already cleared.
        for (car in lists) car.selected = false
        lists[selectedPos].selected = true
        // A full refresh is used because both the previously selected row and the new one must be
        // redrawn.
        notifyDataSetChanged()
    }

    /**
     * Same contract as insuranceDateChanged: an in-place update with no redraw, and the position
     * must be in range.
     */
    fun techDateChanged(dateTech: String, position: Int) {
        lists[position].techServiceDate = dateTech
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(_list: List<Car>, position: Int) {
            setIsRecyclable(true)
            val car = _list[position]
            // The number is 1-based, so position 0 shows "1".
            itemView.findViewById<TextView>(R.id.textViewRowGarageItemNumber).text = (position + 1).toString()
            // Tags the Car object itself, so the listener that receives it sees SAMPLE rather than
            // ADD_GARAGE.
            car.type = SAMPLE
            // Both branches set every styled view, because a recycled card keeps the look of the
            // car it showed before.
            if (_list[position].selected) {
                itemView.findViewById<ImageView>(R.id.imageViewRowGarageCircleBg).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.textViewRowGarageItemNumber).setTextColor(Color.WHITE)
                itemView.findViewById<TextView>(R.id.textViewRowGarageItemTitle).setTextColor(Color.WHITE)
                itemView.findViewById<View>(R.id.close).setVisibility(View.INVISIBLE)
                itemView.findViewById<View>(R.id.open).setVisibility(View.VISIBLE)
                itemView.findViewById<View>(R.id.imageViewSelectedCarArrow).setVisibility(View.VISIBLE)
            } else {
                itemView.findViewById<ImageView>(R.id.imageViewRowGarageCircleBg).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.textViewRowGarageItemNumber).setTextColor(Color.DKGRAY)
                itemView.findViewById<TextView>(R.id.textViewRowGarageItemTitle).setTextColor(Color.DKGRAY)
                itemView.findViewById<View>(R.id.close).setVisibility(View.VISIBLE)
                itemView.findViewById<View>(R.id.open).setVisibility(View.INVISIBLE)
                itemView.findViewById<View>(R.id.imageViewSelectedCarArrow).setVisibility(View.GONE)
            }
            // The small version of the first image is loaded, with a placeholder shown while it
            // downloads.
            if (!car.images.isEmpty()) {
                Glide.with(itemView.context)
                        .load(car.images[0].small).apply(RequestOptions().placeholder(R.drawable.placeholder_car))
                        .into(itemView.findViewById<View>(R.id.imageViewHorizontalCarsImage) as ImageView)
            } else {
                // Without photos the brand icon is shown instead
                Glide.with(itemView.context).load(car.model.brand.icon.normal).into(itemView.findViewById<View>(R.id.imageViewHorizontalCarsImage) as ImageView)
            }
            itemView.findViewById<TextView>(R.id.title).text = lists[position].model.brand.title + " " + lists[position].model.title
            // Position and car are captured at bind time; they stay current because every list
            // change in this adapter goes through notifyDataSetChanged, which rebinds the rows.
            itemView.setOnClickListener { if (mClickListener != null) mClickListener!!.onListClick(position, car) }
            itemView.setOnLongClickListener {
                if (mLongClickListener != null) mLongClickListener!!.onListClick(position, car)
                // Returns true even with no listener set, so the long press is always consumed and
                // no ordinary click follows it.
                true
            }
        }
    }


    inner class AddGarageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(position: Int) {
            val linearLayoutHorizontalAddGarage = itemView.findViewById<RelativeLayout>(R.id.linearLayoutHorizontalAddGarage)
            linearLayoutHorizontalAddGarage.setOnClickListener {
                // A fresh Car tagged ADD_GARAGE stands for the add entry and is not in lists, so
                // the listener has to check type before treating it as a real car.
                val car = Car()
                car.type = ADD_GARAGE
                if (mClickListener != null) mClickListener!!.onListClick(position, car)
            }
        }
    }
}

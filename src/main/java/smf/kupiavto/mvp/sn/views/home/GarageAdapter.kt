/*
 * Shows a garage as a horizontal list of car cards plus an "add car" entry, both fed from one list
 * of Car. A car whose code is empty is drawn as the add entry, so getItemViewType chooses both the
 * layout in onCreateViewHolder and the branch in onBindViewHolder. updateItems replaces the list
 * through a DiffUtil pass keyed by car code. Clicks are passed to the Listener along with the
 * bound car.
 */
package smf.kupiavto.mvp.sn.views.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.common.loadImageOrHide

class GarageAdapter(
    private val listener: Listener
) : RecyclerView.Adapter<GarageAdapter.ViewHolder>() {

    /**
     * View type for cards that show a real car; getItemViewType compares against it.
     */
    private var CAR_VIEW_TYPE = 0
    private val ADD_CAR_VIEW_TYPE = 1
    private var cars: List<Car> = emptyList()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == CAR_VIEW_TYPE) {
            val car = cars[position]
            val view = holder.view

            // A positive generation identifier means the car has catalog data, so brand, model,
            // generation and year are built into two lines; otherwise only the car's own title is
            // shown.
            if (car.generation.identifier > 0) {
                view.findViewById<TextView>(R.id.garageCarTitle).text = car.generation.model.brand.title + " " +
                        car.generation.model.title
                view.findViewById<TextView>(R.id.garageCarSubTitle).text = car.generation.title + " " +
                        car.year + " года"
            } else {
                view.findViewById<TextView>(R.id.garageCarTitle).text = car.title
            }

            // Holders are reused across cars, so visibility is set again on every bind before the
            // icon is loaded.
            view.findViewById<ImageView>(R.id.garageCarBrandIcon).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.garageCarBrandIcon).loadImageOrHide(car.brand.icon.small)

            view.findViewById<CardView>(R.id.linearLayoutGarageCar).setOnClickListener { listener.garageItemClicked(it.id, car) }
            // The position is captured when the row is bound, so it is the adapter position at
            // that moment.
            view.findViewById<ImageView>(R.id.imageViewEditCar).setOnClickListener { listener.garageEditClicked(position, car) }
            view.findViewById<LinearLayout>(R.id.viewCar).setOnClickListener { listener.garageItemClicked(it.id, car) }
        } else {
            holder.view.findViewById<LinearLayout>(R.id.linearLayoutGarageAddCar).setOnClickListener { listener.garageAddCarClicked() }

            val view = holder.view
            val item = cars[position]
            // A list holding one item here holds only the add entry, so the empty-garage text is
            // shown; with any other size the invite to add another car is shown.
            if (cars.size == 1) {
                view.findViewById<TextView>(R.id.addGarageCarText).text = AvtoVseApplication.cx.resources.getString(R.string.a_u_vas_poka_pustoy_garazh)
            } else {
                view.findViewById<TextView>(R.id.addGarageCarText).text = AvtoVseApplication.cx.resources.getString(R.string.a_mozhno_dobaviti_esche_avto)
            }
        }
    }

    override fun getItemCount(): Int {
        return cars.size
    }

    /**
     * Cars with a non-empty code are real cards; an empty code marks the add entry.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            cars[position].code.isNotEmpty() -> CAR_VIEW_TYPE
            else -> ADD_CAR_VIEW_TYPE
        }
    }

    /**
     * The diff runs before cars is replaced, so it compares the old list with the new one; cars is
     * set before dispatch so that rebinds read the new list.
     */
    fun updateItems(newPosts: List<Car>) {
        val result = DiffUtil.calculateDiff(
            SimpleCallback(cars, newPosts) { oldItem -> oldItem.code }
        )
        cars = newPosts
        result.dispatchUpdatesTo(this)
    }

    interface Listener {
        fun garageAddCarClicked()
        fun garageEditClicked(itemId: Int, car: Car)
        fun garageItemClicked(itemId: Int, car: Car)
        fun garageReviewClicked(itemId: Int, car: Car)
        fun garageSimilarPopup(car: Car)
        fun garageCarChanged(car: Car, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == CAR_VIEW_TYPE) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.sn_row_garage_item, parent, false)

            // Narrow the card so the next one peeks in from the side
            if (parent.width > 0) {
                val params = v.layoutParams
                // The card is 48 px narrower than the parent, so with a 1080 px parent it is 1032
                // px wide.
                params.width = parent.width - 16 * 3
                v.layoutParams = params
            } else {
                // When the parent has not been measured yet, its width is 0, so the display width
                // minus another 35 px is used as the base instead.
                val display = (parent.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                val params = v.layoutParams

                params.width = display.width - 35 - 16 * 3
                v.layoutParams = params
            }
            return ViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.sn_row_garage_empty_item, parent, false)
            return ViewHolder(v)
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}

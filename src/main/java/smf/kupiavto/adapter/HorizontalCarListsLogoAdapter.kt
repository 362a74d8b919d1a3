/*
 * Shows selected car generations in a horizontal row, each with its display title, its brand's
 * small icon loaded by Glide and an optional delete button. The showCloseBtn flag is read at bind
 * time, so changing it only affects rows that are bound again.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.row_horizontal_buy_car_lists.view.*
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Generation

class HorizontalCarListsLogoAdapter constructor(
    private val context: Context,
    private var cars: ArrayList<Generation>,
    var showCloseBtn: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var mClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int = cars.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(cars[position], cars, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.row_horizontal_buy_car_lists, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(_cars: Generation, cars: ArrayList<Generation>, position: Int) {

            if (showCloseBtn) {
                itemView.deleteSelectedCar.visibility = View.VISIBLE
            } else {
                itemView.deleteSelectedCar.visibility = View.GONE
            }

            // The delete click passes the bind position together with the whole list, not the
            // single generation, so the listener has to index into the list itself.
            itemView.deleteSelectedCar.setOnClickListener {
                mClickListener?.onListClick(position, cars)
            }

            itemView.textViewCarModelTitle.text = _cars.displayTitle

            // The icon is loaded with the row view's own context rather than the context the
            // adapter was given.
            Glide.with(itemView.context).load(_cars.model.brand.icon.small).into(itemView.imageViewHorizontalCarLogo);

        }

    }

    fun setOnClickListener(click: UniversalClickListener) {
        this.mClickListener = click
    }
}

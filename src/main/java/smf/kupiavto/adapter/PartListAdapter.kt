/*
 * Displays a list of Part records in a RecyclerView, one row_vertical_parts row per item.
 * onCreateViewHolder inflates a row, and onBindViewHolder casts it to the inner ViewHolder and
 * hands the Part at that position to bindData. bindData fills the text fields, loads one photo
 * with Glide and routes row taps to clickListener. Because the tap lambda reads the adapter's
 * field when tapped, a listener set after binding still applies.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.row_vertical_parts.view.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Part

class PartListAdapter(private val context: Context, var lists: ArrayList<Part>, var status: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set through setOnPostClickListener; while it is null, row taps do nothing.
     */
    var clickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        val viewHolder = holder as ViewHolder
        viewHolder.bindData(lists[position], position)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_vertical_parts, parent, false)
        return ViewHolder(view)
    }

    fun setOnPostClickListener(click: UniversalClickListener) {
        clickListener = click
    }

    fun go() {
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(list: Part?, position: Int) {

            itemView.textViewPartsTitle.text = list?.title


                itemView.textViewPartListCity.text = list?.city?.title
                itemView.textViewPartListResponseCount.text =
                    "${list?.responsesCount}${AvtoVseApplication.cx.resources.getString(R.string.a__otklikov)}"

                itemView.textViewPartDesc.text = list?.descr

                // Each car is prepended with a comma and the leading comma is cut off afterwards,
                // e.g. two cars build ",B1 M1,B2 M2" and substring(1) leaves "B1 M1,B2 M2". A null
                // or empty list clears the field so a recycled row keeps no text from its previous
                // item.
                if (!list?.cars.isNullOrEmpty()) {
                    var carName = ""

                    for (cars in list?.cars!!) {
                        carName = "$carName,${cars.model.brand.title} ${cars.model.title}"
                    }
                    itemView.textViewPartListCars.text = carName.substring(1)
                } else {
                    itemView.textViewPartListCars.text = ""
                }
                itemView.textViewPartListPrice.text = list?.priceStr
                itemView.textViewPartCategoryTitle.text = list?.partsCategory?.title

                // Without photos the category icon is shown instead
                if (list?.images!!.isNotEmpty())
                    Glide.with(itemView.context).load(list?.images!![0]!!.big).into(itemView.imageViewPartListMainPhoto)
                else
                    Glide.with(itemView.context).load(list?.partsCategory!!.icon!!.big).into(itemView.imageViewPartListMainPhoto)
            itemView.setOnClickListener {
                clickListener?.onListClick(position,list)
            }
        }
    }
}

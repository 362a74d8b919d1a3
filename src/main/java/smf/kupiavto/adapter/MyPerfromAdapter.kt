/*
 * Shows a list of ObjectPerfomer entries in a RecyclerView, one my_application_item row per entry.
 * onCreateViewHolder inflates the row, and onBindViewHolder passes the entry at that index to the
 * inner ViewHolder. The ViewHolder fills in the car model title, a status badge, a category title
 * chosen by the adapter's type, the description and the first image. Row taps go to clickListener
 * with the bound position, so setOnPerformClickListener must be called first; until then a tap
 * does nothing.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import smf.kupiavto.R
import smf.kupiavto.interfaces.PerfomerOnClickListener
import smf.kupiavto.model.ObjectPerfomer

/**
 * type chooses which category each row shows: 0 uses partsCategory, 1 uses servicesCategory, and
 * any other value uses sosCategory. getItemCount and onBindViewHolder read lists directly, so
 * after replacing or changing it the adapter needs a RecyclerView notify call before the screen
 * reflects the change.
 */
class MyPerfromAdapter(private val context: Context,
                       var lists: ArrayList<ObjectPerfomer>,
                       var type: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    var clickListener: PerfomerOnClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this inner ViewHolder type.
        val holder = holder as ViewHolder
        val _list: ObjectPerfomer = lists[position]

        holder.bindData(_list, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.my_application_item, parent,false)
        return ViewHolder(view)
    }

    fun setOnPerformClickListener(click: PerfomerOnClickListener) {
        this.clickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each status branch below sets the badge background, icon and text together, so a
         * recycled row never keeps part of a previous entry's badge.
         */
        fun bindData(_list: ObjectPerfomer, position: Int) {


            itemView.findViewById<TextView>(R.id.titleApplication).text = _list.car.model.title
            // Codes 0, 1, 2 and 4 have fixed styles, and 2 and 4 differ only in their text. Any
            // other value, for example 3, falls to the red badge, whose text is the entry's own
            // rejectMessage instead of a string resource.
            when(_list.status){
                0 -> {
                    val green =
                        ContextCompat.getDrawable(itemView.context, R.drawable.green_application)
                    itemView.findViewById<RelativeLayout>(R.id.status).background = green
                    itemView.findViewById<ImageView>(R.id.statusImage)
                        .setImageResource(R.drawable.ic_checked)
                    itemView.findViewById<TextView>(R.id.statusText)
                        .setText(R.string.published)
                }
                2 -> {
                    val yellow =
                        ContextCompat.getDrawable(itemView.context, R.drawable.yellow_application)
                    itemView.findViewById<RelativeLayout>(R.id.status).background = yellow
                    itemView.findViewById<ImageView>(R.id.statusImage)
                        .setImageResource(R.drawable.ic_wait)
                    itemView.findViewById<TextView>(R.id.statusText)
                        .setText(R.string.on_moderation)
                }
                1 -> {
                    val dark_gray =
                        ContextCompat.getDrawable(itemView.context, R.drawable.bg_status_dark)
                    itemView.findViewById<RelativeLayout>(R.id.status).background = dark_gray
                    itemView.findViewById<ImageView>(R.id.statusImage)
                        .setImageResource(R.drawable.ic_checked)
                    itemView.findViewById<TextView>(R.id.statusText)
                        .setText(R.string.closed)

                }
                4 -> {
                    val yellow =
                        ContextCompat.getDrawable(itemView.context, R.drawable.yellow_application)
                    itemView.findViewById<RelativeLayout>(R.id.status).background = yellow
                    itemView.findViewById<ImageView>(R.id.statusImage)
                        .setImageResource(R.drawable.ic_wait)
                    itemView.findViewById<TextView>(R.id.statusText).setText(R.string.timeout)
                }
                else -> {
                    val red =
                        ContextCompat.getDrawable(itemView.context, R.drawable.red_application)
                    itemView.findViewById<RelativeLayout>(R.id.status).background = red
                    itemView.findViewById<ImageView>(R.id.statusImage)
                        .setImageResource(R.drawable.ic_attention)
                    itemView.findViewById<TextView>(R.id.statusText).text = _list.rejectMessage
                }
            }

            val title: String?
            when(type){
                // A null category title becomes an empty string, so the category TextView is
                // cleared rather than left blank-by-accident.
                0 -> title = if (_list.partsCategory.title!= null) _list.partsCategory.title else ""
                1 -> title = if (_list.servicesCategory.title!= null) _list.servicesCategory.title else ""
                else -> title = if (_list.sosCategory.title!= null) _list.sosCategory.title else ""
            }
            itemView.findViewById<TextView>(R.id.categoryApplication).text = title
            itemView.findViewById<TextView>(R.id.description).text = _list.descr

            // With no images, Glide is not called for this row, so the image view is left as it
            // was.
            if (_list.images.isNotEmpty()) {
                Glide.with(itemView.context).load(_list.images[0].big)
                    .into(itemView.findViewById(R.id.applicationModelImage))
            }
            // The listener captures the position from bind time and passes only that index, so the
            // receiver must look the entry up in lists itself.
            itemView.setOnClickListener {
                clickListener?.onListClick(position)
            }

        }
    }

}

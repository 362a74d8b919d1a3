/*
 * Shows a list of image entries in a RecyclerView, loading each entry's small image into a row
 * with a delete button. Pressing delete removes the entry from the shared list, redraws all rows
 * and reports the removed position to the listener set through removeImageClick.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Value

/**
 * imageCodes is the caller's own list, not a copy, so row deletions change it in place.
 */
class ImageAdapter(private val context: Context, private var imageCodes: ArrayList<Value>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return imageCodes.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(imageCodes[position],position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_image,parent,false))
    }


    /**
     * Sets the listener that gets onListClick(position, true) after a row has been removed.
     */
    fun removeImageClick(click: UniversalClickListener) {
        this.mClickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: Value,position:Int){

            AvtoVseApplication.loadUrl(itemView.context,_list.small,itemView.findViewById<ImageView>(R.id.img_item))

            val removeImage = itemView.findViewById<ImageButton>(R.id.deleteImage)

            removeImage.setOnClickListener {
                // Uses the position captured at bind time; notifyDataSetChanged makes every
                // visible row rebind, which renews those captured positions after the removal.
                imageCodes.removeAt(position)
                notifyDataSetChanged()
                mClickListener?.onListClick(position,true)
            }

        }
    }
}

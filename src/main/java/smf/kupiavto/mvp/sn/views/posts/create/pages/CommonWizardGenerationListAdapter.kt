/*
 * Shows generation rows, each with an image, a title, a start year, an end year and a selection
 * mark, and passes row taps to a Listener. Callers assign lists and then notify the adapter.
 * onCreateViewHolder inflates the same row layout for every view type, and onBindViewHolder fills
 * it from the entry at that position.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.sn.common.loadImage

class CommonWizardGenerationListAdapter(
    private val context: Context,
    private val listener: Listener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows are read from this list by position on each bind, so after assigning a new list the
     * caller has to notify the adapter.
     */
    var lists = listOf<Lists>()
    var useDisplayTitle = false

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        val viewHolder = holder as ViewHolder
        viewHolder.bindData(lists[position], position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)

        val itemView: View = inflater.inflate(
            R.layout.row_generation_list_item,
            parent,
            false
        )

        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(_list: Lists, position: Int) {

            val img: ImageView = itemView.findViewById(R.id.imageViewGeneration)
            loadImage(img, _list.image_url)

            itemView.findViewById<TextView>(R.id.textViewBottomSheetTitle).text = _list.title
            itemView.findViewById<TextView>(R.id.textViewYearStart).text = _list.yearFrom
            // A yearTo equal to the string "0" is shown as the a_nv text; any other value, such as
            // "2015", is shown as it is.
            if (_list.yearTo == "0") {
                itemView.findViewById<TextView>(R.id.textViewYearEnd).text =
                    AvtoVseApplication.cx.resources.getString(R.string.a_nv)
            } else {
                itemView.findViewById<TextView>(R.id.textViewYearEnd).text = _list.yearTo
            }

            // Both branches set the visibility, so a recycled row never keeps the selection mark
            // of the entry it showed before.
            if (_list.selected) {
                itemView.findViewById<ImageView>(R.id.selectedImageView).visibility = View.VISIBLE

            } else {
                itemView.findViewById<ImageView>(R.id.selectedImageView).visibility = View.GONE
            }

            // The listener gets the bound position and this adapter, so it can change entries and
            // notify the matching rows itself.
            itemView.setOnClickListener {
                listener.onClick(_list, position, this@CommonWizardGenerationListAdapter)
            }
        }

    }

    interface Listener {
        fun onClick(
            lists: Lists,
            position: Int,
            adapter: CommonWizardGenerationListAdapter,
        )
    }
}

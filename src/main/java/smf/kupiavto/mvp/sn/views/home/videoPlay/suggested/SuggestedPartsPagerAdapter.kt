/*
 * Recycler adapter that shows parts listings as cards with an image, a title and a price.
 * updateItems diffs the incoming list against the current one by code before swapping it in, so
 * only changed rows rebind. A click on a card sends the part and its bound position to the
 * Listener.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay.suggested

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_suggest_parts.view.*
import smf.kupiavto.R
import smf.kupiavto.model.Parts
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.common.loadImageWithPlaceholder

class SuggestedPartsPagerAdapter( private val listener: Listener) : RecyclerView.Adapter<SuggestedPartsPagerAdapter.ViewHolder>(){

    private var items : List<Parts> = emptyList()

    /**
     * Diffing before items is reassigned is what lets DiffUtil compare the old list with the new
     * one.
     */
    fun updateItems(newPosts: List<Parts>) {
        val result =
                DiffUtil.calculateDiff(SimpleCallback(this.items, newPosts) { it.code })
        items = newPosts
        result.dispatchUpdatesTo(this)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: SuggestedPartsPagerAdapter.ViewHolder, position: Int) {
        val item = items[position]
        holder.view.run{
            // With images, the first one's small size is loaded, and the placeholder is shown
            // while it loads.
            if (item.images.isNotEmpty()){
                loadImageWithPlaceholder(partCarImage, item.images.first().small, R.drawable.ic_suggested_parts_placeholder)
            } else {
                // With no images, the placeholder is set directly so a recycled row doesn't keep
                // an earlier part's picture.
                partCarImage.setImageDrawable(context.resources.getDrawable(R.drawable.ic_suggested_parts_placeholder, null))
            }
            partCarTitle.text = item.title
            partCarPrice.text = item.priceStr
            setOnClickListener { listener.partsViewClicked(item, position)}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestedPartsPagerAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_suggest_parts, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = items.size

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Receives the clicked part and the adapter position it was bound at.
     */
    interface Listener {
        fun partsViewClicked(parts: Parts, itemId : Int)
    }
}

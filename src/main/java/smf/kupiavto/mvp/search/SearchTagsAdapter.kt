/*
 * Binds a list of tag strings to rows of search_tag_item and passes the tapped tag to the
 * Listener.
 */
package smf.kupiavto.mvp.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R

class SearchTagsAdapter(
    var listener: Listener,
    var lists: List<String>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        holder.bindData(lists[position])

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.search_tag_item, parent, false)
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(tag: String) {
            // The tag row layout holds its text in a view with the id rubricTitle.
            itemView.findViewById<TextView>(R.id.rubricTitle).text = tag
            // This is set on each bind so that a recycled row reports its current tag.
            itemView.setOnClickListener {
                listener.itemClick(tag)
            }
        }
    }

    /**
     * Receives the tag string of whichever row was tapped.
     */
    interface Listener {
        fun itemClick(tag: String)
    }
}

/*
 * Shows example search items as plain title rows in a RecyclerView and reports a tapped item with
 * its position to the Listener. updateList swaps in new data through a DiffUtil pass keyed by item
 * id, the same way as SNPartsSearchAdapter.
 */
package smf.kupiavto.mvp.parts.list.intro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.sn_search_example_item.view.*

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.models.SearchResultItem

class SNPartsSearchExampleAdapter(
   val listener: Listener
) : RecyclerView.Adapter<SNPartsSearchExampleAdapter.ViewHolder>() {

    private var list: List<SearchResultItem> = emptyList()

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemCount(): Int = list.size

    fun updateList(newList: List<SearchResultItem>) {
        // Diffing runs against the old list before it is replaced, so the dispatched updates
        // rebind rows from the new items.
        val diffResult = DiffUtil.calculateDiff(SimpleCallback(list, newList) { it.id })
        list = newList.toMutableList()
        diffResult.dispatchUpdatesTo(this)
    }

    var hasMore = false
    set(value) {
        field = value
        // Rebinds only the last row of the current list.
        notifyItemChanged(list.size - 1)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.view.apply {
            searchTitle.text = item.title
            // The whole row is clickable, and the position reported is the one captured at bind
            // time.
            setOnClickListener {
                listener.clickExampleItem(item, position)
            }
        }
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface Listener {

        fun clickExampleItem(item: SearchResultItem, position: Int)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.sn_search_example_item,
                parent, false
            )
        return ViewHolder(view)
    }
}

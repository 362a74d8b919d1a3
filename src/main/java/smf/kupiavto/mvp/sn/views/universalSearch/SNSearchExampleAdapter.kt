/*
 * Shows a plain list of example search items that displays only their titles. updateList replaces
 * the whole list and lets DiffUtil work out the row changes by item id. Taps are passed to the
 * Listener with the item and its position.
 */
package smf.kupiavto.mvp.sn.views.universalSearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.models.SearchResultItem

class SNSearchExampleAdapter(val listener: Listener) :
    RecyclerView.Adapter<SNSearchExampleAdapter.ViewHolder>() {

    var hasMore: Boolean = false
        set(value) {
            field = value
            notifyItemChanged(list.size - 1)
        }

    private var list: List<SearchResultItem> = listOf()

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return list.count()
    }

    fun updateList(newList: List<SearchResultItem>) {
        // The diff must be computed against the old list before that list is replaced, and
        // dispatched only once the adapter reports the new size. Items with equal ids count as the
        // same row.
        val diffUtilCallback = SimpleCallback(list, newList) { it.id }
        val diffResult = DiffUtil.calculateDiff(diffUtilCallback)
        // toMutableList makes a copy, so later changes to the caller's list do not alter the
        // adapter's data.
        list = newList.toMutableList()
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        val view = holder.view


        view.findViewById<TextView>(R.id.searchTitle).text = item.title

        // The whole row is clickable and reports the position it had when it was bound.
        view.setOnClickListener {
                listener.clickExampleItem(item, position)
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.sn_search_example_item,
                parent,
                false
            )
            return ViewHolder(view)
        }

    override fun getItemViewType(position: Int): Int {
        return 0
    }


    interface Listener {
        fun clickExampleItem(item: SearchResultItem, position: Int)
    }
}

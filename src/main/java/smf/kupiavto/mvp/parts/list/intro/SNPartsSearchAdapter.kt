/*
 * Displays search results in a RecyclerView, one row per SearchResultItem with an optional icon, a
 * title, a count badge, a subtitle and, on the last row only, a load-more button. updateList swaps
 * in new data through a DiffUtil pass keyed by item id. The hasMore setter rebinds the last row so
 * its button appears or hides. Taps on a row and on the load-more button go to the Listener
 * supplied by the owner.
 */
package smf.kupiavto.mvp.parts.list.intro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.sn_search_item.view.*

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.mvp.sn.models.SearchResultItem

class SNPartsSearchAdapter(
   val listener: Listener
) : RecyclerView.Adapter<SNPartsSearchAdapter.ViewHolder>() {

    private var list: List<SearchResultItem> = emptyList()
    var COMMON_ITEM_TYPE = 0
        private set
    val LOAD_MORE_ITEM_TYPE = 1
    // Rebinds the last item so its load-more button follows the new state
    var hasMore = false
        set(value) {
            field = value
            notifyItemChanged(list.size - 1)
        }

    override fun getItemViewType(position: Int): Int {
        return COMMON_ITEM_TYPE
    }

    override fun getItemCount(): Int = list.size

    fun updateList(newList: List<SearchResultItem>) {
        // The diff is computed while list still holds the old items, and list is swapped before
        // dispatching, so rows rebound by the dispatched updates read the new data; items with
        // equal id count as the same row.
        val diffResult = DiffUtil.calculateDiff(SimpleCallback(list, newList) { it.id })
        list = newList.toMutableList()
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == COMMON_ITEM_TYPE) {
            val item = list[position]
            holder.view.apply {
                // An empty icon address hides the photo view instead of loading it.
                if (item.icon.normal.isNotEmpty()) {
                    photo.visibility = View.VISIBLE
                    photo.loadImage(item.icon.normal)
                } else {
                    photo.visibility = View.GONE                }
                searchTitle.text = item.title
                // A positive count is appended to the title and shown in the badge, e.g. title
                // "Pads" with count 4 gives "Pads 4" and badge "4"; zero or less keeps the plain
                // title and hides the badge.
                if (item.count > 0) {
                    searchTitle.text = item.title + " " + item.count
                    badge.text = item.count.toString()
                    badge.visibility = View.VISIBLE
                } else {
                    badge.visibility = View.GONE
                }
                searchSubtitle.text = item.subtitle
                // The position passed to the listener is the one captured at bind time.
                searchLayout.setOnClickListener {
                    listener.clickItem(item, position)
                }
                // Views are recycled, so every row that is not last hides the button explicitly;
                // otherwise a row once bound as last could keep showing it.
                if (position == list.size - 1) {
                    if (hasMore) {
                        textViewLoadMoreBtn.apply {
                            visibility = View.VISIBLE
                            setOnClickListener { listener.loadMore() }
                        }
                    } else {
                        textViewLoadMoreBtn.visibility = View.GONE
                    }
                } else {
                    textViewLoadMoreBtn.visibility = View.GONE
                }
            }
            } else {
            holder.view.setOnClickListener { }
        }
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface Listener {

        fun clickItem(item: SearchResultItem, position: Int)

        fun loadMore()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == COMMON_ITEM_TYPE) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.sn_search_item, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sn_comment_load_more_item, parent, false)
            ViewHolder(view)
        }
    }
}

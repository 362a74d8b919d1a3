/*
 * Shows search results as rows with a photo, title, subtitle, an optional verified mark and a
 * count badge, and grows the list page by page. updateList appends results that are not yet
 * present and clearList empties the list; both notify RecyclerView with exact ranges. The last row
 * can show a load-more button, controlled by hasMore, whose setter rebinds that row so the button
 * appears or disappears. Row taps and load-more taps are passed to the Listener.
 */
package smf.kupiavto.mvp.sn.views.universalSearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.SearchResultItem
import smf.kupiavto.mvp.sn.models.SearchResultItemType

class SNSearchAdapter(val listener: Listener) :
    RecyclerView.Adapter<SNSearchAdapter.ViewHolder>() {


    var hasMore: Boolean = false
        set(value) {
            field = value
            notifyItemChanged(list.size - 1)
        }

    private var list: ArrayList<SearchResultItem> = arrayListOf()
    /**
     * getItemViewType always returns this value, so every row is inflated from sn_search_item, and
     * the load-more button inside that layout is used.
     */
    var COMMON_ITEM_TYPE = 0
        private set
    val LOAD_MORE_ITEM_TYPE = 1

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    fun clearList() {
        /**
         * The size is saved before clearing so the removal range covers every old row.
         */
        val size = list.size
        list.clear()
        notifyItemRangeRemoved(0, size)
    }

    override fun getItemCount(): Int {
        return list.count()
    }

    override fun getItemViewType(position: Int): Int {
        return COMMON_ITEM_TYPE
    }

    /**
     * Appends only items not already in the list, compared with contains (equals). New rows always
     * follow the old ones, so a single range insert is enough. Example: with 5 items and newList
     * [a, b, c] where b is already present, a and c take positions 5 and 6, and the call is
     * notifyItemRangeInserted(5, 2). A repeat inside newList is also skipped, because its first
     * copy has already been added.
     */
    fun updateList(newList: List<SearchResultItem>) {

        val positionStart = list.size
        var itemCount = 0
        for (item in newList) {
            if (list.contains(item)) {
                continue
            }
            itemCount++
            list.add(item)
        }
        notifyItemRangeInserted(positionStart, itemCount)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == COMMON_ITEM_TYPE) {
            val item = list[position]
            val view = holder.view
            // Set back to visible because a recycled row may have hidden the photo for an earlier
            // item.
            view.findViewById<CircleImageView>(R.id.photo).visibility = View.VISIBLE
            // User results always load through loadUserPhoto, even with an empty icon. Other types
            // hide the photo when they have no icon.
            if (item.type == SearchResultItemType.USERS) {
                loadUserPhoto(view.findViewById<CircleImageView>(R.id.photo), item.icon.normal)
            } else if (item.icon.normal.isNotEmpty()) {
                loadImage(view.findViewById<CircleImageView>(R.id.photo), item.icon.normal)
            } else {
                view.findViewById<CircleImageView>(R.id.photo).visibility = View.GONE
            }

            view.findViewById<TextView>(R.id.searchTitle).text = item.title

            // The verified mark shows only for users flagged as verified. Every other case hides
            // it explicitly so that a recycled row does not keep it.
            if (item.type == SearchResultItemType.USERS
                && item.verifiedUser
            ) {
                view.findViewById<ImageView>(R.id.isVerified).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.isVerified).visibility = View.GONE
            }

            if (item.count > 0) {
                view.findViewById<TextView>(R.id.badge).text = item.count.toString()
                view.findViewById<TextView>(R.id.badge).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.badge).visibility = View.GONE
            }

            view.findViewById<TextView>(R.id.searchSubtitle).text = item.subtitle
            // The tap reports the position captured when the row was bound.
            view.findViewById<ConstraintLayout>(R.id.searchLayout).setOnClickListener {
                listener.clickItem(item, position)
            }

            // Only the last row can carry the load-more button, and only while hasMore is true.
            // All other rows hide it.
            if (position == list.size - 1) {
                if (hasMore) {
                    view.findViewById<TextView>(R.id.textViewLoadMoreBtn).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.textViewLoadMoreBtn).setOnClickListener {
                        listener.loadMore()
                    }
                } else {
                    view.findViewById<TextView>(R.id.textViewLoadMoreBtn).visibility = View.GONE
                }
            } else {
                view.findViewById<TextView>(R.id.textViewLoadMoreBtn).visibility = View.GONE
            }

        } else {
            holder.view.setOnClickListener {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any type other than COMMON_ITEM_TYPE inflates the load-more layout.
        if (viewType == COMMON_ITEM_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.sn_search_item,
                parent,
                false
            )
            return ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.sn_comment_load_more_item,
                parent,
                false
            )
            return ViewHolder(view)
        }
    }

    /**
     * Callbacks to the screen that hosts the list: a tap on a result and a request for the next
     * page.
     */
    interface Listener {
        fun clickItem(item: SearchResultItem, position: Int)

        fun loadMore()
    }
}

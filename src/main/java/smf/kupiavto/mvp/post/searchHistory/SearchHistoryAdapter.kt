/*
 * Shows search history entries in a RecyclerView, each row with a title, an optional subtitle, an
 * icon and a clear button. Every row is inflated from one layout and filled by its ViewHolder.
 * Taps go out through listeners set by the setter methods, each called with the bound position and
 * entry. A tap on the row goes to the selected listener and a tap on the clear icon goes to the
 * delete listener. A listener left null makes its tap do nothing.
 */
package smf.kupiavto.mvp.post.searchHistory

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import smf.kupiavto.R
import smf.kupiavto.adapter.PostsSearchHistoryBtn
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.interfaces.UniversalClickListener

/**
 * lists is read by position on each bind, and its size sets the item count.
 */
class SearchHistoryAdapter(
        private val context: FragmentActivity,
        private var lists: List<PostsSearchHistoryBtn>,
        var postFilterParams: PostFilterParams
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mCrudClickListener: UniversalClickListener? = null
    var deleteItemListener: UniversalClickListener? = null
    var getPostDataSelectedListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_posts_search_history_item_full, parent, false)
        return ViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only creates this ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position], position)
    }

    fun setOnClickListener(click: UniversalClickListener) {
        mCrudClickListener = click
    }

    fun setOnDeleteItemListener(click: UniversalClickListener) {
        deleteItemListener = click
    }

    fun setOnGetDataSelectedListener(click: UniversalClickListener) {
        getPostDataSelectedListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(_list: PostsSearchHistoryBtn, position: Int) {
            itemView.findViewById<TextView>(R.id.historyTitle).text = _list.title

            itemView.findViewById<TextView>(R.id.historySubtitle).text = _list.subtitle
            // Visibility is set in both branches because rows are reused. Otherwise a row hidden
            // for a blank subtitle would stay hidden when it is bound to an entry that has one.
            if (_list.subtitle == null || _list.subtitle!!.isBlank()) itemView.findViewById<TextView>(R.id.historySubtitle).visibility = View.GONE
            else itemView.findViewById<TextView>(R.id.historySubtitle).visibility = View.VISIBLE

            // Glide shows the car placeholder in the row's icon view while the entry's icon loads.
            Glide.with(context)
                    .load(_list.icon)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.placeholder_car)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform())
                    .into(itemView.findViewById<ImageView>(R.id.historyIcon))

            // The position is captured when the row is bound, so a tap reports the index this row
            // had at its last bind.
            itemView.setOnClickListener {
                getPostDataSelectedListener?.onListClick(position, _list)
            }


            // The clear icon only notifies the delete listener; this adapter does not change lists
            // itself.
            itemView.findViewById<ImageView>(R.id.clearIcon).setOnClickListener {
                deleteItemListener?.onListClick(position, _list)
            }
        }
    }
}

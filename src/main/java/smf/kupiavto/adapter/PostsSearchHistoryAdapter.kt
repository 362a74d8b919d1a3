/*
 * Lists saved searches, followed by one trailing "show all" row that appears only when the list is
 * not empty. onBindViewHolder passes an empty PostsSearchHistoryBtn for that last position.
 * bindData switches between two layouts held inside the same row view. Both item taps and the
 * show-all tap go to getPostDataSelectedListener. The receiver tells them apart by whether the
 * position equals the list size.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import smf.kupiavto.R
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.modelData.dao.PostFilterDataObject

/**
 *  Posts filter search history adapter for historical searches keep
 **/

class PostsSearchHistoryAdapter(private val context: FragmentActivity, private var lists: List<PostsSearchHistoryBtn>, var postFilterParams: PostFilterParams) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mCrudClickListener: UniversalClickListener? = null
    var getPostDataSelectedListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return if ( lists.isNotEmpty() ) {
            // For example, 3 saved searches give 4 rows: positions 0 to 2 are searches and
            // position 3 is "show all". An empty list gives 0 rows, so no lone "show all" row
            // appears.
            lists.size + 1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        if ( position == lists.size ) {
            // lists[position] would be out of range at this index, so a default item stands in for
            // the row.
            holder.bindData(PostsSearchHistoryBtn(), position)
        } else {
            holder.bindData(lists[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_posts_search_history_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnClickListener(click: UniversalClickListener) {
        mCrudClickListener = click
    }

    // the mini filter's form: the history and its screen; the filter is the current one
    constructor(lists: List<PostsSearchHistoryBtn>, context: Context) : this(context as FragmentActivity, lists, PostFilterDataObject.postFilterParams)

    /**
     * Only another name for setOnGetDataSelectedListener; both set the same field.
     */
    fun setOnHistoryClickListener(click: UniversalClickListener) = setOnGetDataSelectedListener(click)

    fun setOnGetDataSelectedListener(click: UniversalClickListener){
        this.getPostDataSelectedListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(_list: PostsSearchHistoryBtn, position: Int) {
            // Both layouts live in one recycled row. Each branch therefore sets both visibilities,
            // so a row that showed "show all" can later show a search and the other way round.
            if ( position == lists.size ) {

                itemView.findViewById<LinearLayout>(R.id.linearLayoutShowAll).setVisibility(View.VISIBLE)
                itemView.findViewById<LinearLayout>(R.id.linearLayoutShowItem).setVisibility(View.GONE)

                // show all button click callback
                itemView.setOnClickListener{
                    if ( getPostDataSelectedListener != null ) {
                        // The callback here gets position equal to lists.size and the default
                        // PostsSearchHistoryBtn, not a saved search.
                        getPostDataSelectedListener!!.onListClick(position, _list)
                    }
                }

            } else {

                itemView.findViewById<LinearLayout>(R.id.linearLayoutShowAll).setVisibility(View.GONE)
                itemView.findViewById<LinearLayout>(R.id.linearLayoutShowItem).setVisibility(View.VISIBLE)

                // Setup history list
                itemView.findViewById<TextView>(R.id.historyTitle).setText(_list.title)
                itemView.findViewById<TextView>(R.id.historySubtitle).setText(_list.subtitle)
                // A null or blank subtitle hides the subtitle line instead of leaving an empty
                // gap.
                if ( _list.subtitle.isNullOrBlank() ) {
                    itemView.findViewById<TextView>(R.id.historySubtitle).setVisibility(View.GONE)
                }
                // Glide shows placeholder_car until the icon loads, and if it fails. dontAnimate
                // shows the image at once, with no fade-in.
                Glide.with(context)
                        .load(_list.icon)
                        .apply(
                                RequestOptions()
                                        .placeholder(R.drawable.placeholder_car)
                                        .centerCrop()
                                        .dontAnimate()
                                        .dontTransform()
                        )
                        .into(itemView.findViewById<ImageView>(R.id.historyIcon))

                // ON data selector click callback
                itemView.setOnClickListener{
                    // position and _list are captured at bind time, so the callback receives the
                    // search this row was last bound to.
                    if ( getPostDataSelectedListener != null ) {
                        getPostDataSelectedListener!!.onListClick(position, _list)
                    }
                }

            }

        }
    }
}

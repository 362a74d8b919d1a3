/*
 * Binds a list of PostsFilterActionBtn items into row_posts_filter_action_btn rows. Each row shows
 * a title, an icon from a drawable or an image URL, a count badge, and a clear icon when hasValue
 * is set. Tapping a row calls getPostDataSelectedListener and tapping the clear icon calls
 * getPostDataClearedListener, both with the bound position and item. A listener that is null at
 * click time makes that tap do nothing. Listeners are read when the tap happens, so they can be
 * set before or after binding.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.R
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.sn.common.loadImage

/**
 *  Adapter for the posts filter action buttons
 **/

class PostsFilterActionsAdapter(private val context: FragmentActivity, private var lists: List<PostsFilterActionBtn>, var postFilterParams: PostFilterParams) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mCrudClickListener: UniversalClickListener? = null
    var getPostDataSelectedListener: UniversalClickListener? = null
    var getPostDataClearedListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this inner ViewHolder.
        holder as ViewHolder
        holder.bindData(lists[position], position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_posts_filter_action_btn, parent, false)
        return ViewHolder(view)
    }

    // the mini filter's form: the buttons and their screen; the filter is the current one
    constructor(lists: ArrayList<PostsFilterActionBtn>, context: Context) : this(context as FragmentActivity, lists, PostFilterDataObject.postFilterParams)

    /**
     * Returns the same list object, not a copy, so edits through it change what the adapter shows.
     * It only works when the list passed in is really an ArrayList, as it is with the secondary
     * constructor; any other List type throws ClassCastException here.
     */
    val items: ArrayList<PostsFilterActionBtn> get() = lists as ArrayList<PostsFilterActionBtn>

    fun setOnClickListener(click: UniversalClickListener) {
        mCrudClickListener = click
    }

    fun setOnGetDataClearedListener(click: UniversalClickListener){
        this.getPostDataClearedListener = click
    }

    fun setOnGetDataSelectedListener(click: UniversalClickListener){
        this.getPostDataSelectedListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n", "ResourceAsColor")
        fun bindData(_list: PostsFilterActionBtn, position: Int) {

            // Setup button title and background
            itemView.findViewById<TextView>(R.id.actionBtnTitle).setText(_list.title)
            // Resources.getColor(int, Theme) exists from API 23 on. On older versions the card
            // keeps the background from the layout.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                itemView.findViewById<CardView>(R.id.actionCardView).setCardBackgroundColor(context.getResources().getColor(R.color.white, null))
            }

            if (_list.icon != null) {
                itemView.findViewById<ImageView>(R.id.actionBtnIcon).setVisibility(View.VISIBLE)
                itemView.findViewById<ImageView>(R.id.actionBtnIcon).setImageDrawable(_list.icon)
            } else {
                itemView.findViewById<ImageView>(R.id.actionBtnIcon).setVisibility(View.GONE)
            }
            // A non-empty small URL overrides any drawable set just above by loading into the same
            // ImageView. If it is empty or null, the view is hidden only when there is also no
            // drawable. For example, icon null with small "" gives GONE, while icon set with small
            // "" keeps the drawable.
            if (_list.iconObj != null && _list.iconObj!!.small.isNotEmpty()) {
                itemView.findViewById<ImageView>(R.id.actionBtnIcon).setVisibility(View.VISIBLE)
                loadImage(itemView.findViewById<ImageView>(R.id.actionBtnIcon), _list.iconObj!!.small)
            } else if (_list.icon == null) {
                itemView.findViewById<ImageView>(R.id.actionBtnIcon).setVisibility(View.GONE)
            }

            // Setup item count
            if ( _list.count > 0 ) {
                itemView.findViewById<TextView>(R.id.actionBtnBadge).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.actionBtnBadge).setText(_list.count.toString())
            } else {
                itemView.findViewById<TextView>(R.id.actionBtnBadge).setVisibility(View.GONE)
            }

            // has value check to show clear button
            if ( _list.hasValue ) {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    // This runs after the white set earlier in bindData, so rows with a value end
                    // up darker blue.
                    itemView.findViewById<CardView>(R.id.actionCardView).setCardBackgroundColor(context.getResources().getColor(R.color.blueDarkerBG, null))
                }
                itemView.findViewById<ImageView>(R.id.actionBtnClear).setVisibility(View.VISIBLE)
                itemView.findViewById<ImageView>(R.id.actionBtnClear).setOnClickListener{
                    if ( getPostDataClearedListener != null ) {
                        getPostDataClearedListener!!.onListClick(position, _list)
                    }
                }
            } else {
                itemView.findViewById<ImageView>(R.id.actionBtnClear).setVisibility(View.GONE)
                // Holders are recycled, so the listener must be removed. Otherwise a row that lost
                // its value would still fire the previous item's clear callback.
                itemView.findViewById<ImageView>(R.id.actionBtnClear).setOnClickListener(null)
            }

            // ON data selector click callback
            itemView.setOnClickListener{
                if ( getPostDataSelectedListener != null ) {
                    getPostDataSelectedListener!!.onListClick(position, _list)
                }
            }

        }
    }
}

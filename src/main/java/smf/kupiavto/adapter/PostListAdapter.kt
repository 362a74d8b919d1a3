/*
 * Feeds a RecyclerView whose rows are all Post2 items, each carrying its own view type. The types
 * cover post cards of several kinds, banner cards, an empty-list row, a counters row, two filter
 * rows and an action-button row. getItemViewType returns the item's type, and onCreateViewHolder
 * inflates the layout for that type. onBindViewHolder casts the holder back by the same type and
 * calls its bindData, so both when blocks must list the same types. The filter holders read and
 * change the shared PostFilterDataObject.postFilterParams and report each change to
 * UniversalClickListener fields, which the host fills through the setters.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.iwgang.countdownview.CountdownView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import me.gujun.android.taggroup.TagGroup
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.api.ApiList
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.fragment.tab.BMGInfo
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.fragment.tab.PostsFragment
import smf.kupiavto.helpers.Config
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.interfaces.PostOnItemClickListener
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Car
import smf.kupiavto.model.ImageItem
import smf.kupiavto.model.Lists
import smf.kupiavto.model.N_TYPE_CREATE_PERFORMER_REQUEST
import smf.kupiavto.model.N_TYPE_SERVICE_COMPANY
import smf.kupiavto.model.N_TYPE_VIEW_PENALTY
import smf.kupiavto.model.N_TYPE_VIEW_POST
import smf.kupiavto.model.N_TYPE_WEBVIEW
import smf.kupiavto.model.Notification
import smf.kupiavto.model.Post
import smf.kupiavto.model.Post2
import smf.kupiavto.model.PostHistoryDataModel
import smf.kupiavto.model.PostStatusEnum
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.post.filter.PostFilterFragment
import smf.kupiavto.utils.CommonUtils
import smf.kupiavto.utils.getFormattedText

/**
 * lists is the only row source: getItemCount, getItemViewType and every bind index into it, so
 * rows, banners and filter rows all share one position space. status decides whether the generic
 * ViewHolder keeps its status strip. listsBanner is looked up by row position when a generic row's
 * banner image is tapped. postsCountsHashMap feeds the counters of the checkers row.
 * symbolCurrency1 and titleCurrency1 seed symbolCurrency and titleCurrency.
 */
class PostListAdapter(private val context: FragmentActivity, private var lists: ArrayList<Post2>, private var status: Boolean, private var listsBanner: ArrayList<Notification>?, private var postsCountsHashMap: HashMap<String, Int>?,private var symbolCurrency1: String,private var titleCurrency1: String) :
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Holder for EMPTY_POST_LIST rows; whatever the row shows comes from row_post_list_empty_list
     * as inflated, because binding sets nothing.
     */
    inner class ViewHolderPostListEmpty(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The empty-list row has no data to bind
        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int) {
        }
    }

    /**
     * Holder for POST_LIST_COUNTS rows, inflated from row_post_list_default_counter; like the
     * empty row, it is bound without touching any view.
     */
    inner class ViewHolderPostListCounters(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The counters row has no data to bind
        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int) {
        }
    }

    val prefs: SharedPreferences = PreferenceHelper.defaultPrefs(context)
    /**
     * False by default. Once setShowStatus(true) is called, showStatus() tints each card's logo by
     * the post's status. For the current user's own posts it also opens the status block with its
     * edit, delete, end or renew actions. Rows already on screen only change after they are bound
     * again.
     */
    private var showStatus = false
    /**
     * Starts as the constructor's symbolCurrency1 and is appended after the auction row's highest
     * offer and the generic row's sold price. setSymbolCurrency replaces it. setSymbolCurrency1
     * changes only the constructor property, so the text on the rows stays as it was.
     */
    private var symbolCurrency: String=symbolCurrency1
    private var titleCurrency: String=titleCurrency1;

    /**
     * Callbacks for the filter, history and action rows. Each stays null until its setter runs,
     * and every call site reaches it through ?. so a tap with no listener set does nothing. The
     * lambdas read these fields at click time, so a listener set after binding still receives the
     * clicks.
     */
    private var clickAllFilterListener: UniversalClickListener?=null
    private var buttonSearchClickList: UniversalClickListener?=null
    private var buttonSortClickList: UniversalClickListener?=null
    private var clickHistoryClickListener: UniversalClickListener?=null
    private var clickShowAllHistoryClickListener: UniversalClickListener?=null
    private var getPostDataListener: UniversalClickListener?=null
    private var getPostDataSelectedListener: UniversalClickListener?=null
    private var getPostDataClearSelectedListener: UniversalClickListener?=null
    private var addPostClickListener: UniversalClickListener? = null
    private var addBuyPostClickListener: UniversalClickListener? = null
    private var mBannerClickListener: UniversalClickListener? = null
    var bannerCount: Int = 0


    /**
     * Receives (row position, post type) for taps on a card or on its photo strip. The type is the
     * Post's own type field, not the row's view type, so the host has to find the post itself from
     * the position.
     */
    private var clickListener: PostOnItemClickListener? = null
    /**
     * Per-post callbacks, each called with (row position, Post). Favourite is called before the
     * row flips post.canLike and swaps the heart icon locally. The row does not wait for any
     * result from the listener.
     */
    private var clickFavouriteListener: UniversalClickListener? = null
    private var editPostClickListener: UniversalClickListener? = null
    private var deletePostClickListener: UniversalClickListener? = null
    private var endPostClickListener: UniversalClickListener? = null
    private var renewPostClickListener: UniversalClickListener? = null
    private var clickMoreClickListener: UniversalClickListener? = null
    private var clickAuctionOfferListener: UniversalClickListener? = null

    /**
     * Goes through the adapter passed in rather than this, so the listener of whatever instance
     * the caller names is used; the view argument is not read.
     */
    private fun onEditClicked(adapter: PostListAdapter, i: Int, post: Post, view: View) {
        adapter.editPostClickListener?.onListClick(i, post)
    }

    /**
     * Asks before deleting. Only the positive button reaches deletePostClickListener through
     * onDeleteConfirmed, and the negative button just dismisses. The dialog is built on the row's
     * own context, so it belongs to the screen that shows the list.
     */
    private fun showDeleteDialog(itemView:View,adapter: PostListAdapter, i: Int, post: Post, view: View) {
        MaterialDialog.Builder(itemView.context!!)
                .title(R.string.delete)
                .content(R.string.finish_post)
                .positiveText(R.string.yes)
                .onPositive { dialog, which -> onDeleteConfirmed(adapter, i, post, dialog, which) }
                .negativeText(R.string.no)
                .onNegative { dialog, which -> onDeleteCancelled(dialog, which) }
                .show()
    }

    /**
     * The delete listener runs while the dialog is still showing and is dismissed only after it
     * returns, so an exception in the listener leaves the dialog open; which is not read.
     */
    private fun onDeleteConfirmed(adapter: PostListAdapter, i: Int, post: Post, dialogQuestion: MaterialDialog, which: DialogAction) {
        adapter.deletePostClickListener?.onListClick(i, post)
        dialogQuestion.dismiss()
    }

    private fun onDeleteCancelled(dialogNo: MaterialDialog, which: DialogAction) {
        dialogNo.dismiss()
    }

    /**
     * Same forwarding pattern as onEditClicked, aimed at endPostClickListener; onRenewClicked
     * below does the same for renewPostClickListener.
     */
    private fun onEndClicked(adapter: PostListAdapter, i: Int, post: Post, view: View) {
        adapter.endPostClickListener?.onListClick(i, post)
    }

    private fun onRenewClicked(adapter: PostListAdapter, i: Int, post: Post, view: View) {
        adapter.renewPostClickListener?.onListClick(i, post)
    }


    /**
     * Every row, including banners, filter rows and counters, is one entry of lists, so the count
     * is just its size. After setLists the host has to notify the adapter itself, or RecyclerView
     * works from a stale count.
     */
    override fun getItemCount(): Int {
        return lists.size
    }


    /**
     * The row type is stored on the Post2 itself. A value that matches none of the
     * AvtoVseApplication constants listed in onCreateViewHolder gets the generic row_vertical_post
     * layout and ViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return lists[position].type
    }


    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {


        // Each branch casts holder to the class onCreateViewHolder built for the same type. If the
        // type at a position changes without a notify, a recycled holder of another class arrives
        // here and the cast throws ClassCastException.
        when (getItemViewType(position)) {
            AvtoVseApplication.AUCTION -> {
                (holder as ViewHolderAuction).bindData(lists[position], position)
            }
            AvtoVseApplication.BUY -> {
                (holder as ViewHolderBuy).bindData(lists[position], position)
            }
            AvtoVseApplication.OBMEN -> {
                (holder as ViewHolderObmen).bindData(lists[position], position)
            }
            AvtoVseApplication.NEW_CAR -> {
                (holder as ViewHolderNewCar).bindData(lists[position], position)
            }
            AvtoVseApplication.PRODAM -> {
                (holder as ViewHolderProdam).bindData(lists[position], position)
            }
            AvtoVseApplication.BANNER -> {
                (holder as ViewHolderBanner).bindData(lists[position], position)
            }
            AvtoVseApplication.EMPTY_POST_LIST -> {
                (holder as ViewHolderPostListEmpty).bindData(lists[position], position)
            }
            AvtoVseApplication.POST_LIST_COUNTS -> {
                (holder as ViewHolderPostListCounters).bindData(lists[position], position)
            }
            AvtoVseApplication.MINI_FILTER_CHECKERS -> {
                (holder as ViewHolderMiniFilterCheckers).bindData(lists[position], position)
            }
            AvtoVseApplication.MINI_FILTER -> {
                (holder as ViewHolderMiniFilter).bindData(lists[position], position)
            }
            AvtoVseApplication.POST_LIST_ACTION_BTN_ROW -> {
                (holder as ViewHolderPostListActionRow).bindData(lists[position], position)
            }
            else -> {
                // Types with no branch of their own land here and are bound as the generic
                // ViewHolder, matching the else branch of onCreateViewHolder.
                if (lists[position].type != AvtoVseApplication.BANNER)
                    (holder as ViewHolder).bindData(lists[position], position)
            }
        }
    }


    /**
     * Inflates with parent but attachToRoot false, so the row takes its layout params from the
     * RecyclerView while the RecyclerView itself does the adding. A new holder is built per call,
     * and RecyclerView recycles it only among rows of the same viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val holder: androidx.recyclerview.widget.RecyclerView.ViewHolder

        when (viewType) {
            AvtoVseApplication.AUCTION -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_auction_item, parent, false)
                holder = ViewHolderAuction(view)
            }
            AvtoVseApplication.BUY -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_buy_item, parent, false)
                holder = ViewHolderBuy(view)
            }
            AvtoVseApplication.OBMEN -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_obmen_item, parent, false)
                holder = ViewHolderObmen(view)
            }
            AvtoVseApplication.NEW_CAR -> {
                // NEW_CAR and PRODAM share row_vertical_prodam_item; their holders differ only in
                // the type label, the title source and which extra blocks they fill.
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_prodam_item, parent, false)
                holder = ViewHolderNewCar(view)
            }
            AvtoVseApplication.PRODAM -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_prodam_item, parent, false)
                holder = ViewHolderProdam(view)
            }
            // Banner rows are inflated from row_post_list_banner and bound through
            // ViewHolderBanner.bindData(Post2, Int), which needs the item's notification to be
            // set.
            AvtoVseApplication.BANNER -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_banner, parent, false)
                holder = ViewHolderBanner(view)
            }
            AvtoVseApplication.EMPTY_POST_LIST -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_empty_list, parent, false)
                holder = ViewHolderPostListEmpty(view)
            }
            AvtoVseApplication.POST_LIST_COUNTS -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_default_counter, parent, false)
                holder = ViewHolderPostListCounters(view)
            }
            AvtoVseApplication.MINI_FILTER_CHECKERS -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_mini_filter_checkers, parent, false)
                holder = ViewHolderMiniFilterCheckers(view)
            }
            AvtoVseApplication.MINI_FILTER -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_mini_filter, parent, false)
                holder = ViewHolderMiniFilter(view)
            }
            AvtoVseApplication.POST_LIST_ACTION_BTN_ROW -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_action_btn_row, parent, false)
                holder = ViewHolderPostListActionRow(view)
            }
            else -> {
                // Fallback for any other type: the generic card layout, whose ViewHolder expects
                // item.post to be set and reads post.cars[0] for buy and exchange posts.
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_post, parent, false)
                holder = ViewHolder(view)
            }
        }
        return holder
    }


    // The posts, the screen and its click listener; the currency is the user's own
    @Suppress("UNCHECKED_CAST")
    constructor(posts: ArrayList<Any>, context: FragmentActivity, clickListener: PostOnItemClickListener?) : this(
        context, posts as ArrayList<Post2>, false, null, null,
        PreferenceHelper.defaultPrefs(context).getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!, ""
    ) {
        // status starts false and both listsBanner and postsCountsHashMap start null here. A
        // MINI_FILTER_CHECKERS row bound after this constructor therefore needs
        // setPostsCountsHashMap first, because that row unwraps the map with !!.
        this.clickListener = clickListener
    }

    // Listener forms PostDataCollectionListActivity hands to setOnPostClickListener / setOnBannerClickListener
    fun interface OnPostClickListener : PostOnItemClickListener {
        /**
         * As a fun interface it accepts a lambda (i, type) -> … and onListClick forwards the
         * position and post type to it unchanged.
         */
        fun onPostClick(i: Int, type: Int)
        override fun onListClick(position: Int, postType: Int) = onPostClick(position, postType)
    }

    /**
     * Not a fun interface, so callers implement it with an object expression; onListClick passes
     * the position and the banner object straight to onBannerClicked.
     */
    interface OnBannerClickListener : UniversalClickListener {
        fun onBannerClicked(position: Int, object_: Any?)
        override fun onListClick(position: Int, `object`: Any?) = onBannerClicked(position, `object`)
    }

    /**
     * These codes are separate from the AvtoVseApplication row types that getItemViewType and both
     * when blocks switch on.
     */
    private val DATA_ITEM: Int = 0
    private val LOADING: Int = 1
    private val BANNER: Int = 2
    private val POST: Int = 3

    private var isLoadingAdded = false
    private var isBannerAdded = false


    fun getStatus(): Boolean {
        return status
    }

    /**
     * Read only when a generic row is bound, so rows already on screen keep their old strip until
     * the host notifies the adapter.
     */
    fun setStatus(status: Boolean) {
        this.status = status
    }

    fun getMBannerClickListener(): UniversalClickListener? {
        return mBannerClickListener
    }

    /**
     * Writes the same field as setOnBannerClickListener; generic rows read it when their banner
     * image is tapped.
     */
    fun setMBannerClickListener(mBannerClickListener: UniversalClickListener?) {
        this.mBannerClickListener = mBannerClickListener
    }


    fun getListsBanner(): ArrayList<Notification>? {
        return listsBanner
    }

    /**
     * Generic rows look up their banner by their own row position in this list, so index i must
     * belong to row i; a shorter list makes later taps do nothing.
     */
    fun setListsBanner(listsBanner: ArrayList<Notification>?) {
        this.listsBanner = listsBanner
    }

    /**
     * The toString call returns the same string; the generic row appends it after the sold price.
     */
    fun getSymbolCurrency(): String {
        return symbolCurrency.toString()
    }

    fun getClickListener(): PostOnItemClickListener? {
        return clickListener
    }


    /**
     * Writes the same field as setOnAddBuyPostClickListener below; both feed the action row's
     * create-buy-post button.
     */
    fun setAddBuyPostClickListener(addBuyPostClickListener: UniversalClickListener?) {
        this.addBuyPostClickListener = addBuyPostClickListener
    }

    fun setShowStatus(showStatus: Boolean) {
        this.showStatus = showStatus
    }

    /**
     * Replaces the list reference without any notify call. The caller has to notify the adapter
     * afterwards, so that getItemCount and the cached view types match the new list.
     */
    fun setLists(lists: ArrayList<Post2>) {
        this.lists = lists
    }

    /**
     * The checkers row reads the keys "0", "2", "3" and "4" with !!, so this map must hold all
     * four before such a row is bound.
     */
    fun setPostsCountsHashMap(postsCountsHashMap: HashMap<String, Int>?) {
        this.postsCountsHashMap = postsCountsHashMap
    }

    /**
     * Same field as setOnRenewPostClickListener; showStatus calls it from the refresh button of an
     * own post with status 4.
     */
    fun setRenewPostClickListener(renewPostClickListener: UniversalClickListener?) {
        this.renewPostClickListener = renewPostClickListener
    }

    fun setSymbolCurrency(symbolCurrency: String) {
        this.symbolCurrency = symbolCurrency
    }

    fun setTitleCurrency(titleCurrency: String) {
        this.titleCurrency = titleCurrency
    }

    /**
     * Changes only the constructor property. symbolCurrency, which the rows actually display,
     * keeps whatever value it had.
     */
    fun setSymbolCurrency1(symbolCurrency1: String) {
        this.symbolCurrency1 = symbolCurrency1
    }

    fun setTitleCurrency1(titleCurrency1: String) {
        this.titleCurrency1 = titleCurrency1
    }

    /**
     * Replaces the listener set by the secondary constructor; card and photo taps read the field
     * when clicked, so the change applies at once.
     */
    fun setOnPostClickListener(click: PostOnItemClickListener) {
        clickListener = click
    }

    fun setOnPostMoreClickListener(click: UniversalClickListener) {
        clickMoreClickListener = click
    }

    fun setOnAddPostClickListener(click: UniversalClickListener) {
        addPostClickListener = click
    }

    fun setOnAddBuyPostClickListener(click: UniversalClickListener) {
        addBuyPostClickListener = click
    }

    fun setOnSortClickListener(click: UniversalClickListener) {
        buttonSortClickList = click
    }

    /**
     * Called by every post holder before it flips post.canLike, so the listener sees the value
     * from before the tap.
     */
    fun setOnAddFavouritePostClickListener(click: UniversalClickListener) {
        clickFavouriteListener = click
    }

    /**
     * Receives (row position, Post) when an auction row's offer-price text is tapped.
     */
    fun setOnAuctionOfferClickListener(click: UniversalClickListener) {
        clickAuctionOfferListener = click
    }

    /**
     * The history strips call this for every item except the last position, which goes to the
     * show-all listener instead.
     */
    fun setOnHistoryClickListener(click: UniversalClickListener) {
        clickHistoryClickListener = click
    }

    fun setOnShowAllHistoryClickListener(click: UniversalClickListener) {
        clickShowAllHistoryClickListener = click
    }

    /**
     * The checkers row calls this with the whole postFilterParams each time a post type is added
     * to or removed from postTypes.
     */
    fun setOnGetDataListener(click: UniversalClickListener) {
        getPostDataListener = click
    }

    /**
     * Collects the mini-filter's selections: routeData's map, brand, model or generation picks
     * from BMGAdapter, PostFilterFragment results and city picks (index 3).
     */
    fun setOnGetDataSelectedListener(click: UniversalClickListener) {
        getPostDataSelectedListener = click
    }

    /**
     * Called with index 3 when the city button of a filter row is cleared, after the row has
     * already reset the city in postFilterParams.
     */
    fun setOnGetDataClearSelectedListener(click: UniversalClickListener) {
        getPostDataClearSelectedListener = click
    }

    fun setOnClickAllFilterListener(click: UniversalClickListener) {
        clickAllFilterListener = click
    }

    fun setOnSearchClickListener(click: UniversalClickListener) {
        buttonSearchClickList = click
    }

    fun setOnBannerClickListener(click: UniversalClickListener) {
        mBannerClickListener = click
    }

    fun setOnRenewPostClickListener(click: UniversalClickListener) {
        renewPostClickListener = click
    }

    fun setOnEditPostClickListener(click: UniversalClickListener) {
        editPostClickListener = click
    }

    fun setOnDeletePostClickListener(click: UniversalClickListener) {
        deletePostClickListener = click
    }

    fun setOnEndPostClickListener(click: UniversalClickListener) {
        endPostClickListener = click
    }

    fun getAddPostClickListener(): UniversalClickListener? {
        return addPostClickListener
    }

    fun getGetPostDataClearSelectedListener(): UniversalClickListener? {
        return getPostDataClearSelectedListener
    }

    fun getClickHistoryClickListener(): UniversalClickListener? {
        return clickHistoryClickListener
    }

    fun getClickShowAllHistoryClickListener(): UniversalClickListener? {
        return clickShowAllHistoryClickListener
    }

    fun getButtonSearchClickList(): UniversalClickListener? {
        return buttonSearchClickList
    }

    fun getButtonSortClickList(): UniversalClickListener? {
        return buttonSortClickList
    }

    fun getGetPostDataSelectedListener(): UniversalClickListener? {
        return getPostDataSelectedListener
    }

    /**
     * Two independent parts. The logo tint applies whenever showStatus is on, whoever owns the
     * post. The status block needs showStatus on, a post, and a creator identifier equal to the
     * stored user id; otherwise the block is hidden.
     */
    fun showStatus(itemView: View, listItem: Post2, position: Int) {

        // the logo's tint by the post's status
        if (showStatus) {
            // PostStatusEnum picks the tint, and LIGHTEN keeps the lighter of logo and colour, so
            // mostly dark parts of the logo take on the colour. The else branch sets nothing, so a
            // recycled view keeps any filter it had before.
            when (listItem.status) {
                PostStatusEnum.Delivered,
                PostStatusEnum.Canceled,
                PostStatusEnum.Hidden ->
                    itemView.findViewById<ImageView>(R.id.textViewRowVerticalLogo)?.setColorFilter(
                        context.resources.getColor(R.color.red), PorterDuff.Mode.LIGHTEN
                    )
                PostStatusEnum.UnderModerating,
                PostStatusEnum.Registered ->
                    itemView.findViewById<ImageView>(R.id.textViewRowVerticalLogo)?.setColorFilter(
                        context.resources.getColor(R.color.yellow), PorterDuff.Mode.LIGHTEN
                    )
                PostStatusEnum.Selected ->
                    itemView.findViewById<ImageView>(R.id.textViewRowVerticalLogo)?.setColorFilter(
                        context.resources.getColor(R.color.green), PorterDuff.Mode.LIGHTEN
                    )
                PostStatusEnum.New ->
                    itemView.findViewById<ImageView>(R.id.textViewRowVerticalLogo)?.setColorFilter(
                        context.resources.getColor(R.color.green), PorterDuff.Mode.LIGHTEN
                    )
                else -> {}
            }
        }

        // Read through AvtoVseApplication.cx rather than this adapter's context. With no stored id
        // it is 0, which never equals a creator with a positive identifier.
        val userId = PreferenceHelper.defaultPrefs(AvtoVseApplication.cx).getInt("userid", 0)

        if (showStatus && listItem.post != null && listItem.post!!.creator.identifier == userId) {

            val post = listItem.post

            itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPost).visibility = View.VISIBLE

            // A sold post overrides post.status: the block turns green with STATUS_5 and the sold
            // text, and none of the edit, delete, end or renew buttons are wired for it.
            if (post!!.isSold) {
                itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                    .setImageResource(R.drawable.ic_checked)
                itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                    .setBackgroundResource(R.drawable.status_green)
                itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text = ApiList.STATUS_5
                itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text = AvtoVseApplication.cx.resources.getString(R.string.status_sold)
                itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE
            } else {

                // Edit and delete appear for every unsold own post. Their lambdas capture position
                // and post from this bind, so they report the values of the latest bind of this
                // view.
                val postEdit = itemView.findViewById<TextView>(R.id.postEdit)
                postEdit.visibility = View.VISIBLE
                postEdit.setOnClickListener { listener ->
                    run {
                        editPostClickListener?.onListClick(
                            position, post
                        )
                    }
                }

                val postDelete = itemView.findViewById<TextView>(R.id.postDelete)
                postDelete.visibility = View.VISIBLE
                postDelete.setOnClickListener { listener ->
                    run {
                        deletePostClickListener?.onListClick(
                            position, post
                        )
                    }
                }

                // The switch is looked up for every unsold own post, but only statuses 0 and 4
                // below change its visibility and checked state.
                val switch = itemView.findViewById<SwitchCompat>(R.id.switchAutoUpdate)

                switch.setOnCheckedChangeListener { buttonView, isChecked ->
                    run {
                    }
                }

                // post.status here is an Int code, separate from listItem.status used for the
                // tint. Each branch sets the icon, background, ApiList.STATUS_n title and
                // description; codes outside 0 to 4 go to the else branch.
                when (post.status) {
                    0 -> {

                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_checked)

                        // getColor(int, Theme) exists only from API 23. Below that, this block
                        // keeps its previous background and only the icon and texts change.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                                .setBackgroundColor(
                                    itemView.resources.getColor(R.color.greenBG, null)
                                )
                        }

                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text = ApiList.STATUS_0
                        // The description is status_success_desc with post.endDate appended
                        // directly; no separator is added here.
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text = AvtoVseApplication.cx.resources.getString(R.string.status_success_desc) + post.endDate
                        itemView.findViewById<SwitchCompat>(R.id.switchAutoUpdate).visibility = View.VISIBLE
                        itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE

                        // The switch mirrors post.autoRenew each time the row is bound, and the
                        // value is also logged under PostAutoRenew.
                        itemView.findViewById<SwitchCompat>(R.id.switchAutoUpdate).setChecked(post.autoRenew)

                        BaseActivity.showLog("PostAutoRenew", post.autoRenew.toString())

                        // postEnd does double duty: in status 0 it reads finish and calls
                        // endPostClickListener, in status 4 it reads refresh and calls
                        // renewPostClickListener. The other branches leave its text, visibility
                        // and listener as they were.
                        val postEnd = itemView.findViewById<TextView>(R.id.postEnd)
                        postEnd.text = AvtoVseApplication.cx!!.resources.getString(R.string.finish)
                        postEnd.visibility = View.VISIBLE
                        postEnd.setOnClickListener { listener ->
                            run {
                                endPostClickListener?.onListClick(
                                    position, post
                                )
                            }
                        }
                    }
                    1 -> {
                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_attention)
                        itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                            .setBackgroundResource(R.drawable.status_finish)
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text =
                            ApiList.STATUS_1
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text =
                            AvtoVseApplication.cx.resources.getString(R.string.a_vy_pometili_obiyavlenie_kak_zavershennoe)
                        itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE
                    }
                    2 -> {
                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_wait)
                        itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                            .setBackgroundResource(R.drawable.status_yellow)
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text =
                            ApiList.STATUS_2
                        itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text =
                            AvtoVseApplication.cx!!.resources.getString(R.string.status_wait)
                    }
                    3 -> {
                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_attention)
                        itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                            .setBackgroundResource(R.drawable.status_red)
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text =
                            ApiList.STATUS_3

                        // A null rejectMessage leaves the description as it was; an empty one
                        // falls back to status_error; any other text is shown as it is.
                        if (post.rejectMessage != null) {
                            if (post.rejectMessage != "") {
                                itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text =
                                    post.rejectMessage
                            } else {
                                itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text =
                                    AvtoVseApplication.cx.resources.getString(R.string.status_error)
                            }
                        }
                    }
                    // Status 4 hides the auto-renew switch but still sets its checked state from
                    // post.autoRenew and logs it, as status 0 does.
                    4 -> {
                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_checked)
                        itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                            .setBackgroundResource(R.drawable.status_yellow)
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text = ApiList.STATUS_4

                        itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE

                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text = AvtoVseApplication.cx.resources.getString(R.string.a_obiyavlenie_isteklo)
                        itemView.findViewById<SwitchCompat>(R.id.switchAutoUpdate).visibility = View.GONE
                        itemView.findViewById<SwitchCompat>(R.id.switchAutoUpdate).setChecked(post.autoRenew)
                        BaseActivity.showLog("PostAutoRenew", post.autoRenew.toString())

                        val postEnd = itemView.findViewById<TextView>(R.id.postEnd)
                        postEnd.text = AvtoVseApplication.cx.resources.getString(R.string.btn_refresh)
                        postEnd.visibility = View.VISIBLE
                        postEnd.setOnClickListener { listener ->
                            run {
                                renewPostClickListener?.onListClick(
                                    position,
                                    post
                                )
                            }
                        }
                    }
                    else -> {
                        // Codes outside 0 to 4 reuse STATUS_4 as title with the wait description
                        // and the attention icon.
                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_attention)
                        itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                            .setBackgroundResource(R.drawable.status_yellow)
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text =
                            ApiList.STATUS_4
                        itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text =
                            AvtoVseApplication.cx.resources.getString(R.string.status_wait)
                    }
                }
            }
        } else {
            // Hiding the block here also covers a recycled view that last showed one of the user's
            // own posts.
            itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPost).visibility = View.GONE
        }
    }

    /**
     * Binds the mini-filter row: brand, model and generation rows, the three action buttons, the
     * search history strip and the sort and search buttons. Every filter value lives in the shared
     * PostFilterDataObject.postFilterParams, so each bind rebuilds the row from it. Changes go
     * back to the host through the adapter's listener fields.
     */
    inner class ViewHolderMiniFilter(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Belongs to this holder and is filled by onHistoryDataLoaded. The history adapters use
         * it, and a click at index historyList.size is the adapter's show-all item rather than an
         * entry.
         */
        val historyList = ArrayList<PostsSearchHistoryBtn>()
        /**
         * Created in bindData, so loadHistoryData and onHistoryDataLoaded may run only after a
         * bind; before that, the lateinit access throws.
         */
        lateinit var historyAdapterData: PostsSearchHistoryAdapter

        /**
         * Snapshots year, category and city from postFilterParams and passes them with clear =
         * true. That makes routeData ignore the list and rebuild the map from the action buttons'
         * current titles.
         */
        fun checkRoute() {
            val year = getYearCheck(itemView)
            val category = getCategoryCheck(itemView)
            val city = getCityCheck(itemView)

            routeData(listOf(year, category, city), true)
        }

        /**
         * Variant that takes the action buttons from the caller. position is the adapterPosition
         * at bind time, and the click lambdas below report that value.
         */
        fun bindData(listItem: Post2, actionsList: ArrayList<PostsFilterActionBtn>?, context: Context) {

            val position = adapterPosition

            // The progress code drives the row: 1 shows the spinner, 2 and unknown codes hide it.
            // Code 3 instead toggles SearchPostsFragment.layoutFilter, so binding twice with 3
            // flips that layout back.
            when (listItem.getProgress()) {
                1 -> {
                    itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility =
                        View.VISIBLE
                }
                2 -> {
                    itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility =
                        View.GONE
                }
                3 -> {

                    if (SearchPostsFragment.layoutFilter.getVisibility() == View.VISIBLE) {
                        SearchPostsFragment.layoutFilter.setVisibility(View.GONE)
                    } else {
                        SearchPostsFragment.layoutFilter.setVisibility(View.VISIBLE)
                    }
                }
                else -> {
                    itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility =
                        View.GONE
                }
            }

            itemView.findViewById<Button>(R.id.miniFilterAdd)
                .setOnClickListener { listener ->
                    run {
                        getAddPostClickListener()
                            ?.onListClick(
                                position,
                                listItem
                            )
                    }
                }

            // Each change writes the text into postFilterParams.search before routeData reports
            // it, so the stored search is current when the listener runs.
            itemView.findViewById<EditText>(R.id.miniFilterSearch)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        PostFilterDataObject.postFilterParams.search = s.toString()

                        routeData(listOf(s), false)
                    }
                })

            // setText("") fires onTextChanged with an empty string before the explicit reset, so
            // the listener is reached twice for one clear.
            itemView.findViewById<Button>(R.id.miniFilterSearchClear)
                .setOnClickListener { listener ->
                    run {
                        itemView.findViewById<EditText>(R.id.miniFilterSearch).setText("")
                        PostFilterDataObject.postFilterParams.search = ""

                        routeData(listOf("search", ""), false)
                    }
                }

            // Visibility follows the search stored at bind time; typing does not change it until
            // the row is bound again.
            itemView.findViewById<Button>(R.id.miniFilterSearchClear)
                .setVisibility(if (!PostFilterDataObject.postFilterParams.search.isEmpty()) View.VISIBLE else View.GONE)

            // One horizontal row of chips; setHasFixedSize(false) lets the strip's size follow its
            // contents.
            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnHistory).layoutManager =
                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)

            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnHistory).setHasFixedSize(false)

            // A new adapter is built on each bind around the same historyList, so history loaded
            // earlier by this holder shows right away.
            historyAdapterData = PostsSearchHistoryAdapter(historyList, context)
            // The last position in the history list is the "show all" button
            historyAdapterData.setOnHistoryClickListener { i, item ->
                if (i == historyList.size) {
                    getClickShowAllHistoryClickListener()?.onListClick(i, item)
                } else {
                    getClickHistoryClickListener()?.onListClick(i, item)
                }
            }
            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnHistory).adapter =
                historyAdapterData
            (itemView.findViewById<RecyclerView>(R.id.miniFilterBtnHistory).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false

            val miniFilterBtnHistoryTitle = itemView.findViewById<TextView>(R.id.miniFilterBtnHistoryTitle)
            val miniFilterBtnHistory = itemView.findViewById<RecyclerView>(R.id.miniFilterBtnHistory)
            val miniFilterCategory = itemView.findViewById<LinearLayout>(R.id.miniFilterCategory)
            val miniFilterRegion = itemView.findViewById<LinearLayout>(R.id.miniFilterRegion)

            // With history entries, the category and region pickers give way to the history strip.
            // With none, the pickers show only while no search text is stored.
            if (historyList.size > 0) {
                miniFilterCategory.visibility = View.GONE
                miniFilterRegion.visibility = View.GONE
                miniFilterBtnHistoryTitle.visibility = View.VISIBLE
                miniFilterBtnHistory.visibility = View.VISIBLE
            } else {
                if (PostFilterDataObject.postFilterParams.search.isEmpty()) {
                    miniFilterCategory.visibility = View.VISIBLE
                    miniFilterRegion.visibility = View.VISIBLE
                } else {
                    miniFilterCategory.visibility = View.GONE
                    miniFilterRegion.visibility = View.GONE
                }
                miniFilterBtnHistoryTitle.visibility = View.GONE
                miniFilterBtnHistory.visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.textViewMiniFilterCategoryTitle)
                .setText(PostFilterDataObject.postFilterParams.categoryTitle)

            itemView.findViewById<TextView>(R.id.textViewMiniFilterRegionTitle)
                .setText(PostFilterDataObject.postFilterParams.city.title)

            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnAvto).layoutManager =
                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnAvto).setHasFixedSize(false)

            // actionsList must not be null: a null list makes the let yield null and the !! below
            // throw.
            val actionsAdapter = actionsList?.let {
                PostsFilterActionsAdapter(
                    it,
                    context
                )
            }
            // Index 2 is the city button. Tapping it resets city id to 0, the stored title to the
            // all-regions text and the button title to empty, then reports index 3 to the clear
            // listener.
            actionsAdapter!!.setOnClickListener { i, item ->

                if (i == 2) {

                    itemView.findViewById<TextView>(R.id.textViewMiniFilterRegionTitle).setText("")
                    PostFilterDataObject.postFilterParams.city.id = 0
                    PostFilterDataObject.postFilterParams.city.title =
                        AvtoVseApplication.cx!!.resources.getString(R.string.a_vse_regiony)
                    actionsList!![2].title = ""

                    actionsAdapter.notifyDataSetChanged()

                    getGetPostDataClearSelectedListener()?.onListClick(3, item)
                }
            }

            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnAvto).adapter = actionsAdapter
            (itemView.findViewById<RecyclerView>(R.id.miniFilterBtnAvto).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false

            // Both the sort and the search buttons hand over the postFilterParams object itself,
            // so the listener sees any later change made to it.
            itemView.findViewById<ImageView>(R.id.imageViewMiniFilterShowSortList)
                .setOnClickListener { listener ->
                    run {
                        getButtonSortClickList()
                            ?.onListClick(
                                position,
                                PostFilterDataObject.postFilterParams
                            )
                    }
                }

            itemView.findViewById<Button>(R.id.miniFilterSearchBtn)
                .setOnClickListener { listener ->
                    run {
                        getButtonSearchClickList()?.onListClick(

                            position, PostFilterDataObject.postFilterParams
                        )
                    }
                }

            itemView.findViewById<Button>(R.id.buttonMiniFilterCheck)
                .setOnClickListener { listener ->
                    run {
                        checkRoute()
                    }
                }

            //ShowStatus
            showStatus(itemView, listItem, adapterPosition)
        }

        /**
         * Returns a map with id and title keys. An empty categoryTitle gives id 0 and an empty
         * title even when category.id is set; the itemView argument is not read.
         */
        private fun getCategoryCheck(itemView: View): MutableMap<String, Any> {

            val categoryID = PostFilterDataObject.postFilterParams.category.id
            val categoryTitle = PostFilterDataObject.postFilterParams.categoryTitle

            return if (!categoryTitle.isEmpty()) {
                mutableMapOf("id" to categoryID, "title" to categoryTitle)
            } else {
                mutableMapOf("id" to 0, "title" to "")
            }
        }

        /**
         * Needs both a non-empty title and a positive id; for example id 0 with title set still
         * yields the empty pair {0, ""}.
         */
        private fun getCityCheck(itemView: View): MutableMap<String, Any> {

            val cityID = PostFilterDataObject.postFilterParams.city.id
            val cityTitle = PostFilterDataObject.postFilterParams.city.title

            return if (!cityTitle.isEmpty() && cityID > 0) {
                mutableMapOf("id" to cityID, "title" to cityTitle)
            } else {
                mutableMapOf("id" to 0, "title" to "")
            }
        }

        /**
         * Packs yearFrom under "id" and yearTo under "title"; for example 2010 and 0 give
         * {id=2010, title=0}. Both values are unwrapped with !!, so a null year throws.
         */
        private fun getYearCheck(itemView: View): MutableMap<String, Int> {

            val yearFrom = PostFilterDataObject.postFilterParams.yearFrom!!
            val yearTo = PostFilterDataObject.postFilterParams.yearTo!!

            return if (yearFrom > 0 || yearTo > 0) {
                mutableMapOf("id" to yearFrom, "title" to yearTo)
            } else {
                mutableMapOf("id" to 0, "title" to 0)
            }
        }

        /**
         * Builds mapFilter and passes it, with this row's adapterPosition, to
         * getPostDataSelectedListener. The buttons come from the adapter now on miniFilterBtnAvto,
         * which must be a PostsFilterActionsAdapter. With clear set, the map takes the year and
         * city titles and the second button's condition. Otherwise list elements 0 to 2 are read
         * as year, category and city maps and rewrite the matching button.
         */
        private fun routeData(list: List<Any>, clear: Boolean) {

            val mapFilter = mutableMapOf<String, Any>()

            val miniFilterAvto = itemView.findViewById<RecyclerView>(R.id.miniFilterBtnAvto)

            val btn: ArrayList<PostsFilterActionBtn> =
                (miniFilterAvto.adapter as PostsFilterActionsAdapter).items

            var key = ""
            var value = ""

            if (clear) {
                for ((index, item) in btn.withIndex()) {

                    when (index) {
                        0 -> {
                            mapFilter["year"] = item.title
                        }
                        1 -> {
                            mapFilter["conditionFrom"] = item.condition
                        }
                        2 -> {
                            mapFilter["city"] = item.title
                        }
                    }
                }
            } else {
                // After each element, mapFilter[key] = value stores that element's result; only
                // indexes 0 to 2 set a new key, so any further element stores the last key and
                // value again.
                for ((index, item) in list.withIndex()) {

                    when (index) {
                        0 -> {

                            item as MutableMap<String, Int>
                            key = "year"

                            val yearFrom = item["id"].toString()
                            val yearTo = item["title"].toString()

                            value = ""

                            if (yearFrom.toInt() > 0) {
                                btn[0].yearFrom = yearFrom.toInt()
                            } else {
                                btn[0].yearFrom = 0
                            }

                            if (yearTo.toInt() > 0) {
                                btn[0].yearTo = yearTo.toInt()
                            } else {
                                btn[0].yearTo = 0
                            }


                            // Example: yearFrom 2010 and yearTo 2015 give ", с 2010 до 2015"; only
                            // 2010 gives ", с 2010"; only 2015 gives ", до 2015"; both 0 leave the
                            // title empty.
                            if (btn[0].yearFrom != 0 && btn[0].yearTo != 0) {
                                value = ", с ${btn[0].yearFrom} до ${btn[0].yearTo}"
                            } else {
                                if (btn[0].yearFrom != 0) {
                                    value = ", с ${btn[0].yearFrom}"
                                }
                                if (btn[0].yearTo != 0) {
                                    value = ", до ${btn[0].yearTo}"
                                }
                            }

                            btn[0].title = value
                        }
                        1 -> {

                            item as MutableMap<String, Any>
                            key = "category"

                            // The button keeps the title up to its first '(': "Sedan (12)" becomes
                            // " , Sedan ". The title must contain '(' because substring ends at
                            // indexOf. The id is stored in postFilterParams and reported as a
                            // string.
                            value = if (item["title"].toString() != "" && item["title"].toString().isNotEmpty()) {
                                btn[1].title = " , ${
                                    item["title"].toString().substring(0, item["title"].toString().indexOf("("))
                                }"
                                PostFilterDataObject.postFilterParams.category.id = item["id"].toString().toInt()

                                "${item["id"]}"
                            } else {
                                btn[1].title = ""

                                PostFilterDataObject.postFilterParams.category.id = 0

                                AvtoVseApplication.cx.resources.getString(R.string.title_category)
                            }
                        }
                        2 -> {

                            item as MutableMap<String, Any>
                            key = "city"

                            // A non-empty title stores the id in postFilterParams.city and reports
                            // it as text, e.g. id 7 gives "7". An empty one resets the id to 0 and
                            // reports the all-regions text. city.title is not changed here.
                            value = if (item["title"].toString() != "" && item["title"].toString().isNotEmpty()) {
                                btn[2].title = " , ${item["title"].toString()}"

                                PostFilterDataObject.postFilterParams.city.id = item["id"].toString().toInt()

                                "${PostFilterDataObject.postFilterParams.city.id}"
                            } else {
                                btn[2].title = ""

                                PostFilterDataObject.postFilterParams.city.id = 0

                                AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony)
                            }
                        }
                    }

                    mapFilter[key] = value
                }
            }

            // The button list always goes along under btnList, so the listener receives the
            // buttons with the titles just written.
            mapFilter["btnList"] = btn

            // adapterPosition is read when the report is sent and is RecyclerView.NO_POSITION (-1)
            // if the row is being removed at that moment.
            getGetPostDataSelectedListener()?.onListClick(adapterPosition, mapFilter)
        }

        /**
         * A visible panel gives toggle(true), which hides it, and a hidden one gives
         * toggle(false), which shows it, so each call flips the extended search.
         */
        fun check() {
            val value = itemView.findViewById<LinearLayout>(R.id.linearLayoutExtendedSearch).visibility
            if (value == View.VISIBLE) toggle(true) else toggle(false)
        }

        /**
         * active = false shows the panel and switches the label to the hide text; true hides it
         * and restores the extended-search label.
         */
        fun toggle(active: Boolean) {
            if (!active) {
                itemView.findViewById<TextView>(R.id.textViewPostFragmentShowAllFilter).text = AvtoVseApplication.cx.resources.getString(R.string.a_skryti_rasshirennyy_poisk)
                itemView.findViewById<LinearLayout>(R.id.linearLayoutExtendedSearch).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.textViewPostFragmentShowAllFilter).text = AvtoVseApplication.cx.resources.getString(R.string.a_rasshirennyy_poisk)
                itemView.findViewById<LinearLayout>(R.id.linearLayoutExtendedSearch).visibility = View.GONE
            }
        }

        /**
         * Counts active extended filters, one per group, so a range counts once whether one or
         * both ends are set. Mileage counts only by its end. Example: price 0 to 5000 and carBody
         * id 3 give 2; the largest result is 9.
         */
        fun countParams(): Int {
            var count = 0
            if (PostFilterDataObject.postFilterParams.mileage.end > 0) {
                count++
            }
            if (PostFilterDataObject.postFilterParams.volume.start > 0f || PostFilterDataObject.postFilterParams.volume.end > 0f) {
                count++
            }
            if (PostFilterDataObject.postFilterParams.year.start > 0 || PostFilterDataObject.postFilterParams.year.end > 0) {
                count++
            }
            if (PostFilterDataObject.postFilterParams.carBody.id > 0) {
                count++
            }
            if (PostFilterDataObject.postFilterParams.wheelType.id > 0) {
                count++
            }
            if (PostFilterDataObject.postFilterParams.transmissionType.id > 0) {
                count++
            }
            if (PostFilterDataObject.postFilterParams.gasolineType.id > 0) {
                count++
            }
            if (PostFilterDataObject.postFilterParams.carState.id > 0) {
                count++
            }
            if (PostFilterDataObject.postFilterParams.price.start > 0 || PostFilterDataObject.postFilterParams.price.end > 0) {
                count++
            }
            return count
        }


        /**
         * Clears historyList and notifies the removal before asking, so old entries never sit
         * beside new ones. Requests page 1 with 10 entries; results come on the main thread to
         * onHistoryDataLoaded, and errors are only printed.
         */
        fun loadHistoryData() {
            if (!historyList.isEmpty()) {
                val n = historyList.size
                historyList.clear()
                historyAdapterData.notifyItemRangeRemoved(0, n)
            }
            val requestCommand = JSONObject()
            val requestParams = JSONObject()

            requestCommand.put("command", "post_search_history_get_my")
            // params is put before its fields are added. The request text still carries page and
            // perPage, because requestCommand holds the same JSONObject and is serialised only at
            // toString.
            requestCommand.put("params", requestParams)

            requestParams.put("page", 1)
            requestParams.put("perPage", 10)

            val command = requestCommand.toString()
            AvtoVseApplication.api.getLastPostHistoryData(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model -> onHistoryDataLoaded(model) }, { it.printStackTrace() })
        }

        /**
         * Builds one PostsSearchHistoryBtn per entry. Example: brand X, then models Y of X and Z
         * of W, gives "X, Y, W Z" and k = 3, so generations are skipped. historyData is unwrapped
         * with !!, so every entry needs it.
         */
        private fun onHistoryDataLoaded(model: PostHistoryDataModel) {
            if (model != null && model.list != null && model.list.size > 0) {


                for (i in model.list) {


                    val btn = PostsSearchHistoryBtn()
                    val historyData = i.historyData!!

                    // The icon is kept only while every selected entry shares the same brand icon
                    var icon: String? = null
                    var title = ""
                    var add = ""

                    var k = 0
                    val items = historyData.brandObjects

                    // k counts names in the title across all three loops. Brands fill it up to 3,
                    // models only continue while k < 3, and generations only while k < 2, so a
                    // title has at most three names.
                    for (brand in items) {
                        if (k < 3) {
                            title = "$title$add${brand.title}"
                            add = ", "
                            k++
                        }
                        // Icon tracing: small icons A, A stay A. A, B end null because the second
                        // differs. A, B, B end B, since a mismatch clears the icon and the next
                        // entry sets it again.
                        if (icon == null || icon.isBlank()) {
                            icon = brand.icon.small
                        } else if (icon != brand.icon.small) {
                            icon = null
                        }
                    }


                    if (k < 3) {
                        for (model in i.historyData.modelObjects) {
                            if (k < 3) {
                                // A model's brand title is prefixed only when the title does not
                                // contain it yet, so "X" followed by model Y of brand X reads "X,
                                // Y".
                                title = "$title$add${if (!title.contains(model.brand.title)) "${model.brand.title} " else ""}${model.title}"
                                k++
                            }
                            if (icon == null || icon.isBlank()) {
                                icon = model.brand.icon.small
                            } else if (icon != model.brand.icon.small) {
                                icon = null
                            }
                        }
                    }


                    if (k < 2)
                        for (car in i.historyData.carGenerationObjects) {
                            if (k < 2) {
                                title = "$title$add${car.displayTitle}"
                                k++
                            }
                            if (icon == null || icon.isBlank()) {
                                icon = car.model.brand.icon.small
                            } else if (icon != car.model.brand.icon.small) {
                                icon = null
                            }
                        }


                    // One point per non-empty parameter group of the entry (year, price, volume,
                    // state, fuel, transmission, drive, body), at most 8. For example, a year and
                    // a body give 2, which getFormattedText turns into a subtitle.
                    var itemCount = 0

                    if (i.historyData.year_start > 0 || i.historyData.year_end > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.price_start > 0 || i.historyData.price_end > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.volume_start > 0 || i.historyData.volume_end > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.carStateObject.identifier > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.gasolineTypeObject.identifier > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.transmissionTypeObject.identifier > 0) {
                        itemCount += 1
                    }

                    if (i.historyData.wheelTypeObject.identifier > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.carBodyObject.identifier > 0) {
                        itemCount += 1
                    }
                    // A blank title, for example an entry with no brands, models or generations,
                    // shows the all-brands-and-models text instead.
                    btn.title = if(title.isBlank())AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki_i_modeli) else title
                    btn.data = i
                    btn.icon = icon
                    btn.subtitle = if (itemCount > 0) getFormattedText(itemCount, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_parametr),
                        AvtoVseApplication.cx.resources.getString(R.string.a_parametra),
                        AvtoVseApplication.cx.resources.getString(R.string.a_parametrov))) else ""
                    historyList.add(btn)
                }
                // historyList was emptied in loadHistoryData before the request, so the new
                // entries start at index 0 and number model.list.size.
                historyAdapterData.notifyItemRangeInserted(0, model.list.size)
            }
        }

        /**
         * Runs when a brand row's choice is cleared. A row after the first whose brand id is now 0
         * is removed. The first row is removed only if some row still has a brand; otherwise it
         * stays as the empty starting row and is redrawn.
         */
        private fun onBmgInfoCleared(
            adapterData: BMGAdapter,
            position: Int,
            data: Any?,
        ) {
            if (position > 0 && (data as BMGInfo).brand.id == 0) {
                PostFilterDataObject.getPostFilterParams().bmgInfos
                    .remove(data)
                adapterData.notifyItemRemoved(position)
            } else if (position == 0 && (data as BMGInfo).brand.id == 0) {
                // remove becomes true at the first row with a brand. For example [no brand, brand
                // 5] removes row 0, while [no brand] alone only redraws it.
                var remove = false
                for (item in PostFilterDataObject.getPostFilterParams().bmgInfos) {
                    remove = item.brand.id != 0
                    if (remove) break
                }
                if (remove) {
                    PostFilterDataObject.getPostFilterParams().bmgInfos
                        .remove(data)
                    adapterData.notifyItemRemoved(position)
                } else {
                    adapterData.notifyItemChanged(position)
                }
            } else {
                adapterData.notifyItemChanged(position)
            }
        }

        /**
         * po is the action-button index: 0 opens PostFilterFragment on the shared params, 1 adds a
         * new brand row and opens brand selection, and 2 opens the city list. Each path reports
         * its result through getPostDataSelectedListener.
         */
        private fun onFilterActionSelected(
            adapterData: BMGAdapter,
            miniFilterBtn: ArrayList<*>,
            actionsAdapterData: PostsFilterActionsAdapter,
            po: Int,
            d: Any?,
        ) {
            when (po) {
                0 -> {
                    val postFilterFragment: PostFilterFragment = PostFilterFragment()
                    val args = Bundle()
                    args.putSerializable("carType", "AUTOMOBILE")
                    args.putInt("type", 0)
                    postFilterFragment.setArguments(args)
                    postFilterFragment.postFilterParams = PostFilterDataObject.postFilterParams
                    // The fragment edits the shared postFilterParams itself; onFinish forwards its
                    // result with index 0, and the back stack entry "Filter" lets back close it.
                    postFilterFragment.onFinish = MyCallback { getPostDataSelectedListener?.onListClick(po, it) }
                    postFilterFragment.show(
                        context.getSupportFragmentManager().beginTransaction().addToBackStack("Filter"),
                        "filter_fragment"
                    )
                }
                1 -> {
                    val info = BMGInfo()
                    // The new BMGInfo is appended to bmgInfos before the picker opens; the
                    // picker's callback then redraws the position it returns and reports the data.
                    PostFilterDataObject.getPostFilterParams().bmgInfos.add(info)
                    BMGAdapter.selectBrand(info, context, null) { position, data ->
                        adapterData.notifyItemChanged(position)
                        getPostDataSelectedListener?.onListClick(position, data)

                    }

                }
                2 -> {
                    val args: Bundle = Bundle()
                    args.putString("command", "getCities")
                    args.putBoolean("onlyRegion", false)
                    args.putBoolean("onlyCities", false)
                    val crudListFragment: CrudListFragment = CrudListFragment()
                    crudListFragment.setArguments(args)
                    crudListFragment.show(context.getSupportFragmentManager().beginTransaction(), "regionList")
                    // selectedItems is put into args after the fragment has been shown with them,
                    // carrying the current city id when one is chosen.
                    if (PostFilterDataObject.getPostFilterParams().city.id > 0) args.putSerializable("selectedItems", arrayListOf(PostFilterDataObject.getPostFilterParams().city.id))
                    crudListFragment.setOnItemPostCardListener { data, position ->
                        val data: Lists = data as Lists
                        // A picked city updates the row's text, postFilterParams.city and the
                        // third action button, then reports with index 3, the same index the clear
                        // path uses.
                        itemView.findViewById<TextView>(R.id.textViewMiniFilterRegionTitle).text = data.title
                        PostFilterDataObject.getPostFilterParams().city
                            .id = data.identifier
                        PostFilterDataObject.getPostFilterParams().city
                            .title = data.title
                        (miniFilterBtn[2] as PostsFilterActionBtn?)!!.title = data.title
                        actionsAdapterData.notifyDataSetChanged()
                        getPostDataSelectedListener?.onListClick(3, data)
                    }


                }
            }
        }

        /**
         * The bind onBindViewHolder uses. Rebuilds the brand rows, the three action buttons and
         * the history strip, then starts a history request, so each bind also costs one network
         * call.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int) {
            val linearManager1 = LinearLayoutManagerWithSmoothScroller(context, LinearLayoutManager.VERTICAL, false)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewBMGList).layoutManager = linearManager1
            itemView.findViewById<TextView>(R.id.btnCreatePost).setOnClickListener { addPostClickListener?.onListClick(position, __list) }

            // With more than one row, every row without a brand is queued for removal. With one
            // row, bmg starts false and that single empty row is kept. For example, [brand 5,
            // none, none] ends as [brand 5].
            var bmg = PostFilterDataObject.postFilterParams.bmgInfos.size > 1
            val list = ArrayList<BMGInfo>()
            // Only the last BMG row stays expanded; surplus rows without a brand are removed
            PostFilterDataObject.postFilterParams.bmgInfos.mapIndexed { index, bmgInfo ->
                if (index < PostFilterDataObject.postFilterParams.bmgInfos.size - 1 && PostFilterDataObject.postFilterParams.bmgInfos.size > 1) {
                    bmgInfo.forceOpen = false
                } else if (index == PostFilterDataObject.postFilterParams.bmgInfos.size - 1) {
                    bmgInfo.forceOpen = true
                }

                if (bmgInfo.brand.id == 0) bmg = if (!bmg) true else {
                    list.add(bmgInfo)
                }
            }
            // Removal waits until mapIndexed has finished, because removing from bmgInfos while
            // iterating it would throw ConcurrentModificationException.
            list.map {
                PostFilterDataObject.postFilterParams.bmgInfos.remove(it)
            }

            // onBmgInfoCleared removes items from postFilterParams.bmgInfos and notifies this
            // adapter by position, so the adapter's positions have to match that list's indexes.
            val bmgAdapter = BMGAdapter(context, PostFilterDataObject.postFilterParams.bmgInfos)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewBMGList).adapter = bmgAdapter
            bmgAdapter.setOnClickListener { index, data -> }
            // Opening a row forces it open and redraws only that row; the others keep whatever
            // forceOpen the trim above gave them.
            bmgAdapter.setOnOpenListener { index, data ->
                (data as BMGInfo).forceOpen = true
                bmgAdapter.notifyItemChanged(index)
            }
            // BMGAdapter hands over the chosen brand, model or generation (Lists), already set on its row: search
            bmgAdapter.setOnGetDataSelectedListener { index, data -> getPostDataSelectedListener?.onListClick(index, data) }
            bmgAdapter.setOnGetDataClearSelectedListener { index, data -> onBmgInfoCleared(bmgAdapter, index, data) }

            val linearManager = LinearLayoutManagerWithSmoothScroller(context, RecyclerView.HORIZONTAL, false)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewActionsList).layoutManager = linearManager
            // The order of the three buttons is fixed. Index 0 is parameters, with countParams as
            // its badge, index 1 is brand and model, and index 2 is city; onFilterActionSelected
            // and the clear listener both switch on these indexes.
            val actions = ArrayList<PostsFilterActionBtn>()
            actions.add(PostsFilterActionBtn(AvtoVseApplication.cx.resources.getString(R.string.a_parametry), countParams(), context.getDrawable(R.drawable.ic_sort)))
            actions.add(PostsFilterActionBtn(AvtoVseApplication.cx.resources.getString(R.string.a_marka_modeli), 0, null))
            // A chosen city shows its title and sets hasValue; otherwise the button shows the
            // all-regions label.
            if (PostFilterDataObject.postFilterParams.city.id > 0) {
                val date = PostsFilterActionBtn(PostFilterDataObject.postFilterParams.city.title, 0, context.getDrawable(R.drawable.ic_location_near))
                date.hasValue = true
                actions.add(date)
            } else {
                actions.add(PostsFilterActionBtn(AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony), 0, context.getDrawable(R.drawable.ic_location_near)))
            }
            val postsActionAdapterData = PostsFilterActionsAdapter(context, actions, PostFilterDataObject.postFilterParams)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewActionsList).adapter = postsActionAdapterData
            // The tapped index chooses the action in onFilterActionSelected; actions and the
            // adapter are passed so a city pick can retitle button 2.
            postsActionAdapterData.setOnGetDataSelectedListener { i, any -> onFilterActionSelected(bmgAdapter, actions, postsActionAdapterData, i, any) }
            // a chosen value's clear button: the parameters are reset, the city (third button) goes back to all cities
            postsActionAdapterData.setOnGetDataClearedListener { i, any ->
                if ((any as PostsFilterActionBtn).title == context.getString(R.string.a_parametry)) {
                    PostFilterDataObject.postFilterParams.resetExtendedFilter()
                    getPostDataSelectedListener?.onListClick(i, any)
                } else if (i == 2) {
                    getPostDataClearSelectedListener?.onListClick(3, any)
                }
            }

            val linearManagerHistory = LinearLayoutManagerWithSmoothScroller(context, RecyclerView.HORIZONTAL, false)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewHistoryList).layoutManager = linearManagerHistory
            historyAdapterData = PostsSearchHistoryAdapter(context, historyList, PostFilterDataObject.postFilterParams)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewHistoryList).adapter = historyAdapterData
            // the last item is "show all" (as in the history form above)
            historyAdapterData.setOnGetDataSelectedListener { i, any -> (if (i == historyList.size) clickShowAllHistoryClickListener else clickHistoryClickListener)?.onListClick(i, any) }
            // loadHistoryData empties historyList first, so binding this row again does not
            // duplicate entries.
            loadHistoryData()

            // With a count, e.g. 15, the button reads the show prefix plus getFormattedText(15,
            // three word forms). With 0 it shows the plain search label.
            if (__list.postCount != 0)
                itemView.findViewById<TextView>(R.id.buttonPostFragmentSearch).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_pokazati_)}${getFormattedText(__list.postCount, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_predlozhenie), AvtoVseApplication.cx.resources.getString(R.string.a_predlozheniya), AvtoVseApplication.cx.resources.getString(R.string.a_predlozheniy)))}"
            else itemView.findViewById<TextView>(R.id.buttonPostFragmentSearch).text = AvtoVseApplication.cx.resources.getString(R.string.search)
            itemView.findViewById<TextView>(R.id.textViewSearchTotalCount).visibility = View.GONE
            // The sort label is derived from the stored sort value on each bind; a change of sort
            // shows up after the next bind.
            itemView.findViewById<TextView>(R.id.textViewSortBtn).text = PostsFragment.sortTitle(PostFilterDataObject.postFilterParams.sort)

            itemView.findViewById<TextView>(R.id.textViewSortBtn).setOnClickListener { buttonSortClickList?.onListClick(position, PostFilterDataObject.postFilterParams) }
            itemView.findViewById<TextView>(R.id.buttonPostFragmentSearch).setOnClickListener { buttonSearchClickList?.onListClick(position, PostFilterDataObject.postFilterParams) }
            itemView.findViewById<TextView>(R.id.textViewPostFragmentShowAllFilter).setOnClickListener { clickAllFilterListener?.onListClick(position, PostFilterDataObject.postFilterParams) }
        }
    }

    /**
     * Four post-type checkboxes and four counters, all kept in step with
     * postFilterParams.postTypes, which they change. A reload is requested through
     * getPostDataListener.
     */
    inner class ViewHolderMiniFilterCheckers(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int) {
            // Counters are shown only for AUTOMOBILE. This line only hides the card and never
            // shows it again, so a recycled view keeps it hidden.
            if (PostFilterDataObject.getPostFilterParams().carType != "AUTOMOBILE") {
                itemView.findViewById<CardView>(R.id.cardViewPostFragmentCounter).visibility = View.GONE
            }
            // Фильтры чекеры
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).setOnCheckedChangeListener { compoundButton, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).isChecked = isChecked
                // Reports only when postTypes really changed. So when updateCheckers sets a box to
                // the state postTypes already has, the listener's call finds nothing to do and no
                // second reload is requested.
                if (triggerPostTypes(isChecked, AvtoVseApplication.AUCTION)) {
                    getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                }
            }
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).setOnCheckedChangeListener { compoundButton, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).isChecked = isChecked
                if (triggerPostTypes(isChecked, AvtoVseApplication.PRODAM)) {
                    getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                }
            }
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).setOnCheckedChangeListener { compoundButton, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).isChecked = isChecked
                if (triggerPostTypes(isChecked, AvtoVseApplication.OBMEN)) {
                    getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                }
            }
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).setOnCheckedChangeListener { compoundButton, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).isChecked = isChecked
                if (triggerPostTypes(isChecked, AvtoVseApplication.NEW_CAR)) {
                    getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                }
            }

            // Нажатие на счетчики обьявлений аукцио, авто с пробегом и т.п.
            itemView.findViewById<TextView>(R.id.textViewPostFragmentAuctionCount1).setOnClickListener {
                // A counter tap narrows postTypes to that single type, reports, then syncs the
                // boxes. The boxes switched off by updateCheckers call triggerPostTypes, find
                // their type already gone and stay silent.
                PostFilterDataObject.getPostFilterParams().postTypes.clear()
                PostFilterDataObject.getPostFilterParams().postTypes.add(AvtoVseApplication.AUCTION)
                getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                updateCheckers()
            }
            itemView.findViewById<TextView>(R.id.textViewPostFragmentProdamCount1).setOnClickListener {
                PostFilterDataObject.getPostFilterParams().postTypes.clear()
                PostFilterDataObject.getPostFilterParams().postTypes.add(AvtoVseApplication.PRODAM)
                getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                updateCheckers()
            }
            itemView.findViewById<TextView>(R.id.textViewPostFragmentAvtoSalonCount1).setOnClickListener {
                PostFilterDataObject.getPostFilterParams().postTypes.clear()
                PostFilterDataObject.getPostFilterParams().postTypes.add(AvtoVseApplication.NEW_CAR)
                getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                updateCheckers()
            }
            itemView.findViewById<TextView>(R.id.textViewPostFragmentObmenCount1).setOnClickListener {
                PostFilterDataObject.getPostFilterParams().postTypes.clear()
                PostFilterDataObject.getPostFilterParams().postTypes.add(AvtoVseApplication.OBMEN)
                getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                updateCheckers()
            }

            // Runs after the listeners are attached, so the initial sync goes through
            // triggerPostTypes, but each box already matches postTypes and nothing is reported.
            updateCheckers()

            // счетчики
            val textViewPostFragmentAuctionCount = postsCountsHashMap!!["0"]!!
            val textViewPostFragmentProdamCount = postsCountsHashMap!!["3"]!!
            val textViewPostFragmentObmenCount = postsCountsHashMap!!["2"]!!
            val textViewPostFragmentAvtoSalonCount = postsCountsHashMap!!["4"]!!
            if (textViewPostFragmentAuctionCount > 0) itemView.findViewById<TextView>(R.id.textViewPostFragmentAuctionCount1).text = textPostsCountFormat(
                textViewPostFragmentAuctionCount) else itemView.findViewById<TextView>(R.id.textViewPostFragmentAuctionCount1).text = ""
            if (textViewPostFragmentProdamCount > 0) itemView.findViewById<TextView>(R.id.textViewPostFragmentProdamCount1).text = textPostsCountFormat(
                textViewPostFragmentProdamCount) else itemView.findViewById<TextView>(R.id.textViewPostFragmentProdamCount1).text = ""
            if (textViewPostFragmentObmenCount > 0) itemView.findViewById<TextView>(R.id.textViewPostFragmentObmenCount1).text = textPostsCountFormat(
                textViewPostFragmentObmenCount) else itemView.findViewById<TextView>(R.id.textViewPostFragmentObmenCount1).text = ""
            if (textViewPostFragmentAvtoSalonCount > 0) itemView.findViewById<TextView>(R.id.textViewPostFragmentAvtoSalonCount1).text = textPostsCountFormat(
                textViewPostFragmentAvtoSalonCount) else itemView.findViewById<TextView>(R.id.textViewPostFragmentAvtoSalonCount1).text = ""
        }

        /**
         * Adds the type on check and removes it on uncheck, returning whether postTypes changed.
         * For example, checking a type already listed returns false and skips updateCheckers.
         */
        fun triggerPostTypes(isChecked: Boolean, post_type: Int): Boolean {
            var triggered = false
            if (isChecked) {
                if (!PostFilterDataObject.getPostFilterParams().postTypes.contains(post_type)) {
                    PostFilterDataObject.getPostFilterParams().postTypes.add(post_type)
                    triggered = true
                }
            } else {
                if (PostFilterDataObject.getPostFilterParams().postTypes.contains(post_type)) {
                    PostFilterDataObject.getPostFilterParams().postTypes.remove(post_type)
                    triggered = true
                }
            }
            if (triggered) updateCheckers()
            return triggered
        }

        /**
         * Setting isChecked fires the checkbox listeners from bindData; triggerPostTypes keeps
         * those calls from reporting when the state already matches.
         */
        fun updateCheckers() {
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).isChecked = PostFilterDataObject.getPostFilterParams().postTypes.contains(AvtoVseApplication.AUCTION)
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).isChecked = PostFilterDataObject.getPostFilterParams().postTypes.contains(AvtoVseApplication.NEW_CAR)
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).isChecked = PostFilterDataObject.getPostFilterParams().postTypes.contains(AvtoVseApplication.OBMEN)
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).isChecked = PostFilterDataObject.getPostFilterParams().postTypes.contains(AvtoVseApplication.PRODAM)
        }

        // Форма слова выбирается по последней цифре числа
        fun textPostsCountFormat(digit: Int): String {
            // Only the last decimal digit is read: 21 takes a__obiyavlenie, 32 takes
            // a__obiyavleniya, and 5 or 13 keep a__obiyavleniy. The count itself is written in
            // front without grouping.
            var text = digit.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__obiyavleniy)
            val num = digit.toString().substring(digit.toString().length - 1).toInt()
            when (num) {
                1 -> {
                    text = digit.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__obiyavlenie)
                    return text
                }
                2 -> {
                    text = digit.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__obiyavleniya)
                    return text
                }
            }
            return text
        }

    }

    /**
     * Two buttons that pass the row position and its Post2 to the add-post and add-buy-post
     * listeners; both fields are read at click time.
     */
    inner class ViewHolderPostListActionRow(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int) {
            itemView.findViewById<LinearLayout>(R.id.btnAddPost).setOnClickListener {
                addPostClickListener?.onListClick(position, __list)
            }
            itemView.findViewById<LinearLayout>(R.id.btnCreateBuyPost).setOnClickListener {
                addBuyPostClickListener?.onListClick(position, __list)
            }
        }
    }

    /**
     * Two binds: bindData(Notification) shows a plain title card with its own listener, while
     * onBindViewHolder uses bindData(Post2, Int), which shows the notification's banner image and
     * routes by type.
     */
    inner class ViewHolderBanner(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(listItem: Notification) {

            itemView.findViewById<ImageView>(R.id.imageViewBannerData).setImageResource(R.drawable.ic_ad)

            itemView.findViewById<TextView>(R.id.textViewBannerData).text = listItem.title

            // listener is read at click time, so setOnItemClickListener may come after the bind.
            itemView.findViewById<LinearLayout>(R.id.layoutBannerData).setOnClickListener { view -> listener?.onListClick(adapterPosition, listItem) }
        }

        private var listener: UniversalClickListener? = null

        fun setOnItemClickListener(_listener: UniversalClickListener) {
            listener = _listener
        }

        @SuppressLint("SetTextI18n")
        fun bindData(item: Post2, position: Int) {
            // Banner rows must carry a notification; a null one throws at !!.
            val notification = item.notification!!
            // Without an image, no load starts, so a recycled view keeps the previous banner's
            // picture.
            if (notification.banner.image != null) {
                Glide
                        .with(context).load(notification.banner.image!!.big)
                        .into(itemView.findViewById<ImageView>(R.id.imageViewFeedBanner2));
            }
            run {
                // The ratio string is ratioY:ratioX, e.g. ratioY 16 and ratioX 9 give "16:9",
                // which ConstraintLayout reads as width to height.
                val set = ConstraintSet()
                set.clone(itemView.findViewById<ConstraintLayout>(R.id.layoutFeedBanner2))
                set.setDimensionRatio(R.id.imageViewFeedBanner2, notification.banner.ratioY.toString() + ":" + notification.banner.ratioX)
                set.applyTo(itemView.findViewById(R.id.layoutFeedBanner2))
            }
            // The notification type picks the screen to start. Each start is wrapped in try/catch,
            // so a failed start is swallowed, and other types do nothing. The web view starts only
            // when actionUrl is not null.
            itemView.findViewById<ImageView>(R.id.imageViewFeedBanner2).setOnClickListener { v ->
                if (notification.type == N_TYPE_WEBVIEW) {
                    try {
                        if (notification.actionUrl != null) {
                            val intent = Intent(context, WebViewActivity::class.java)
                            intent.putExtra("type", "url")
                            intent.putExtra("url", notification.actionUrl)
                            context.startActivity(intent)
                        }
                    } catch (e: Exception) {
                    }
                } else if (notification.type == N_TYPE_VIEW_POST) {
                    try {
                        val intent = Intent(context, PostViewActivity::class.java)
                        intent.putExtra("notification", true)
                        intent.putExtra("code", notification.post.code)
                        context.startActivity(intent);
                    } catch (e: Exception) {
                    }
                } else if (notification.type == N_TYPE_VIEW_PENALTY) {
                    try {
                        val intent = Intent(context, CheckPenaltyActivity::class.java)
                        intent.putExtra("from", "notification")
                        intent.putExtra("fragment", "garage")
                        intent.putExtra("grnz", notification.grnz)
                        intent.putExtra("tp", notification.tp)
                        context.startActivity(intent);
                    } catch (e: Exception) {
                    }
                } else if (notification.type == N_TYPE_CREATE_PERFORMER_REQUEST) {
                    try {
                        val intent = Intent(context, CreatePerformActivity::class.java)
                        intent.putExtra("typeService", "strahovka")
                        intent.putExtra("serviceType", "services")
                        intent.putExtra("type", notification.requestType)
                        intent.putExtra("categoryId", notification.categoryId)
                        intent.putExtra("title", context.getString(R.string.add_service))
                        context.startActivity(intent)
                    } catch (e: Exception) {
                    }
                } else if (notification.type == N_TYPE_SERVICE_COMPANY) {
                    try {
                        val intent = Intent(context, AvtoClubActivity::class.java)
                        intent.putExtra("object", notification.clubCompany)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }


    /**
     * Binds an exchange post: the photo strip with contact tiles, background colour, tags for the
     * cars offered in exchange, the car's details, view count and the favourite, more and row
     * taps.
     */
    inner class ViewHolderObmen(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(item: Post2, position: Int) {
            val post = item.post!!

            showStatus(itemView, item, position)

            // The photo strip is built only when there are images. Photos are kind 0, and contact
            // tiles are added after them only when the creator is not the stored user.
            if (post.images != null && post.images!!.isNotEmpty()) {
                val icons = ArrayList<ImageItem>()
                for (image in post.images!!) {
                    icons.add(ImageItem(0, image))
                }
                val sharedPrefs = PreferenceHelper.defaultPrefs(context)
                val userId = sharedPrefs.getInt("userid", 0)

                if (post.creator.identifier != userId) {
                    if (post.allowCalls) {
                        icons.add(ImageItem(1, null))
                    }
                    if (post.allowWhatsapp) {
                        icons.add(ImageItem(2, null))
                    }
                    if (!post.allowWhatsapp && !post.allowCalls) {
                        icons.add(ImageItem(3, null))
                    }
                }

                if (post.colorScheme != null) {
                    val drawable: Drawable?;
                    drawable = when (post.colorScheme!!.identifier) {
                        1 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1);
                        2 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2);
                        3 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3);
                        4 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4);
                        else -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0);
                    }
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).setBackground(drawable);
                } else {
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).setBackground(ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0));
                }

                // canLike true shows the outline heart and false the filled one; the favourite
                // click flips the flag and repeats this choice.
                if (post.canLike) {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenFavorite).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_border_black))
                } else {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenFavorite).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_active_24dp))
                }

                val svg = PostListPhotoAdapter(context, icons)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalObmenPhotos).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalObmenPhotos).adapter = svg

                svg.setOnCallItemClickListener { view, obj ->
                    // Open the dialer with the author's phone
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, post.code, StatsHelper.ViewEvent.CALL);

                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed; the call is counted with StatsHelper first.
                    val phone = post.creator.phone
                    val intent = Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone)))
                    context.startActivity(intent)
                }

               svg.setOnMessageItemClickListener { view, obj ->
                    // Open a WhatsApp chat with the author
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, post.code, StatsHelper.ViewEvent.WHATSAPP);

                    // Opens the messaging link with ACTION_VIEW, so the system picks the app or a
                    // browser; the event is counted with StatsHelper first.
                    val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(post.creator.phone)));
                    context.startActivity(intent)
                }

                // A photo tap reports the row position and post.type, not the index of the tapped
                // photo.
                svg.setOnItemClickListener { view, obj ->
                    if (clickListener != null)
                        clickListener!!.onListClick(position, post.type)
                }
            }

            // Each car gives at most one tag. It is the generation's displayTitle when the
            // generation has a non-blank title, a non-zero id and yearFrom above 1970. Otherwise
            // it is brand plus model when the model id is set, or else the brand title.
            if (!post.cars.isEmpty()) {
                val modelsTitles = ArrayList<String>();
                for (car in post.cars) {
                    if (car.generation.title == null || car.generation.title!!.isBlank()
                            || car.generation.identifier == 0 || car.generation.yearFrom <= 1970) {
                        if (car.model.identifier != 0) {
                            modelsTitles.add(car.model.brand.title + " " + car.model.title);
                        } else {
                            if (car.brand.identifier != 0) {
                                modelsTitles.add(car.brand.title);
                            }
                        }
                    } else {
                        modelsTitles.add(car.generation.displayTitle);
                    }
                }
                itemView.findViewById<TagGroup>(R.id.tag_group_obmen).setTags(modelsTitles);
            }

            // Identifiers 1 to 4 pick their coloured background; any other value or a null scheme
            // picks the 0 background, so a recycled row never keeps the previous post's colour.
            if (post.colorScheme != null) {
                val drawable: Drawable?;
                drawable = when (post.colorScheme!!.identifier) {
                    1 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1);
                    2 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2);
                    3 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3);
                    4 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4);
                    else -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0);
                }
                itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).setBackground(drawable);
            } else {
                itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).setBackground(ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0));
            }

            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenPrice).setText(post.priceStr)

            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarCity).setText(post.car.city.title)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarModelBrandTitle).setText(post.car.brand.title + " " + post.car.model.title)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarMileage).setText(post.car.mileage.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__km))
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarVolume).setText(post.car.volume.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__l))
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarTransmission).setText("" + post.car.transmissionType.title)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarPrivod).setText("" + post.car.wheelType.title);
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarKuzov).setText("" + post.car.carBody.title);
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarYear).setText(post.car.year.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__g))

            // getFormattedText gets the view count and three word forms and supplies the text
            // shown under the card.
            itemView.findViewById<TextView>(R.id.textViewRowObmenPostViewCount)
                    .setText(getFormattedText(post.views, arrayListOf<String>(
                            AvtoVseApplication.cx.resources.getString(R.string.a_prosmotr),
							AvtoVseApplication.cx.resources.getString(R.string.a_prosmotra),
							AvtoVseApplication.cx.resources.getString(R.string.a_prosmotrov)
                    )));

            // The listener is called first, then canLike and the icon flip locally without waiting
            // for any answer from the listener.
            itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenFavorite).setOnClickListener(View.OnClickListener { v ->
                if (clickFavouriteListener != null) {
                    clickFavouriteListener!!.onListClick(position, post)
                }
                post.canLike = !post.canLike;
                if (post.canLike) {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenFavorite).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_border_black))
                } else {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenFavorite).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_active_24dp))
                }
            });

            itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenMore).setOnClickListener(View.OnClickListener { v ->
                if (clickMoreClickListener != null) {
                    clickMoreClickListener!!.onListClick(position, post)
                }
            });

            // A tap on the whole card reports the row position and post.type to clickListener.
            itemView.setOnClickListener(View.OnClickListener { v ->
                if (clickListener != null) {
                    clickListener!!.onListClick(position, post.type)
                }
            })
        }
    }

    /**
     * Fills row_vertical_prodam_item for a new-car post. The type label and contact tiles are set
     * only when the post has images, and the title uses car.model.brand.
     */
    inner class ViewHolderNewCar(itemView: View): RecyclerView.ViewHolder(itemView){
        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int){
            val item = __list.post!!
            showStatus(itemView, __list, position)
            if(null != item.images && !item.images.isEmpty()) {
                val images: ArrayList<ImageItem> = ArrayList()
                for (image in item.images) images.add(ImageItem(0, image))
                //THIS IS NEW CAR
                itemView.findViewById<TextView>(R.id.textViewRowPostListProdamNewCarPostType).text = AvtoVseApplication.cx.resources.getString(R.string.new_car)
                val myDetailsID =
                    PreferenceHelper.defaultPrefs(context)
                        .getInt("userid", 0)
                // Other users' posts get a call item (1), a WhatsApp item (2), or a no-contact item (3)
                if (item.creator.identifier != myDetailsID) {
                    if (item.allowCalls) images.add(
                        ImageItem(
                            1,
                            null
                        )
                    )
                    if (item.allowWhatsapp) images.add(
                        ImageItem(
                            2,
                            null
                        )
                    )
                    if (!item.allowCalls && !item.allowWhatsapp) images.add(
                        ImageItem(
                            3,
                            null
                        )
                    )
                }

                if(item.canLike){
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                }else{
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                }

                val adapter =
                    PostListPhotoAdapter(
                        context,
                        images
                    )
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalProdamPhotos).layoutManager =
                    LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalProdamPhotos).adapter = adapter
                // Same contact flow as the other post rows: count the event, then open the dialer
                // or the messaging link for the creator's phone.
                adapter.setOnCallItemClickListener { _, i ->
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, item.code, StatsHelper.ViewEvent.CALL)
                    val dialIntent = Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + CommonUtils.formatPhoneForDial(item.creator.phone))
                    )
                    context.startActivity(dialIntent)
                }
                adapter.setOnMessageItemClickListener { i, b ->
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, item.code, StatsHelper.ViewEvent.WHATSAPP)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(item.creator.phone)))
                    context.startActivity(intent)
                }
                adapter.setOnItemClickListener { _, _ ->
                    clickListener?.onListClick(position, item.type)
                }
            }
            
            // Identifier 0 has its own branch here, but it picks the same 0 background as the else
            // branch and the null case.
            if(item.colorScheme!=null) {
                when (item.colorScheme?.identifier) {
                    0 -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                    1 -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)
                    2 -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)
                    3 -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)
                    4 -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)
                    else -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                }
            }else{
                itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                    ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
            }

            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamPirce).text = item.priceStr
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarCity).text = item.car.city.title
            // The title uses car.model.brand here, while the prodam AUTOMOBILE branch uses
            // car.brand.
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarModelBrandTitle).text = item.car.model.brand.title+ " "+ item.car.model.title
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarMileage).text =  item.car.mileage.toString()+ AvtoVseApplication.cx.resources.getString(R.string.a__km)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarVolume).text =  item.car.volume.toString()+ AvtoVseApplication.cx.resources.getString(R.string.a__l)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarTransmission).text =  ""+item.car.transmissionType.title
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarPrivod).text =  ""+item.car.wheelType.title
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarKuzov).text =  ""+item.car.carBody.title
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarYear).text =  item.car.year.toString()+ AvtoVseApplication.cx.resources.getString(R.string.a__g)

            itemView.findViewById<TextView>(R.id.textViewRowProdamPostViewCount).text = getFormattedText(item.views, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_prosmotr), AvtoVseApplication.cx.resources.getString(R.string.a_prosmotra), AvtoVseApplication.cx.resources.getString(R.string.a_prosmotrov)))

            // Same favourite flow as the other rows: listener first, then the local canLike flip
            // and icon swap.
            itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setOnClickListener {
                clickFavouriteListener?.onListClick(position, item)
                item.canLike = !item.canLike
                if(item.canLike){
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                }else{
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                }
            }
            itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamMore).setOnClickListener {

            }
            itemView.setOnClickListener {
                clickListener?.onListClick(position, item.type)
            }
        }
    }


    // ViewHolderProdam binds a product post to its row: the favourite, more, call,
    // whatsapp and item clicks, photos, colour scheme, exchange cars and the car details.
    inner class ViewHolderProdam(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(postItem: Post2, position: Int) {
            // Product rows need a post; a null one throws at !!.
            val post = postItem.post!!
            showStatus(itemView, postItem, position)
            // The type label, contact tiles, favourite, colour, more button and all photo
            // listeners are set up only when the post has images.
            if (post.images != null && !post.images.isEmpty()) {
                val photos: MutableList<ImageItem> = ArrayList()
                for (image in post.images) {
                    photos.add(ImageItem(0, image))
                }
                itemView.findViewById<TextView>(R.id.textViewRowPostListProdamNewCarPostType).text = AvtoVseApplication.cx.resources.getString(R.string.onboarding_prodam)
                val currentUserID = PreferenceHelper.defaultPrefs(context).getInt("userid", 0)
                if (post.creator.identifier != currentUserID) {
                    if (post.allowCalls) {
                        photos.add(ImageItem(1, null))
                    }
                    if (post.allowWhatsapp) {
                        photos.add(ImageItem(2, null))
                    }
                    if (!post.allowWhatsapp && !post.allowCalls) {
                        photos.add(ImageItem(3, null))
                    }
                }

                if (post.canLike) {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                } else {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                }

                val adapter = PostListPhotoAdapter(context, photos)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalProdamPhotos).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalProdamPhotos).adapter = adapter
                itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setOnClickListener { v: View? ->
                    if (clickFavouriteListener != null) clickFavouriteListener!!.onListClick(position, post)
                    post.canLike = !post.canLike
                    if (post.canLike) {
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                    } else {
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                    }
                }
                if (post.colorScheme != null) {
                    var drawable: Drawable?
                    drawable = when (post.colorScheme!!.identifier) {
                        1 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)
                        2 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)
                        3 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)
                        4 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)
                        else -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                    }
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = drawable
                } else {
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                }
                itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamMore).setOnClickListener { v: View? ->
                    if (clickMoreClickListener != null) clickMoreClickListener!!.onListClick(position, post)
                }
                adapter.setOnCallItemClickListener(object : UniversalClickListener {
                    override fun onListClick(position: Int, `object`: Any?) {
                        StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, post.code, StatsHelper.ViewEvent.CALL)
                        val phone = post.creator.phone
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone)))
                        context.startActivity(intent)
                    }
                })
                adapter.setOnMessageItemClickListener(object : UniversalClickListener {
                    override fun onListClick(position: Int, `object`: Any?) {
                        StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, post.code, StatsHelper.ViewEvent.WHATSAPP)
                        val text = AvtoVseApplication.cx.resources.getString(R.string.write_post_whatsapp)
                        // URLEncoder encodes the prefilled text as form data, so spaces become '+'
                        // in the link's text parameter.
                        val intent = Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(post.creator.phone) + "&text=" + URLEncoder.encode(text, "utf-8")))
                        context.startActivity(intent)
                    }
                })
                // Reports the row's position, not the clicked photo's index
                adapter.setOnItemClickListener(object : UniversalClickListener {
                    override fun onListClick(photoIndex: Int, `object`: Any?) {
                        if (clickListener != null) clickListener!!.onListClick(position, post.type)
                    }
                })
            }

            // The exchange block is shown only when the post lists cars to exchange, and hidden
            // otherwise so recycled rows do not keep it.
            val cars = post.cars
            if (!cars.isEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.linearLayoutObmenBlock).visibility = View.VISIBLE
                val tags: MutableList<String> = ArrayList()
                for (i in cars) {
                    // Tag choice per car: a dated, titled generation (yearFrom above 1970) first,
                    // then brand plus model, then brand alone; cars with none of these add no tag.
                    if (!i.generation.title.isNullOrBlank() && i.generation.identifier != 0 && i.generation.yearFrom > 1970) {
                        tags.add(i.generation.displayTitle)
                    } else if (i.model.identifier != 0) {
                        tags.add(i.model.brand.title + " " + i.model.title)
                    } else if (i.brand.identifier != 0) {
                        tags.add(i.brand.title)
                    }
                }
                itemView.findViewById<TagGroup>(R.id.tag_group_prodam_obmen).setTags(tags)
            } else {
                itemView.findViewById<LinearLayout>(R.id.linearLayoutObmenBlock).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamPirce).text = post.priceStr
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarCity).text = post.car.city.title
            // AUTOMOBILE fills transmission, drive and body. MOTORBIKE and COMMERCIAL reuse those
            // three fields for subtype, state and colour. Any other carType leaves the title and
            // those fields as they were.
            when (post.carType) {
                "AUTOMOBILE" -> {
                    // The generation text is written only when the generation is dated and titled;
                    // otherwise the field keeps its previous text.
                    if (!post.car.generation.title.isNullOrBlank() && post.car.generation.identifier != 0 && post.car.generation.yearFrom > 1970) {
                        itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarGeneration).text = AvtoVseApplication.cx.resources.getString(R.string.a_pokolenie_) + post.car.generation.title
                    }
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarModelBrandTitle).text = post.car.brand.title + " " + post.car.model.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarTransmission).text = "" + post.car.transmissionType.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarPrivod).text = "" + post.car.wheelType.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarKuzov).text = "" + post.car.carBody.title
                }
                "MOTORBIKE", "COMMERCIAL" -> {
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarModelBrandTitle).text = post.car.model.brand.title + " " + post.car.model.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarTransmission).text = "" + post.car.subCarType.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarPrivod).text = "" + post.car.carState.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarKuzov).text = "" + post.car.color.title
                }
            }
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarMileage).text = post.car.mileage.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__km)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarVolume).text = post.car.volume.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__l)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarYear).text = post.car.year.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__g)
            // Unlike the other rows, the view count here is the raw number, without
            // getFormattedText's word forms.
            itemView.findViewById<TextView>(R.id.textViewRowProdamPostViewCount).text = post.views.toString()
            itemView.setOnClickListener { v: View? ->
                if (clickListener != null) clickListener!!.onListClick(position, post.type)
            }
        }
    }

    /**
     * Binds a wanted-car post: a photo strip with contact tiles, tags for the wanted cars, the
     * price after the a_do_ prefix, and a one-line summary of the first wanted car.
     */
    inner class ViewHolderBuy(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(data: Post2, position: Int) {
                val item = data.post!!;

        showStatus(this.itemView, data, position)

                if (item.images != null && !item.images!!.isEmpty()) {

                    var photos = ArrayList<ImageItem>()

                    for(image in item.images!!){

                        photos.add(ImageItem(0, image))
                    }

                        // contact buttons are shown only on other users' posts
                        val temp = PreferenceHelper.defaultPrefs(context).getInt("userid", 0);
                        // Contact tiles are added only when the creator is not the stored user:
                        // call if allowed, messaging if allowed, or one no-contact tile when
                        // neither is allowed.
                        if(item.creator.identifier!=temp)
                        {
                            if(item.allowCalls==true)
                            {
                                photos.add(ImageItem(1, null))
                            }
                            if(item.allowWhatsapp==true)
                            {
                                photos.add(ImageItem(2, null))
                            }
                            if(item.allowWhatsapp==false&&item.allowCalls==false){
                                photos.add(ImageItem(3, null))
                            }
                        }

                    val adapter = PostListPhotoAdapter(context, photos)
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalBuyPhotos).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalBuyPhotos).adapter = adapter
                    adapter.setOnCallItemClickListener { position, anyObject ->
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Post, item.code,
                            StatsHelper.ViewEvent.CALL);
                        var phone = item.creator.phone
                        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone)))
                            context.startActivity(callIntent)
                    }
                    if(item.colorScheme!=null){
                        var drawableRes:Drawable? = null;

                        when(item.colorScheme!!.identifier){
                            1->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)}
                            2->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)}
                            3->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)}
                            4->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)}
                            else->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)}
                        }
                        itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = drawableRes
                    }
                    else{

                        itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                    }
                    adapter.setOnMessageItemClickListener { position, anyObject ->
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Post, item.code,
                            StatsHelper.ViewEvent.WHATSAPP)
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(item.creator.phone)))
                            context.startActivity(browserIntent)
                    }

                    // A photo tap reports the row position captured by bindData, not
                    // photoPosition, along with item.type.
                    adapter.setOnItemClickListener { photoPosition, anyObject ->
                        clickListener?.onListClick(position, item.type);
                    }
                }

                // Each wanted car gives brand plus model when the model id is set, else the brand
                // title; cars with neither add no tag.
                if (!item.cars.isEmpty()) {
                var brands = ArrayList<String>()
                for(car in item.cars){
                    if (car.model.identifier!=0){
                        brands.add(car.model.brand.title + " " + car.model.title)

                    }
                    else{
                        if (car.brand.identifier!=0){
                            brands.add(car.brand.title)
                        }


                    }
                }
                itemView.findViewById<TagGroup>(R.id.tag_group_buy).tags = brands
                }

                if (item.colorScheme!=null){
                    var drawableRes:Drawable? = null;

                    when(item.colorScheme!!.identifier){
                        1->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)}
                        2->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)}
                        3->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)}
                        4->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)}
                        else->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)}
                    }
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = drawableRes
                }
            else{
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                }
                itemView.findViewById<TextView>(R.id.textViewRowVerticalBuyPrice).text = AvtoVseApplication.cx.resources.getString(R.string.a_do_)+item.priceStr ;
                // Summary from the first car, e.g. "2015" + year_short + " / 90000 " + km_short +
                // " / " + fuel + " /  " + transmission + " / " + colour; other cars appear only as
                // tags.
                if (item.cars != null&& !item.cars.isEmpty()) {
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalBuyCarCity).text = item.cars[0].city.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalBuyCarInfo).text =
                        item.cars[0].year.toString() + AvtoVseApplication.cx.resources.getString(R.string.year_short) + " / " +
                                item.cars[0].mileage.toString() + " " + AvtoVseApplication.cx.resources.getString(R.string.km_short) + " / " +
                                item.cars[0].gasolineType.title + " /  " +
                                item.cars[0].transmissionType.title + " / " +
                                item.cars[0].color.title
                }

            // set item view click listener
            itemView.setOnClickListener { v ->

                clickListener?.onListClick(position, item.type);
            }
        }
    }

    /**
     * Binds an auction post only when data.post is set. It shows photos, a contact tile, colour,
     * start price, a countdown to endDate, the offer count and the highest offer with
     * symbolCurrency.
     */
    inner class ViewHolderAuction(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(data: Post2, position: Int) {

            val item = data.post


            if (item != null) {
                showStatus(this.itemView, data, position)
                if (item.images != null && !item.images!!.isEmpty()) {
                    var photos = ArrayList<ImageItem>()

                    // Auction photos use kind 4 instead of 0, and contact is one kind 5 tile
                    // carrying both allow flags, or a kind 3 tile when neither is allowed.
                    for (image in item.images!!){
                        photos.add(ImageItem(4, image))
                    }

                    // contact buttons are shown only on other users' posts
                    val temp = PreferenceHelper.defaultPrefs(context).getInt("userid", 0);
                    if(item.creator.identifier!=temp)
                    {


                        if(item.allowCalls==false&& item.allowWhatsapp==false){

                                photos.add(ImageItem(3, null))

                        }
                        else{
                            photos.add(ImageItem(5, null,item.allowWhatsapp, item.allowCalls))
                        }
                    }
                    if (item.canLike){
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalAuctionFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                    }
                    else{
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalAuctionFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                    }

                    val adapter = PostListPhotoAdapter(context, photos)
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewRowAuctionPhotos).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewRowAuctionPhotos).adapter = adapter
                    adapter.setOnCallItemClickListener { position, anyObject ->
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Post,
                            item.code,
                            StatsHelper.ViewEvent.CALL)
                        var phone = item.creator.phone
                        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ CommonUtils.formatPhoneForDial(phone)))
                            context.startActivity(callIntent)
                    }
                    adapter.setOnMessageItemClickListener { position, anyObject ->
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Post,
                            item.code, StatsHelper.ViewEvent.WHATSAPP)
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(item.creator.phone)));
                            context.startActivity(browserIntent)
                    }

                    adapter.setOnItemClickListener { photoPosition, anyObject ->
                        clickListener?.onListClick(position, item.type);
                    }
                }

                if (item.colorScheme!=null){
                    var drawableRes:Drawable? = null;

                    when(item.colorScheme!!.identifier){
                        1->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)}
                        2->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)}
                        3->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)}
                        4->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)}
                        else->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)}
                    }
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = drawableRes
                }
                else{
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                }
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionStartPirce).text = AvtoVseApplication.cx.resources.getString(R.string.a_ot_)+item.priceStr

                itemView.findViewById<TextView>(R.id.textViewRowAuctionCarCity).text = item.car.city.title
                if (item.car.generation.title!=null&& false==item.car.generation.title.isBlank()&&
                    item.car.generation.identifier!=0&&item.car.generation.yearFrom>1970
                ){
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarGeneration).text = AvtoVseApplication.cx.resources.getString(R.string.a_pokolenie_) + item.car.generation.title
                }
                itemView.findViewById<TextView>(R.id.textViewRowAuctionCarModelBrandTitle).text = item.car.brand.title + " " + item.car.model.title

                // Config.printDifferenceDate drives the countdown from item.endDate; it builds a
                // new Config for each bind.
                Config.newInstance(itemView.context).printDifferenceDate(item.endDate, itemView.findViewById<CountdownView>(R.id.countDownTimerRowAuctionItem));
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionResponseCount).text = item.responsesCount.toString()
                // NumberFormat follows the default locale, so 1500000 becomes "1,500,000 ₸" under
                // an English locale and uses other separators elsewhere.
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionMaxPirce).text =  NumberFormat.getInstance().format(item.maxResponse) +" " +  symbolCurrency;
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarMileage).text = item.car.mileage.toString()+ AvtoVseApplication.cx.resources.getString(R.string.a__km)
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarVolume).text = item.car.volume.toString()+AvtoVseApplication.cx.resources.getString(R.string.a__l)
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarTransmission).text = ""+ item.car.transmissionType.title
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarPrivod).text = ""+ item.car.wheelType.title
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarKuzov).text = ""+ item.car.carBody.title
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarYear).text = item.car.year.toString()+ AvtoVseApplication.cx.resources.getString(R.string.a__g)
                // Tapping the offer-price text reports the row position and the Post to
                // clickAuctionOfferListener.
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionOfferPrice).setOnClickListener { v -> clickAuctionOfferListener?.onListClick(position, item) };

                itemView.findViewById<ImageView>(R.id.imageViewRowVerticalAuctionFavorite).setOnClickListener {
                    v ->
                    clickFavouriteListener?.onListClick(position, item);
                    item.canLike= !item.canLike;
                    if (item.canLike){
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalAuctionFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                    }
                    else{
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalAuctionFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                    }
                }
                // set item view click listener
                itemView.setOnClickListener { v ->
                    clickListener?.onListClick(position, item.type);
                }
            }
        }
    }

    /**
     * ad_view is looked up once, when the holder is built. The layout must contain R.id.ad_view,
     * since a null result assigned to this non-null property throws at construction.
     */
    inner class AdViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var ad_view: UnifiedNativeAdView

        init {
            ad_view = itemView.findViewById(R.id.ad_view)
        }

            @SuppressLint("SetTextI18n")
        internal fun bindData(data: Post2) {
        }
    }



    /**
     * View Holders
     * ****************************************************************************
     *
     * Following are the type of the view holders which we will create
     * in the onCreateViewHolder method depending on the View type.
     */
    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Copies item into a new list and shows it in a horizontal PostBannerAdapter, handing on
         * the adapter's clickListener; a new adapter is set on every bind.
         */
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        @SuppressLint("SetTextI18n")
        fun bindData(item: List<Any>, position: Int) {
            val rv: RecyclerView = itemView.findViewById(R.id.recyclerViewProduct)

            val llm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rv.layoutManager = llm

            val products = ArrayList<Any?>()

            for (i in 0 until item.size) {
                products.add(item[i])
            }


            val listsBannerAdapter = PostBannerAdapter( companyNearby = products, clickListener = clickListener)

            rv.adapter = listsBannerAdapter
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Spinner control for loading rows: code 1 shows the progress bar, any other code hides
         * it.
         */
        fun bind(listItem: Post2) {

            when (listItem.getProgress()) {
                1 -> itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility = View.VISIBLE
                2 -> itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility = View.GONE
                else -> {
                    itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility = View.GONE
                }
            }
        }
        /**
         * The fallback card. It expects item.post and uses post.type to pick an auction timer and
         * sold price, an exchange block, and for buy posts the first wanted car instead of
         * post.car.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(item: Post2, position: Int) {

            val post: Post = item.post!!

            // false hides the whole status area; true makes only the text visible, leaving the
            // area's own visibility as the layout or an earlier bind set it.
            if (!status){
                itemView.findViewById<RelativeLayout>(R.id.statusF).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.statusTextF).visibility = View.VISIBLE
            }


            when (post.status) {
                0    -> {
                    itemView.findViewById<ImageView>(R.id.imageStatusF).setImageResource(R.drawable.ic_checked)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        itemView.findViewById<RelativeLayout>(R.id.statusF).setBackgroundColor(context.resources.getColor(R.color.greenBG, null))
                    }
                    itemView.findViewById<TextView>(R.id.statusTextF).text = ApiList.STATUS_0
                }
                1    -> {
                    itemView.findViewById<ImageView>(R.id.imageStatusF).setImageResource(R.drawable.ic_attention)
                    itemView.findViewById<RelativeLayout>(R.id.statusF).setBackgroundResource(R.drawable.status_finish)
                    itemView.findViewById<TextView>(R.id.statusTextF).text = ApiList.STATUS_1
                }
                2    -> {
                    itemView.findViewById<ImageView>(R.id.imageStatusF).setImageResource(R.drawable.ic_wait)
                    itemView.findViewById<RelativeLayout>(R.id.statusF).setBackgroundResource(R.drawable.status_yellow)
                    itemView.findViewById<TextView>(R.id.statusTextF).text = ApiList.STATUS_2
                }
                3    -> {
                    itemView.findViewById<ImageView>(R.id.imageStatusF).setImageResource(R.drawable.ic_attention)
                    itemView.findViewById<RelativeLayout>(R.id.statusF).setBackgroundResource(R.drawable.status_light_red)
                    itemView.findViewById<TextView>(R.id.statusTextF).text = ApiList.STATUS_3
                    itemView.findViewById<CountdownView>(R.id.countDownTimerPostList).visibility = View.GONE
                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.imageStatusF).setImageResource(R.drawable.ic_attention)
                    itemView.findViewById<RelativeLayout>(R.id.statusF).setBackgroundResource(R.drawable.status_light_red)
                    itemView.findViewById<TextView>(R.id.statusTextF).text = ApiList.STATUS_4
                }
            }

            if(post.colorScheme != null){
                val bg = when(post.colorScheme.identifier){
                    1 -> {
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)
                    }
                    2 -> {
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)
                    }
                    3 -> {
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)
                    }
                    4 -> {
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)
                    }
                    else -> {
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                    }
                }

                itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = bg
            }else{
                itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
            }
            // A post without images passes null to Glide, which clears the view, so a recycled
            // card does not keep the previous photo.
            Glide.with(itemView.context)
                    .load(post.images?.firstOrNull()?.big)
                    .into(itemView.findViewById<RoundedImageView>(R.id.imageViewPostListMainPhoto))

            if (post.type == AvtoVseApplication.AUCTION) {
                itemView.findViewById<LinearLayout>(R.id.layoutTimerVerticalPostList).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewPostListPrice).text = AvtoVseApplication.cx.resources.getString(R.string.a_ot_) + post.priceStr

                // A sold auction shows the highest offer, or the asking price when there were
                // none. For example, maxResponse 0 and price 2000000 show the price. The countdown
                // is started at 0.
                if (post.isSold) {
                    itemView.findViewById<RelativeLayout>(R.id.textViewSoldLayoutList).visibility = View.VISIBLE

                    if (post.maxResponse != 0) {
                        itemView.findViewById<TextView>(R.id.textViewSoldPriceList).text = NumberFormat.getInstance().format(post.maxResponse) + " " + getSymbolCurrency()
                    } else {
                        itemView.findViewById<TextView>(R.id.textViewSoldPriceList).text = NumberFormat.getInstance().format(post.price) + " " + getSymbolCurrency()
                    }

                    itemView.findViewById<CountdownView>(R.id.countDownTimerPostList).start(0)

                } else {
                    itemView.findViewById<RelativeLayout>(R.id.textViewSoldLayoutList).visibility = View.GONE
                    Config.newInstance(itemView.context).printDifferenceDate(post.endDate, itemView.findViewById<CountdownView>(R.id.countDownTimerPostList))
                }

            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutTimerVerticalPostList).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.textViewPostListPrice).text = post.priceStr

                itemView.findViewById<RelativeLayout>(R.id.textViewSoldLayoutList).visibility = View.GONE
            }

            // Exchange posts need at least one car, because cars[0] is read after the tag block
            // whatever the list holds. An empty body title shows no_value instead.
            if (post.type == AvtoVseApplication.OBMEN) {

                itemView.findViewById<LinearLayout>(R.id.layoutExchangeInfo).visibility = View.VISIBLE
                if (post.cars.isNotEmpty()) {
                    val list = ArrayList<String>()
                    for (car in post.cars) {

                        if (car.model.identifier != 0) {
                            list.add(car.model.brand.title + " " + car.model.title)
                        } else {

                            if (car.brand.identifier != 0) {
                                list.add(car.brand.title)
                            }
                        }

                    }
                    itemView.findViewById<TagGroup>(R.id.tag_group).setTags(list)
                }

                if (post.cars[0].carBody.title == "") {
                    itemView.findViewById<TextView>(R.id.textViewExchangeKuzov).text = itemView.context.getString(R.string.no_value)
                } else {
                    itemView.findViewById<TextView>(R.id.textViewExchangeKuzov).text = post.cars[0].carBody.title
                }

                itemView.findViewById<TextView>(R.id.textViewExchangeYear).text = AvtoVseApplication.cx.resources.getString(R.string.a_ot_) + post.cars[0].year
                itemView.findViewById<TextView>(R.id.textViewExchangeProbeg).text = AvtoVseApplication.cx.resources.getString(R.string.a_do_) + post.cars[0].mileage
            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutExchangeInfo).visibility = View.GONE
            }

            // Non-buy posts describe post.car. Buy posts describe cars[0] and add "..." to the
            // name when there are more cars, so a buy post must list at least one car.
            if (post.type != AvtoVseApplication.BUY) {
                itemView.findViewById<TextView>(R.id.textViewPostListCarName).text = post.car.model.brand.title + "\n" + post.car.model.title
                itemView.findViewById<TextView>(R.id.textViewPostListCity).text = post.car.city.title
                itemView.findViewById<TextView>(R.id.textViewPostListYear).text = post.car.year.toString()
                itemView.findViewById<TextView>(R.id.textViewPostListProbeg).text = NumberFormat.getInstance().format(post.car.mileage).toString()
                itemView.findViewById<TextView>(R.id.textViewPostListColor).text = post.car.color.title
                itemView.findViewById<TextView>(R.id.textViewPostListDetails).text = post.car.paramStr
            } else {
                if (post.cars.size > 1) {
                    itemView.findViewById<TextView>(R.id.textViewPostListCarName).text = post.cars[0].model.brand.title + "\n" + post.cars[0].model.title + "..."
                } else {
                    itemView.findViewById<TextView>(R.id.textViewPostListCarName).text = post.cars[0].model.brand.title + "\n" + post.cars[0].model.title
                }

                itemView.findViewById<TextView>(R.id.textViewPostListCity).text = post.cars[0].city.title
                itemView.findViewById<TextView>(R.id.textViewPostListYear).text = post.cars[0].year.toString()
                itemView.findViewById<TextView>(R.id.textViewPostListProbeg).text = NumberFormat.getInstance().format(post.cars[0].mileage).toString()
                itemView.findViewById<TextView>(R.id.textViewPostListColor).text = post.cars[0].color.title
                itemView.findViewById<TextView>(R.id.textViewPostListDetails).text = post.cars[0].paramStr
            }

            // 1 takes a__predlozhenie and anything above takes a__predlozheniya, e.g. 3 shows "3"
            // followed by that text. 0 hides the counter.
            if (post.responsesCount > 1) {
                itemView.findViewById<TextView>(R.id.textViewPostListResponseCount).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewPostListResponseCount).text = post.responsesCount.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__predlozheniya)
            } else if (post.responsesCount == 1) {
                itemView.findViewById<TextView>(R.id.textViewPostListResponseCount).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewPostListResponseCount).text = post.responsesCount.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__predlozhenie)
            } else {
                itemView.findViewById<TextView>(R.id.textViewPostListResponseCount).visibility = View.GONE
            }

            // Looks up the banner by this row's position in listsBanner; a null list or an index
            // out of range makes the tap do nothing.
            itemView.findViewById<ImageView>(R.id.imageViewPostListBanner).setOnClickListener {
                listsBanner?.getOrNull(position)?.let { mBannerClickListener?.onListClick(position, it) }
            }

            itemView.setOnClickListener {
                clickListener?.onListClick(position, post.type)
            }
        }
    }

    /**
     * Draws a region chip: a blue background when selected, the title, and the count only when
     * positive. A zero count hides the count view and this bind never shows it again.
     */
    private class ViewHolder2 internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(listItem: RegionBtn) {

            if (listItem.selected) {
                itemView.findViewById<LinearLayout>(R.id.layoutRegionBtn).setBackgroundResource(R.drawable.bg_btn_blue)
            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutRegionBtn).setBackgroundResource(R.drawable.bg_btn_blue_2)
            }

            itemView.findViewById<TextView>(R.id.textViewRegionBtnTitle).text = listItem.title

            if (listItem.count > 0) {
                itemView.findViewById<TextView>(R.id.textViewRegionBtnCount).text = listItem.count.toString()
            } else {
                itemView.findViewById<TextView>(R.id.textViewRegionBtnCount).visibility = View.GONE
            }
        }

        /**
         * Returns RecyclerView's current adapterPosition, which is NO_POSITION (-1) while the
         * holder is not bound to a row.
         */
        fun getMyPosition(): Int {
            return adapterPosition
        }
    }
}

package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import java.util.ArrayList
import java.util.HashMap
import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.interfaces.PostOnItemClickListener
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Notification
import smf.kupiavto.model.Post
import smf.kupiavto.model.Post2

class PostListAdapter(private val context: FragmentActivity, var lists: ArrayList<Post2>, var status: Boolean, var listsBanner: ArrayList<Notification>?, var postsCountsHashMap: HashMap<String, Int>?,var symbolCurrency1: String,var titleCurrency1: String) :
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    inner class ViewHolderPostListEmpty(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The empty-list row has no data to bind
        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int) {
        }
    }

    inner class ViewHolderPostListCounters(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The counters row has no data to bind
        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int) {
        }
    }

    val prefs: SharedPreferences = PreferenceHelper.defaultPrefs(context)
    var showStatus = false
    var symbolCurrency: String=symbolCurrency1
    var titleCurrency: String=titleCurrency1;

    var clickAllFilterListener: UniversalClickListener?=null
    var buttonSearchClickList: UniversalClickListener?=null
    var buttonSortClickList: UniversalClickListener?=null
    var clickHistoryClickListener: UniversalClickListener?=null
    var clickShowAllHistoryClickListener: UniversalClickListener?=null
    var getPostDataListener: UniversalClickListener?=null
    var getPostDataSelectedListener: UniversalClickListener?=null
    var getPostDataClearSelectedListener: UniversalClickListener?=null
    var addPostClickListener: UniversalClickListener? = null
    var addBuyPostClickListener: UniversalClickListener? = null
    var mBannerClickListener: UniversalClickListener? = null
    var bannerCount: Int = 0


    var clickListener: PostOnItemClickListener? = null
    var clickFavouriteListener: UniversalClickListener? = null
    var editPostClickListener: UniversalClickListener? = null
    var deletePostClickListener: UniversalClickListener? = null
    var endPostClickListener: UniversalClickListener? = null
    var renewPostClickListener: UniversalClickListener? = null
    var clickMoreClickListener: UniversalClickListener? = null
    var clickAuctionOfferListener: UniversalClickListener? = null

    private fun onEditClicked(adapter: PostListAdapter, i: Int, post: Post, view: View) {
        adapter.editPostClickListener?.onListClick(i, post)
    }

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

    private fun onDeleteConfirmed(adapter: PostListAdapter, i: Int, post: Post, dialogQuestion: MaterialDialog, which: DialogAction) {
        adapter.deletePostClickListener?.onListClick(i, post)
        dialogQuestion.dismiss()
    }

    private fun onDeleteCancelled(dialogNo: MaterialDialog, which: DialogAction) {
        dialogNo.dismiss()
    }

    private fun onEndClicked(adapter: PostListAdapter, i: Int, post: Post, view: View) {
        adapter.endPostClickListener?.onListClick(i, post)
    }

    private fun onRenewClicked(adapter: PostListAdapter, i: Int, post: Post, view: View) {
        adapter.renewPostClickListener?.onListClick(i, post)
    }


    override fun getItemCount(): Int {
        return lists.size
    }


    override fun getItemViewType(position: Int): Int {
        return lists[position].type
    }


    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {


        when (getItemViewType(position)) {
            0 -> {
                (holder as ViewHolderAuction).bindData(lists[position], position)
            }
            1 -> {
                (holder as ViewHolderBuy).bindData(lists[position], position)
            }
            2 -> {
                (holder as ViewHolderObmen).bindData(lists[position], position)
            }
            4 -> {
                (holder as ViewHolderNewCar).bindData(lists[position], position)
            }
            3 -> {
                (holder as ViewHolderProdam).bindData(lists[position], position)
            }
            100 -> {
                (holder as ViewHolderBanner).bindData(lists[position], position)
            }
            555 -> {
                (holder as ViewHolderPostListEmpty).bindData(lists[position], position)
            }
            666 -> {
                (holder as ViewHolderPostListCounters).bindData(lists[position], position)
            }
            777 -> {
                (holder as ViewHolderMiniFilterCheckers).bindData(lists[position], position)
            }
            888 -> {
                (holder as ViewHolderMiniFilter).bindData(lists[position], position)
            }
            999 -> {
                (holder as ViewHolderPostListActionRow).bindData(lists[position], position)
            }
            else -> {
                if (lists[position].type != 100)
                    (holder as ViewHolder).bindData(lists[position], position)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val holder: androidx.recyclerview.widget.RecyclerView.ViewHolder

        when (viewType) {
            0 -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_auction_item, parent, false)
                holder = ViewHolderAuction(view)
            }
            1 -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_buy_item, parent, false)
                holder = ViewHolderBuy(view)
            }
            2 -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_obmen_item, parent, false)
                holder = ViewHolderObmen(view)
            }
            4 -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_prodam_item, parent, false)
                holder = ViewHolderNewCar(view)
            }
            3 -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_prodam_item, parent, false)
                holder = ViewHolderProdam(view)
            }
            100 -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_banner, parent, false)
                holder = ViewHolderBanner(view)
            }
            555 -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_empty_list, parent, false)
                holder = ViewHolderPostListEmpty(view)
            }
            666 -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_default_counter, parent, false)
                holder = ViewHolderPostListCounters(view)
            }
            777 -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_mini_filter_checkers, parent, false)
                holder = ViewHolderMiniFilterCheckers(view)
            }
            888 -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_mini_filter, parent, false)
                holder = ViewHolderMiniFilter(view)
            }
            999 -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_post_list_action_btn_row, parent, false)
                holder = ViewHolderPostListActionRow(view)
            }
            else -> {
                var view: View = LayoutInflater.from(context).inflate(R.layout.row_vertical_post, parent, false)
                holder = ViewHolder(view)
            }
        }
        return holder
    }
}

/*
 * Shows the people who liked a post or comment, one row each: avatar, nickname, optional name and
 * a subscribe toggle, with a load-more button on the last row. The host passes each new list to
 * updateList, which diffs it by like id against the current list. The host sets
 * hasMoreSubscriptions to refresh the last row. Taps are forwarded to the Listener together with
 * the like and its bound position, and the adapter changes no subscription state itself.
 */
package smf.kupiavto.mvp.sn.views.viewLikers

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.sn_subscription_item.view.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.FeedPostLike
import smf.kupiavto.mvp.sn.models.ProfileData

/**
 * currentProfile is compared by code with each liker, so viewers never get a subscribe button on
 * their own row.
 */
class LikersAdapter(val listener : Listener, val currentProfile : ProfileData) : RecyclerView.Adapter<LikersAdapter.ViewHolder>() {
    var COMMENT_ITEM_TYPE = 0
        private set
    private var list: ArrayList<FeedPostLike> = ArrayList()
    /**
     * The setter rebinds only the last row, because that is the only row whose load-more button
     * depends on this flag.
     */
    var hasMoreSubscriptions = false
        set(value) {
            field = value
            notifyItemChanged(list.size-1)
        }
    val LOAD_MORE_ITEM_TYPE = 1

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int): Int { return COMMENT_ITEM_TYPE }

    /**
     * The size is read before clear so the removal notice covers every row that was shown.
     */
    fun resetItems(){
        val old = list.size
        list.clear()
        notifyItemRangeRemoved(0, old)
    }

    /**
     * SimpleCallback matches rows by like id, so a like present in both lists keeps its row. The
     * list is swapped before dispatch so RecyclerView sees the new count while applying updates,
     * and the passed list is stored itself, not copied.
     */
    fun updateList(newList : ArrayList<FeedPostLike>){
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(
            SimpleCallback(
                list,
                newList,
                id = { it.id }
            )
        )
        list = newList;
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Required because Context.getColorStateList(int) exists only from API 23.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(getItemViewType(position) == COMMENT_ITEM_TYPE){
            var item = list[position]
            holder.view.apply {
                loadUserPhoto(photo, item.liker.avatar.small)
                nickname.text = item.liker.nickname

                if(item.liker.name.isNotEmpty()) {
                    name.visibility = View.VISIBLE;
                    name.text = item.liker.name
                } else name.visibility = View.GONE

                photo.setOnClickListener { listener.openProfile(item.liker.nickname) }
                nickname.setOnClickListener { listener.openProfile(item.liker.nickname) }

                if(item.liker.code == currentProfile.code)
                    subscribeBtn.visibility = View.GONE
                else{
                    subscribeBtn.visibility = View.VISIBLE
                    // Text, colors, background and click action are all set in both branches
                    // because recycled views keep the previous row's settings. canSubscribe gives
                    // the blue style with subscribe, otherwise the gray style with unsubscribe.
                    if(item.canSubscribe){
                        subscribeBtn.text = AvtoVseApplication.cx.resources.getString(R.string.a_podpisatisya);
                        subscribeBtn.setTextColor (this.context.getColorStateList(R.color.white));
                        subscribeBtn.background = ContextCompat.getDrawable(this.context, R.drawable.bg_btn_blue_material)

                        subscribeBtn.setOnClickListener {listener.subscribe(item.liker, item, position) }
                    }
                    else {
                        subscribeBtn.text = AvtoVseApplication.cx.resources.getString(R.string.a_v_podpiskah);
                        subscribeBtn.background = ContextCompat.getDrawable(this.context, R.drawable.bg_btn_light_gray_blue_material)
                        subscribeBtn.setTextColor (this.context.getColorStateList(R.color.black_effective));

                        subscribeBtn.setOnClickListener {listener.unsubscribe(item.liker, item, position) }
                    }
                }
                // Load-more shows only on the last row and only while more pages exist, and every
                // other row hides it explicitly because views are recycled.
                if(position == list.size - 1){
                    if(hasMoreSubscriptions){
                        textViewLoadMoreBtn.visibility = View.VISIBLE
                        textViewLoadMoreBtn.setOnClickListener { listener.loadMore() }
                    } else textViewLoadMoreBtn.visibility = View.GONE
                } else textViewLoadMoreBtn.visibility = View.GONE
            }
        } else{
            holder.view.setOnClickListener {  }
        }
    }

    /**
     * Host-side actions: the adapter only reports taps, and any list or flag change must come back
     * through updateList or hasMoreSubscriptions.
     */
    interface Listener{
        fun loadMore()
        fun openProfile(nickname: String);
        fun subscribe(profile: ProfileData, like : FeedPostLike, position: Int);
        fun unsubscribe(profile: ProfileData, like : FeedPostLike, position: Int);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if(viewType == COMMENT_ITEM_TYPE){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sn_subscription_item, parent, false)
            return ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sn_comment_load_more_item, parent, false)
            return ViewHolder(view)
        }
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}

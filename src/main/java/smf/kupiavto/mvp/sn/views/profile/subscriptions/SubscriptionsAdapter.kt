/*
 * Backs a RecyclerView list of subscription rows, where each row is either a user profile or a
 * tag, and sends row clicks to a Listener supplied by the host. New pages enter through
 * updateList, which appends only unseen items and reports the inserted range. resetItems empties
 * the list. onBindViewHolder fills each recycled row from its SubscriptionData and wires its
 * buttons to the Listener together with the row's position. currentProfile is compared against
 * each profile row so the signed-in user never sees a subscribe button on their own entry.
 */
package smf.kupiavto.mvp.sn.views.profile.subscriptions

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.FeedPostTag
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SubscriptionData
import smf.kupiavto.mvp.sn.models.SubscriptionType

class SubscriptionsAdapter(
    val listener: Listener,
    val type: SubscriptionsActivity.TYPE,
    val currentProfile: ProfileData
) : RecyclerView.Adapter<SubscriptionsAdapter.ViewHolder>() {

    /**
     * getItemViewType returns this value for every position, and both onCreateViewHolder and
     * onBindViewHolder match on it; LOAD_MORE_ITEM_TYPE only selects the load-more layout in
     * onCreateViewHolder's else branch.
     */
    var COMMENT_ITEM_TYPE = 0
        private set
    val LOAD_MORE_ITEM_TYPE = 1

    /**
     * Change this list only through resetItems and updateList, so that every change is paired with
     * the matching RecyclerView notification.
     */
    var subscriptions: ArrayList<SubscriptionData> = arrayListOf()

    /**
     * After storing the flag, the setter asks the adapter to rebind the last row.
     */
    var hasMoreSubscriptions = false
        set(value) {
            field = value
            notifyItemChanged(subscriptions.size - 1)
        }

    override fun getItemCount(): Int {
        return this.subscriptions.size
    }

    /**
     * Every position gets the same view type, whatever the row's content.
     */
    override fun getItemViewType(position: Int): Int {
        return COMMENT_ITEM_TYPE
    }

    fun resetItems() {
        // The count must be read before clear(), because afterwards the size is zero and the
        // removal range would be empty.
        val count = subscriptions.size
        subscriptions.clear()
        notifyItemRangeRemoved(0, count)
    }

    fun updateList(newSubscriptions: List<SubscriptionData>) {
        val startPos = subscriptions.size

        var totalItems = 0
        for (subscription in newSubscriptions) {
            // Deduplication relies on SubscriptionData equality. A repeat inside the same batch is
            // also skipped, because its first copy was already added. For example, with 3 items
            // held and an incoming batch of 4 where one is already present, startPos is 3 and
            // totalItems is 3.
            if (!subscriptions.contains(subscription)) {
                totalItems++
                subscriptions.add(subscription)
            }
        }

        // The new items are all appended at the end, so one contiguous insert range covers them. A
        // batch of only duplicates notifies a zero-length range.
        notifyItemRangeInserted(startPos, totalItems)
    }

    /**
     * The profile branch calls Context.getColorStateList(Int), which needs API 23. The tag branch
     * uses ContextCompat.getColor instead.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            COMMENT_ITEM_TYPE -> {
                val subscription = subscriptions[position]
                val view = holder.view

                if (subscription.type == SubscriptionType.PROFILE) {
                    // In SUBCRIPTIONS mode the row shows the account being followed; in any other
                    // mode it shows the follower. The !! throws NullPointerException if that side
                    // of the SubscriptionData is null.
                    val profile =
                        if (type == SubscriptionsActivity.TYPE.SUBCRIPTIONS) subscription.subscribedTo!! else subscription.subscriber!!
                    // Visibility is set explicitly in both directions because a recycled holder
                    // may still carry a tag row's hidden photo or another profile's badge state.
                    view.findViewById<CircleImageView>(R.id.photo).visibility = View.VISIBLE
                    loadUserPhoto(
                        view.findViewById<CircleImageView>(R.id.photo),
                        profile.avatar.small
                    )
                    view.findViewById<TextView>(R.id.nickname).text = profile.nickname
                    if (profile.verified)
                        view.findViewById<ImageView>(R.id.isVerified).visibility = View.VISIBLE
                    else
                        view.findViewById<ImageView>(R.id.isVerified).visibility = View.GONE

                    if (profile.name.isNotEmpty()) {
                        view.findViewById<TextView>(R.id.name).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.name).text = profile.name
                    } else {
                        view.findViewById<TextView>(R.id.name).visibility = View.GONE
                    }

                    // The photo, nickname and name layout all open the same profile by nickname,
                    // so any part of the row is clickable.
                    view.findViewById<CircleImageView>(R.id.photo).setOnClickListener {
                        listener.openProfile(profile.nickname)
                    }
                    view.findViewById<TextView>(R.id.nickname).setOnClickListener {
                        listener.openProfile(profile.nickname)
                    }
                    view.findViewById<LinearLayout>(R.id.nameLayout).setOnClickListener {
                        listener.openProfile(profile.nickname)
                    }

                    // Comparing codes hides the button on the row for the signed-in user's own
                    // profile.
                    if (profile.code != currentProfile.code) {
                        view.findViewById<TextView>(R.id.subscribeBtn).visibility = View.VISIBLE

                        // canSubscribe decides both the button's look and whether a click calls
                        // subscribe or unsubscribe.
                        if (subscription.canSubscribe) {
                            view.findViewById<TextView>(R.id.subscribeBtn).text = AvtoVseApplication.cx.resources.getString(R.string.a_podpisatisya)
                            view.findViewById<TextView>(R.id.subscribeBtn).setTextColor(view.context.getColorStateList(R.color.white))
                            view.findViewById<TextView>(R.id.subscribeBtn).background = ContextCompat.getDrawable(view.context, R.drawable.bg_btn_blue_material)
                            view.findViewById<TextView>(R.id.subscribeBtn).setOnClickListener {
                                // The position is captured when the row is bound. If rows are
                                // inserted or removed before the click, the listener gets that
                                // earlier index.
                                listener.subscribe(profile, subscription, position)
                            }
                        } else {
                            view.findViewById<TextView>(R.id.subscribeBtn).text = AvtoVseApplication.cx.resources.getString(R.string.a_v_podpiskah)
                            view.findViewById<TextView>(R.id.subscribeBtn).background = ContextCompat.getDrawable(view.context, R.drawable.bg_btn_light_gray_blue_material)
                            view.findViewById<TextView>(R.id.subscribeBtn).setTextColor(view.context.getColorStateList(R.color.black_effective))
                            view.findViewById<TextView>(R.id.subscribeBtn).setOnClickListener {
                                listener.unsubscribe(profile, subscription, position)
                            }
                        }
                    } else {
                        view.findViewById<TextView>(R.id.subscribeBtn).visibility = View.GONE
                    }

                } else {
                    // Tag rows have no photo, name or verified badge, so those views are hidden
                    // and the tag title is shown in the nickname view. The button is always
                    // visible because no own-row check applies to tags.
                    val tag = subscription.tag
                    view.findViewById<CircleImageView>(R.id.photo).visibility = View.GONE
                    view.findViewById<TextView>(R.id.nickname).text = tag.title
                    view.findViewById<TextView>(R.id.name).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.isVerified).visibility = View.GONE
                    view.findViewById<TextView>(R.id.subscribeBtn).visibility = View.VISIBLE
                    if (subscription.canSubscribe) {
                        view.findViewById<TextView>(R.id.subscribeBtn).text = AvtoVseApplication.cx.resources.getString(R.string.a_podpisatisya)
                        view.findViewById<TextView>(R.id.subscribeBtn).background = ContextCompat.getDrawable(view.context, R.drawable.bg_btn_blue_material)
                        view.findViewById<TextView>(R.id.subscribeBtn).setTextColor(ContextCompat.getColor(view.context, R.color.white))
                        view.findViewById<TextView>(R.id.subscribeBtn).setOnClickListener {
                            listener.subscribe(tag, subscription, position)
                        }
                    } else {
                        view.findViewById<TextView>(R.id.subscribeBtn).text = AvtoVseApplication.cx.resources.getString(R.string.a_otpisatisya)
                        view.findViewById<TextView>(R.id.subscribeBtn).background = ContextCompat.getDrawable(view.context, R.drawable.bg_btn_light_gray_blue_material)
                        view.findViewById<TextView>(R.id.subscribeBtn).setTextColor(ContextCompat.getColor(view.context, R.color.black_effective))
                        view.findViewById<TextView>(R.id.subscribeBtn).setOnClickListener {
                            listener.unsubscribe(tag, subscription, position)
                        }
                    }
                }

            }
            else -> {
                holder.view.setOnClickListener { }
            }
        }
    }

    /**
     * Inflates with attachToRoot false so RecyclerView can attach the view itself. Any view type
     * other than COMMENT_ITEM_TYPE gets the load-more layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            COMMENT_ITEM_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.sn_subscription_item,
                    parent, false
                )
                ViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.sn_comment_load_more_item,
                    parent, false
                )
                ViewHolder(view)
            }
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Callbacks are overloaded on FeedPostTag versus ProfileData, so the bound branch picks the
     * overload by the argument's static type.
     */
    interface Listener {
        fun openProfile(nickname: String)

        fun subscribe(tag: FeedPostTag, subscription: SubscriptionData, position: Int)

        fun subscribe(profile: ProfileData, subscription: SubscriptionData, position: Int)

        fun unsubscribe(tag: FeedPostTag, subscription: SubscriptionData, position: Int)

        fun unsubscribe(profile: ProfileData, subscription: SubscriptionData, position: Int)

        fun loadMore()
    }
}

/*
 * Binds ProfileData into row_suggest_profile rows and reports clicks to Listener. updateItems
 * diffs the old and new lists with SimpleCallback over nickname before swapping them, then
 * dispatches only the changes. The subscribe button calls the listener method that matches the
 * current state, flips canSubscribe on the item and rebinds the row, so the label changes at once.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay.suggested

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_suggest_profile.view.*
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.ProfileData

/** Profiles suggested on the home feed: avatar, name, subscribers, a subscribe / unsubscribe button. */
class SuggestedProfilesPagerAdapter(private val listener: Listener) :
        RecyclerView.Adapter<SuggestedProfilesPagerAdapter.ViewHolder>() {

    /**
     * Replaced only through updateItems, which keeps the dispatched diff in step with the data.
     */
    var items: List<ProfileData> = emptyList()
        private set

    fun updateItems(newProfiles: List<ProfileData>) {
        // The diff runs against the old list first. items is swapped before dispatch, so the
        // adapter already sees the new list when the change callbacks arrive.
        val result = DiffUtil.calculateDiff(SimpleCallback(this.items, newProfiles) { it.nickname })
        items = newProfiles
        result.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.view.run {
            loadUserPhoto(profileAvatar, item.avatar.small)
            // An empty name falls back to the nickname.
            profileName.text = item.name.ifEmpty { item.nickname }
            profileSubscribersText.text = item.subscriber_count_str()
            // canSubscribe true shows the subscribe label, false the unsubscribe one.
            subscribeButton.setText(if (item.canSubscribe) R.string.a_podpisatisya else R.string.a_otpisatisya)
            subscribeButton.setOnClickListener {
                // The listener sees the state from before the flip, so a subscribe click reports
                // canSubscribe as true.
                if (item.canSubscribe) listener.profileSubscribeClicked(item, position)
                else listener.profileUnsubscribeClicked(item, position)
                // Changes the ProfileData object held in items, so anyone else holding that object
                // sees it too.
                item.canSubscribe = !item.canSubscribe
                notifyItemChanged(position)
            }
            // A tap anywhere on the row opens the profile.
            setOnClickListener { listener.profileViewClicked(item, position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_suggest_profile, parent, false))

    override fun getItemCount() = items.size

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface Listener {
        fun profileSubscribeClicked(profileData: ProfileData, itemId: Int)
        fun profileUnsubscribeClicked(profileData: ProfileData, itemId: Int)
        fun profileViewClicked(profileData: ProfileData, itemId: Int)
    }
}

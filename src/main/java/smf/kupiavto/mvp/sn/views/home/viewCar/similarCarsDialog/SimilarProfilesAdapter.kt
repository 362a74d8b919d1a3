/*
 * Displays ProfileData rows, each with a nickname and a small avatar, and opens a profile through
 * FeedListListenerImpl when a row is tapped. updateItems diffs the old and new lists by code and
 * dispatches only the changed positions. Each item is sized to a third of the parent's width once
 * the parent has been measured.
 */
package smf.kupiavto.mvp.sn.views.home.viewCar.similarCarsDialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.R
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.home.FeedListListenerImpl

class SimilarProfilesAdapter(
    private val listener: FeedListListenerImpl,
    private val type: Int = 0
) : RecyclerView.Adapter<SimilarProfilesAdapter.ViewHolder>() {

    private var profiles = emptyList<ProfileData>()
    var car: Car? = null

    fun updateItems(newPosts: List<ProfileData>) {
        // The diff is computed against the current list before it is replaced, with SimpleCallback
        // treating rows with equal code as the same item.
        val result = DiffUtil.calculateDiff(SimpleCallback(profiles, newPosts) { it.code })
        // This must happen before dispatch so that getItemCount reports the new size when
        // RecyclerView reacts to the notifications.
        profiles = newPosts
        result.dispatchUpdatesTo(this)
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return profiles.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val profile = profiles[position]
        holder.view.findViewById<TextView>(R.id.topMenuTitle).text = profile.nickname
        holder.view.findViewById<ImageView>(R.id.topMenuIcon).loadUserPhoto(profile.avatar.small)
        holder.view.findViewById<LinearLayout>(R.id.linearLayoutTopMenuItem).setOnClickListener {
            // Wraps the profile as the creator of an otherwise default FeedPost, and passes 0 as
            // the position whichever row was tapped.
            listener.openProfileClicked(FeedPost(creator = profile), 0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_top_menu_item, parent, false)
        // A parent of width 0, not yet laid out, keeps the layout's own width; for example, a
        // 900px parent gives 300px items, so three items span it.
        if (parent.width > 0) {
            val lp = view.layoutParams
            lp.width = parent.width / 3
            view.layoutParams = lp
        }
        return ViewHolder(view)
    }
}

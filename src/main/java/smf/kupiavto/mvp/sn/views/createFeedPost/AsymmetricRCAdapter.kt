package smf.kupiavto.mvp.sn.views.createFeedPost

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.mvp.sn.models.FeedPost

/** What the feed's media adapters (FeedAsymmetricRCAdapter, FeedMediaRCAdapter, TimelineMediaPagerAdapter) report back. */
abstract class AsymmetricRCAdapter {

    interface Listener {
        fun toggleVolume(position: Int, post: FeedPost)
        fun asymmItemClick(position: Int, post: FeedPost)
        fun editClick(position: Int, post: FeedPost)
        fun deleteClick(position: Int, post: FeedPost)
        fun doubleClick(position: Int, post: FeedPost)
    }
}

/** One media tile of FeedAsymmetricRCAdapter (feed_asymm_item). */
class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

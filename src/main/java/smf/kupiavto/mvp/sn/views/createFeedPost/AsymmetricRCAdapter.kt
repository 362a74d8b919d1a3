package smf.kupiavto.mvp.sn.views.createFeedPost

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

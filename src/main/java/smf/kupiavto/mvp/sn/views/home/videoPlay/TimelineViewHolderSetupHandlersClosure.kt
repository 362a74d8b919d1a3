/*
 * Like-button listener for a timeline post. It passes a like only while canLike is true and an
 * unlike only while it is false to holder.likeClicked, with the holder's current position, and
 * ignores other events.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import com.like.LikeButton
import com.like.OnLikeListener
import smf.kupiavto.mvp.sn.models.FeedPost

class TimelineViewHolderSetupHandlersClosure(
        private val post: FeedPost,
        private val holder: TimelineViewHolder) : OnLikeListener {

    override fun liked(likeButton: LikeButton) {
        if (post.canLike) {
            holder.likeClicked(post, holder.position)
        }
    }

    override fun unLiked(likeButton: LikeButton) {
        if (!post.canLike) {
            holder.likeClicked(post, holder.position)
        }
    }

}

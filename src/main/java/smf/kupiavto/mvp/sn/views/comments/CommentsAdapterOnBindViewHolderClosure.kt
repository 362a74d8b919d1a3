/*
 * Forwards a comment row's like-button changes to the adapter only when they match the comment's
 * state: a like while canLike is true, an unlike while it is false. Any other combination is
 * ignored, so a mismatched event never reaches likeClicked.
 */
package smf.kupiavto.mvp.sn.views.comments

import androidx.recyclerview.widget.RecyclerView
import com.like.LikeButton
import com.like.OnLikeListener
import smf.kupiavto.mvp.sn.models.FeedPostComment

class CommentsAdapterOnBindViewHolderClosure(private val comment: FeedPostComment, private val adapter: CommentsAdapter, private val position: Int, private val holder: RecyclerView.ViewHolder) : OnLikeListener
{
    override fun liked(likeButton: LikeButton) {
        if(comment.canLike) {
            adapter.likeClicked(comment, position, holder.itemView)
        }
    }

    override fun unLiked(likeButton: LikeButton) {
        if(!comment.canLike) {
            adapter.likeClicked(comment, position, holder.itemView)
        }
    }
}

/*
 * Connects a review's like button to ViewHolderReview.likeClicked, using the position captured at
 * bind time. Each event acts only when it matches canLike: liking needs canLike true and unliking
 * needs it false. An event that would not change the state is therefore dropped.
 */
package smf.kupiavto.mvp.base

import com.like.LikeButton
import com.like.OnLikeListener

import smf.kupiavto.model.Review

class CommonFilterAdapterViewHolderReviewBindDataClosure : OnLikeListener {
    private var holder: CommonFilterAdapter.ViewHolderReview? = null
    private var reviewItem: Review? = null
    private var position = 0

    constructor(reviewItem: Review, holder: CommonFilterAdapter.ViewHolderReview, position: Int) {
        this.reviewItem = reviewItem
        this.holder = holder
        this.position = position
    }

    override fun liked(likeButton: LikeButton) {
        if (reviewItem!!.canLike) {
            val view = holder!!.itemView
            holder!!.likeClicked(reviewItem!!, position, view)
        }
    }

    override fun unLiked(likeButton: LikeButton) {
        if (!reviewItem!!.canLike) {
            val view = holder!!.itemView
            holder!!.likeClicked(reviewItem!!, position, view)
        }
    }
}

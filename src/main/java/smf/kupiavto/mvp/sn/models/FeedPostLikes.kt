/*
 * Pairs a post's like count with whether the current user liked it.
 */
package smf.kupiavto.mvp.sn.models

data class FeedPostLikes(
        val likesCount: Int,
        val likedByUser: Boolean
)

/*
 * A Listener built for one bound comment. Most callbacks pass straight through to the outer
 * adapter's listener, while loading more is handled here. loadMoreClicked asks for the next reply
 * page of the captured comment and appends the new items to the adapter it is given.
 */
package smf.kupiavto.mvp.sn.views.comments

import android.view.View
import com.google.android.gms.tasks.Task
import smf.kupiavto.model.FeedPostCommentsDataModel
import smf.kupiavto.mvp.sn.models.FeedPostComment

class CommentsAdapterOnBindViewHolderMAdapterClosure(private val comment: FeedPostComment, private val adapter: CommentsAdapter, private val position: Int) : CommentsAdapter.Listener
{
    override fun commentClicked(position: Int, comment: FeedPostComment) {
        // A tap on a comment here starts a reply to it rather than being reported as a plain
        // commentClicked.
        this.adapter.listener.replyComment(comment, position)
    }

    override fun commentLongClicked(position: Int, comment: FeedPostComment, view: View) {
        this.adapter.listener.commentLongClicked(position, comment, view)
    }

    override fun deleteCommentClicked(postComment: FeedPostComment, pos: Int) {
        this.adapter.listener.deleteCommentClicked(postComment, position)
    }

    override fun linkClicked(link: String, position: Int) {
        this.adapter.listener.linkClicked(link, position)
    }

    override fun loadMoreClicked(adapter: CommentsAdapter) {
        // The page counter is advanced before the request is made. The first click therefore asks
        // for page + 1, and the counter stays advanced even if the request fails.
        comment.page = comment.page + 1
        this.adapter.listener.loadMoreRepliesClicked(comment, comment.page)
            .addOnSuccessListener {
                if(it.totalCount!=null && it.currentPage!=null)
                {
                    // Ten items per page are assumed: with totalCount 25 the limit is 25/10 + 1 =
                    // 3, so currentPage 2 keeps the button and currentPage 3 hides it. Here
                    // adapter is the parameter, not this.adapter.
                    adapter.hasMoreComents = it.currentPage!! < (it.totalCount!! / 10) + 1
                }
                it.comments?.let { comments->
                    val postionStart = adapter.comments.size
                    var postionCount =0
                    // Only items not already present (by equals) are appended, and the inserted
                    // range starts at the old size. For example, 4 existing items plus 2 new ones
                    // notify positions 4 and 5.
                    comments.forEach { comment->
                        if(!adapter.comments.contains(comment)) {
                            adapter.comments.add(comment)
                            postionCount++
                        }
                    }
                    if(postionCount > 0) {
                        adapter.notifyItemRangeInserted(postionStart, postionCount)
                    }
                }
            }



    }

    override fun loadMoreRepliesClicked(comment: FeedPostComment, page: Int): Task<FeedPostCommentsDataModel> {
        TODO("Not yet implemented")
    }

    override fun mentionClicked(nickname: String, position: Int) {
        this.adapter.listener.mentionClicked(nickname, position)
    }

    override fun replyComment(postComment: FeedPostComment, position: Int) {
        this.adapter.listener.replyComment(postComment, position)
    }

    override fun reportCommentClicked(postComment: FeedPostComment, position: Int) {
        this.adapter.listener.reportCommentClicked(postComment, position)
    }

    override fun showAllCommentsClicked() {
        this.adapter.listener.showAllCommentsClicked()
    }

    override fun toggleLike(postComment: FeedPostComment, position: Int) {
        this.adapter.listener.toggleLike(postComment, position)
    }

    override fun toggleTheBestAnswer(postComment: FeedPostComment, position: Int) {
    }

    override fun viewLikesClicked(postComment: FeedPostComment, position: Int) {
        this.adapter.listener.viewLikesClicked(postComment, position)
    }


}

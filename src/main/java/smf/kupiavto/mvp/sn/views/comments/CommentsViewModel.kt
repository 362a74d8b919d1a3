/*
 * Holds the state of one post's comment screen and sends each action to the application's feed
 * post repository, which returns Play services Tasks. init must run first, because postId is
 * lateinit and every request reads it. loadPost fetches the post, puts its text in the list as the
 * first entry, then loads the current page of comments, and loadNextPage adds later pages. A reply
 * target set in replyingComment is used and then cleared by createComment. Most calls pass
 * failures to the onFailureListener handed to BaseViewModel.
 */
package smf.kupiavto.mvp.sn.views.comments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.FeedPostCommentsDataModel
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.models.ProfileData

class CommentsViewModel(private val app: AvtoVseApplication, onFailureListener: OnFailureListener) : BaseViewModel(onFailureListener) {

    private lateinit var postId: String

    /**
     * Page number of the last comments page requested, starting at 1.
     */
    var currentPage = 1

    // list with comments
    var comments = MutableLiveData<ArrayList<FeedPostComment>>()

    /**
     * Set from each page result, and false after init until the first result arrives.
     */
    var hasMoreComments = MutableLiveData<Boolean>()

    var mentions = MutableLiveData<ArrayList<ProfileData>>()

    // when user starts to write reply
    var replyingComment: FeedPostComment? = null
    // position of the comment being replied to
    var replyingCommentPosition: Int = 0

    /**
     * Exposes the repository's authProfile LiveData directly, so observers see its updates.
     */
    val user: LiveData<ProfileData> = app.commonDataRepository.authProfile

    /**
     * Replaces the whole list with one entry built from the post's text and creator, then requests
     * the current page of comments.
     */
    fun applyPost(post: FeedPost) {
        val firstComment = FeedPostComment(text = post.text, creator = post.creator)
        comments.value = arrayListOf(firstComment)
        loadPage(currentPage)
    }

    /**
     * Resets the paging flag and the mention list for the post code it is given.
     */
    fun init(post_code: String) {
        postId = post_code
        hasMoreComments.value = false
        mentions.value = arrayListOf()
    }

    /**
     * The counter goes up before the request is made, so it has already advanced even if the load
     * fails.
     */
    fun loadNextPage() {
        currentPage++
        loadPage(currentPage)
    }

    fun loadPage(page: Int) {
        app.feedPostDataRepository
                .getComments(postId = postId, page = page)
                .addOnFailureListener(onFailureListener)
                .addOnSuccessListener { commentsData ->

                    if (commentsData.totalCount != null && commentsData.currentPage != null) {
                        // Integer division by 10. For example, totalCount 25 gives count 2, so
                        // page 2 reports more comments (2 < 3) and page 3 does not.
                        val count = commentsData.totalCount!!.toInt() / 10
                        hasMoreComments.value = commentsData.currentPage!!.toInt() < count + 1
                    }

                    comments += commentsData.comments
                }
    }

    fun loadPost(): Task<FeedPost> {
        return app.feedPostDataRepository.getFeedPost(postId).addOnSuccessListener { feedPost -> applyPost(feedPost) }
    }

    /**
     * Only returns the task and does not touch the list, so the caller handles the replies.
     */
    fun loadReplyPage(postComment: FeedPostComment, page: Int): Task<FeedPostCommentsDataModel> {

        return app.feedPostDataRepository
                .getReplyComments(postCommentId = postComment.code, page = page)
                .addOnFailureListener(onFailureListener)
    }

    fun toggleLike(post: FeedPost, like: Boolean): Task<Boolean> {
        return app.feedPostDataRepository.likePost(post, like)
    }

    fun toggleLike(postComment: FeedPostComment, like: Boolean): Task<Boolean> {
        return app.feedPostDataRepository
                .likePostComment(postComment, !like)
                .addOnFailureListener(onFailureListener)
    }

    /**
     * An empty code is sent when there is no reply target.
     */
    fun createComment(text: String): Task<FeedPostComment> {
        return app.feedPostDataRepository
                .createComment(postId, text, replyingComment?.code ?: "")
                .addOnFailureListener(onFailureListener)
                .addOnSuccessListener { comment ->
                    if (replyingComment != null) {
                        // replying to a nested reply: attach to its parent comment

                        if (!comments.value!!.contains(replyingComment!!)) {
                            // If the target is a nested reply, the loop finds the top-level
                            // comment whose replies contain it, and the reply is attached there
                            // instead. The loop does not stop early, so the last match wins.
                            // Matching relies on FeedPostComment equality.
                            for (pos in 0 until comments.value!!.size) {
                                val parentComment = comments.value!![pos]

                                if (parentComment.replies.contains(replyingComment!!)) {

                                    replyingComment = parentComment
                                }
                            }
                        }

                        // This mutates the list in place. Reassigning the same value on the next
                        // line is what notifies observers.
                        replyingComment!!.replies += arrayListOf(comment)
                        replyingComment!!.reply_count++
                        comments.value = comments.value
                        // The reply state is cleared so the next comment is posted at the top
                        // level.
                        replyingComment = null
                        replyingCommentPosition = 0
                    } else {
                        comments += arrayListOf(comment)
                    }
                }
    }

    fun deleteComment(comment: FeedPostComment): Task<Boolean> {
        return app.feedPostDataRepository.deleteComment(comment).addOnFailureListener(onFailureListener)
    }

    fun chooseBestComment(postComment: FeedPostComment, page: Int): Task<FeedPostCommentsDataModel> {
        return app.feedPostDataRepository.chooseBestComment(postCommentId = postComment.code, page = page).addOnFailureListener(onFailureListener)
    }

    fun deletePost(post: FeedPost): Task<Boolean> {
        return app.feedPostDataRepository.deletePost(post)
                .addOnFailureListener(onFailureListener)
    }

    /**
     * Each result replaces the whole mention list.
     */
    fun fetchMention(nickName: String): Task<ArrayList<ProfileData>> {
        return app.feedPostDataRepository.fetchMention(nickName)
                .addOnFailureListener(onFailureListener)
                .addOnSuccessListener { profiles ->
                    mentions.value = profiles
                }
    }
}

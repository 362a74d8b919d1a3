/*
 * Shows one feed post above its comments and lets the user write, reply to, like, report and
 * delete them. onCreate sets up a CommentsViewModel keyed by the "post_code" extra and a
 * FeedListListenerImpl for the post's own menu. The post comes from the "feedPost" extra or,
 * failing that, from loadPost. showPost then builds the CommentsAdapter, registers the list with
 * Kohii and binds the view model's comments and hasMoreComments LiveData. The adapter's callbacks
 * land here and are passed on to the view model, the repository or the feed listener.
 */
package smf.kupiavto.mvp.sn.views.comments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Task

import kohii.v1.exoplayer.Kohii

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.FeedPostCommentsDataModel
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.common.showToast
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.home.FeedListListenerImpl
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItem
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity

/** A feed post ("feedPost" / "post_code") with its comments: read, write, reply to, like and delete them. */
class CommentsActivity : SNBaseActivity(), CommentsAdapter.Listener {

    lateinit var mViewModel: CommentsViewModel
    lateinit var adapter: CommentsAdapter
    lateinit var feedListener: FeedListListenerImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sn_activity_comments)
        val app = application as AvtoVseApplication
        mViewModel = ViewModelProvider(this, CommentsActivityLoadProfileViewModelFactoryClosure(app, this))
            .get(CommentsViewModel::class.java)
        // The !! makes "post_code" required: starting this screen without it throws before
        // anything is shown.
        mViewModel.init(intent.getStringExtra("post_code")!!)
        feedListener = FeedListListenerImpl(this)
        // меню самой публикации: жалоба или подтверждённое удаление закрывают её комментарии
        feedListener.setReportPostListener { _, _ -> finish() }
        // Deleting the post asks for confirmation first, and the screen closes only when the
        // repository reports true.
        feedListener.setDeleteListener { _, data ->
            MaterialDialog.Builder(this).title(R.string.delete).content(R.string.a_vy_deystvitelino_hotite_udaliti_post)
                .positiveText(R.string.yes).negativeText(R.string.no)
                .onPositive { _, _ -> app.feedPostDataRepository.deletePost(data as FeedPost).addOnSuccessListener { if (it) finish() } }
                .show()
        }
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }
        findViewById<TextView>(R.id.sendComment).setOnClickListener { sendComment() }

        // A passed post is shown at once and handed to the view model via applyPost. Otherwise
        // nothing is shown and adapter stays uninitialized until loadPost succeeds, which is why
        // sendComment checks ::adapter.isInitialized.
        val post = intent.getSerializableExtra("feedPost") as FeedPost?
        if (post != null) {
            showPost(post)
            mViewModel.applyPost(post)
        } else {
            mViewModel.loadPost().addOnSuccessListener { showPost(it) }
        }
    }

    private fun showPost(post: FeedPost) {
        adapter = CommentsAdapter(true, this)
        adapter.feedPost = TimelineItem(post.id, post)
        adapter.feedListener = feedListener
        adapter.glideManager = Glide.with(this)
        adapter.kohii = Kohii[this]
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewComments)
        adapter.manager = adapter.kohii.register(this).addBucket(recyclerView)
        // Comment deletion rights follow ownership of the post: true only when the post creator's
        // code equals the loaded user's code, so a missing user gives false.
        adapter.canDelete = post.creator.code == mViewModel.user.value?.code
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        mViewModel.comments.observe(this) { adapter.updateComments(it) }
        mViewModel.hasMoreComments.observe(this) { adapter.hasMoreComents = it }
    }

    private fun sendComment() {
        val editText = findViewById<EditText>(R.id.editTextComment)
        // The text is trimmed first, so a comment of only spaces counts as empty and shows the
        // error toast instead of being sent.
        val text = editText.text.toString().trim()
        if (text.isEmpty()) return showToast(this, getString(R.string.error_comment))
        mViewModel.createComment(text).addOnSuccessListener {
            editText.setText("")
            if (::adapter.isInitialized) adapter.notifyDataSetChanged()
            // RESULT_OK tells the caller that at least one comment was added while this screen was
            // open.
            setResult(RESULT_OK)
        }
    }

    override fun deleteCommentClicked(postComment: FeedPostComment, position: Int) {
        MaterialDialog.Builder(this)
            .title(R.string.delete)
            .content(R.string.a_vy_deystvitelino_hotite_udaliti_kommentariy)
            .positiveText(R.string.yes)
            .onPositive { _, _ ->
                mViewModel.deleteComment(postComment).addOnSuccessListener { deleted ->
                    if (deleted) {
                        // The deleted comment is looked for at the top level first. Only if it is
                        // not there is it removed from the replies of every top-level comment.
                        if (!adapter.comments.remove(postComment)) adapter.comments.forEach { it.replies.remove(postComment) }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            .negativeText(R.string.no)
            .show()
    }

    override fun replyComment(postComment: FeedPostComment, position: Int) {
        // Keeps the comment being answered and its position in the view model, then prefills the
        // box with "@nickname " and puts the cursor at the end.
        mViewModel.replyingComment = postComment
        mViewModel.replyingCommentPosition = position
        val editText = findViewById<EditText>(R.id.editTextComment)
        editText.setText("@${postComment.creator.nickname} ")
        editText.setSelection(editText.text.length)
        editText.requestFocus()
    }

    /**
     * Both "load more" here and "show all comments" below just ask the view model for its next
     * page.
     */
    override fun loadMoreClicked(adapter: CommentsAdapter) = mViewModel.loadNextPage()

    override fun commentClicked(position: Int, comment: FeedPostComment) {}

    /**
     * A long press goes straight to reporting, with no confirmation.
     */
    override fun commentLongClicked(position: Int, comment: FeedPostComment, view: View) = reportCommentClicked(comment, position)

    override fun showAllCommentsClicked() = mViewModel.loadNextPage()

    override fun reportCommentClicked(postComment: FeedPostComment, position: Int) {
        (application as AvtoVseApplication).feedPostDataRepository.reportPostComment(postComment)
            .addOnSuccessListener { showToast(this, getString(R.string.a_uspeshno)) }
    }

    override fun mentionClicked(nickname: String, position: Int) {
        val intent = Intent(this, SNProfileViewActivity::class.java)
        // Mentions in text carry a leading "@", which is stripped so the profile screen gets the
        // bare nickname.
        intent.putExtra("profile", ProfileData(nickname = nickname.removePrefix("@")))
        startActivity(intent)
    }

    override fun linkClicked(link: String, position: Int) = feedListener.openLinkClicked(link)

    override fun loadMoreRepliesClicked(comment: FeedPostComment, page: Int): Task<FeedPostCommentsDataModel> =
        mViewModel.loadReplyPage(comment, page)

    override fun toggleLike(postComment: FeedPostComment, position: Int) {
        mViewModel.toggleLike(postComment, postComment.canLike)
    }

    override fun toggleTheBestAnswer(postComment: FeedPostComment, position: Int) {
        // Calls chooseBestComment with 1. Only after success is the comment flagged locally and
        // the list redrawn, and no other comment's flag is cleared here.
        mViewModel.chooseBestComment(postComment, 1).addOnSuccessListener {
            postComment.isTheBestAnswer = true
            adapter.notifyDataSetChanged()
        }
    }

    override fun viewLikesClicked(postComment: FeedPostComment, position: Int) = feedListener.viewCommentLikes(postComment, position)
}

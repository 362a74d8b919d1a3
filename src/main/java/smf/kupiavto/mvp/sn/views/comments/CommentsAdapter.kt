/*
 * Feeds a RecyclerView with a post's comments, optionally headed by the post itself and followed
 * by a "show all" row when hasMoreCommentsCount is positive. getItemViewType maps each position to
 * a row kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills comment
 * rows and routes every tap to the Listener, which does the real work. Replies are drawn by
 * nesting a new CommentsAdapter inside each comment row that has replies. The lateinit fields must
 * be set before a header row is created or bound. Later pages arrive through updateComments, and
 * volume changes arrive as VolumeInfo payloads.
 */
package smf.kupiavto.mvp.sn.views.comments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.google.android.gms.tasks.Task
import com.hendraanggrian.appcompat.widget.SocialTextView
import com.hendraanggrian.appcompat.widget.SocialView
import com.like.LikeButton
import de.hdodenhof.circleimageview.CircleImageView
import java.text.NumberFormat
import kohii.v1.core.Manager
import kohii.v1.exoplayer.Kohii
import kohii.v1.media.VolumeInfo
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.FeedPostCommentsDataModel
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.common.setCaptionText
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItem
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineViewHolder
import smf.kupiavto.utils.CommonUtils
import smf.kupiavto.utils.getFormattedText

/**
 * hasHeader puts the post at position 0. The listener receives every user action from this
 * adapter's rows.
 */
class CommentsAdapter(val hasHeader: Boolean = false, val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    /**
     * The backing list. Positions index it directly: comment rows read comments[position].
     */
    var comments = ArrayList<FeedPostComment>()
    /**
     * The row kinds are fixed when the adapter is built, giving 0, 1, 2 and 3. The later three are
     * vals, so they would not follow a later change to this one.
     */
    var COMMENT_ITEM_TYPE = 0
        private set
    val LOAD_MORE_ITEM_TYPE = COMMENT_ITEM_TYPE + 1
    val HEADER_ITEM_TYPE = LOAD_MORE_ITEM_TYPE + 1
    /**
     * Row kind for the trailing row that offers the remaining comments.
     */
    val COMMENT_SHOW_ALL = HEADER_ITEM_TYPE + 1
    /**
     * Inline mode hides the avatar and the reply/like row and indents the text. Nested reply
     * adapters copy this flag from their parent.
     */
    var isInlinePost = false
    var canPickTheBestAnswer = false
    var canDelete = false
    /**
     * Any value above zero adds one extra row after the comments and supplies the number shown in
     * it.
     */
    var hasMoreCommentsCount = 0
    /**
     * Controls the load-more button that appears only on the last comment row.
     */
    var hasMoreComents = false
        set(value){
            field = value
            // The last comment row is rebound so its button visibility matches the new value.
            notifyItemChanged(comments.size - 1)
        }

    /**
     * Must be assigned before a header row is created, because Kotlin throws when an unset
     * lateinit property is read.
     */
    lateinit var glideManager: RequestManager
    lateinit var kohii: Kohii
    lateinit var manager: Manager
    lateinit var feedPost: TimelineItem
    lateinit var feedListener: TimelineAdapter.Listener
    var volumeOn = false

    /**
     * Formats with the default locale's grouping, so 1234 becomes "1,234" under a US locale.
     */
    fun getCountString(count: Int): String {
        val numberFormat = NumberFormat.getInstance()
        return numberFormat.format(count).toString()
    }

    override fun getItemCount(): Int {
        // The extra row appears only when there are more comments to show. The header does not add
        // to the count.
        return if (hasMoreCommentsCount > 0) comments.size + 1 else comments.size
    }

    override fun getItemViewType(position: Int): Int {
        // The header check comes first, so position 0 is the header whenever hasHeader is set. Any
        // position past the comments is the "show all" row.
        return if (hasHeader && position == 0) {
            HEADER_ITEM_TYPE
        } else if (position < comments.size) {
            COMMENT_ITEM_TYPE
        } else {
            COMMENT_SHOW_ALL
        }
    }

    /**
     * Updates the row in place for a like toggle, then reports it through toggleLike. canLike true
     * means the user has not liked the comment yet. Example: like_count 4 with canLike true shows
     * 5 and sets canLike false. like_count 1 with canLike false gives 0 and hides the text.
     * postComment.like_count itself is left unchanged.
     */
    fun likeClicked(postComment: FeedPostComment, position: Int, itemView: View) {
        var likeCount = postComment.like_count
        if (postComment.canLike) {
            likeCount++
        } else {
            likeCount--
        }
        if (likeCount > 0) {
            itemView.findViewById<TextView>(R.id.likeCommentText).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.likeCommentText).text = java.text.MessageFormat.format(AvtoVseApplication.cx.resources.getString(R.string.a_nravitsya_getcountstringlike_count), getCountString(likeCount))
        } else {
            itemView.findViewById<TextView>(R.id.likeCommentText).visibility = View.GONE
        }
        if (postComment.canLike) {
            postComment.canLike = false
            if (!itemView.findViewById<LikeButton>(R.id.likeImageView).isLiked) {
                itemView.findViewById<LikeButton>(R.id.likeImageView).isLiked = true
            }
            // VibrationEffect needs API 26. Older devices get no haptic feedback. The pulse lasts
            // 10 ms at amplitude 10.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val vibratorService = itemView.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibratorService.vibrate(VibrationEffect.createOneShot(10, 10))
            }
        } else {
            postComment.canLike = true
            if (itemView.findViewById<LikeButton>(R.id.likeImageView).isLiked) {
                itemView.findViewById<LikeButton>(R.id.likeImageView).isLiked = false
            }
        }
        // The listener is notified after the local state and views change, so the row already
        // reflects the new state before the host acts.
        listener.toggleLike(postComment, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val listItemViewType = getItemViewType(position)
        if (listItemViewType == HEADER_ITEM_TYPE) {
            // A new TimelineAdapter is created on every header bind and handed to the holder with
            // the post.
            val viewHolder = holder as TimelineViewHolder
            viewHolder.bind(TimelineAdapter(TimelineAdapter.TimelineType.MAIN_FEED, glideManager, kohii, manager), feedPost)

        } else if (listItemViewType == COMMENT_ITEM_TYPE) {
            val postComment = comments[position]
            // Rows are recycled, so both branches set visibility and padding explicitly to avoid
            // leaving state from an earlier comment. Padding is given in pixels.
            if (isInlinePost) {
                holder.itemView.findViewById<CircleImageView>(R.id.photo).visibility = View.GONE
                holder.itemView.findViewById<LinearLayout>(R.id.replyAndLikeLinearLayout).visibility = View.GONE
                holder.itemView.findViewById<LinearLayout>(R.id.commentTextLayout).setPadding(16, 0, 0, 0)
            } else {
                holder.itemView.findViewById<CircleImageView>(R.id.photo).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.replyAndLikeLinearLayout).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.commentTextLayout).setPadding(0, 0, 0, 0)
            }
            // The pick option shows only on comments that are not already the best answer.
            if (canPickTheBestAnswer && !postComment.isTheBestAnswer) {
                holder.itemView.findViewById<TextView>(R.id.pickTheBestAnswer).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.pickTheBestAnswer).setOnClickListener { view: View? ->
                    listener.toggleTheBestAnswer(postComment, position)
                    // Clears the flag for the whole adapter without a notify, so only rows bound
                    // afterwards lose the option.
                    canPickTheBestAnswer = false
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.pickTheBestAnswer).visibility = View.GONE
            }
            // This runs after the pick branch. A best answer therefore shows the pick view again,
            // now holding the best-answer label, on a green background.
            if (postComment.isTheBestAnswer) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.best_answer_green_bg))
                holder.itemView.findViewById<TextView>(R.id.pickTheBestAnswer).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.pickTheBestAnswer).text = AvtoVseApplication.cx.resources.getString(R.string.a_luchshiy_otvet)
            } else {
                // The white background is set explicitly to undo the green of a recycled
                // best-answer row.
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            }
            // Tapping the like count asks the host to list who liked the comment.
            if (postComment.like_count > 0) {
                holder.itemView.findViewById<TextView>(R.id.likeCommentText).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.likeCommentText).text = java.text.MessageFormat.format(AvtoVseApplication.cx.resources.getString(R.string.a_nravitsya_getcountstringcommentlike_count), getCountString(postComment.like_count))
                holder.itemView.findViewById<TextView>(R.id.likeCommentText).setOnClickListener { view: View? ->
                    listener.viewLikesClicked(postComment, position)
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.likeCommentText).visibility = View.GONE
            }
            val commentTime = CommonUtils.convertTime(postComment.timestamp)
            holder.itemView.findViewById<TextView>(R.id.commentDate).text = commentTime
            loadUserPhoto(holder.itemView.findViewById<CircleImageView>(R.id.photo), postComment.creator.avatar.small)
            setCaptionText(holder.itemView.findViewById<SocialTextView>(R.id.text), postComment.creator.nickname, postComment.text, postComment.time, postComment.creator.verified)
            // Long comments are shown shortened until "show more" or the text is tapped
            if (postComment.text.length > 140) {
                setCaptionText(holder.itemView.findViewById<SocialTextView>(R.id.text), postComment.creator.nickname, postComment.text.substring(0, 140) + "...", postComment.time, postComment.creator.verified)
                holder.itemView.findViewById<TextView>(R.id.showMoreCommentText).visibility = View.VISIBLE

                holder.itemView.findViewById<TextView>(R.id.showMoreCommentText).setOnClickListener { view: View? ->
                    holder.itemView.findViewById<TextView>(R.id.showMoreCommentText).visibility = View.GONE
                    setCaptionText(holder.itemView.findViewById<SocialTextView>(R.id.text), postComment.creator.nickname, postComment.text, postComment.time, postComment.creator.verified)
                }
                holder.itemView.findViewById<SocialTextView>(R.id.text).setOnClickListener { view: View? ->
                    holder.itemView.findViewById<TextView>(R.id.showMoreCommentText).visibility = View.GONE
                    setCaptionText(holder.itemView.findViewById<SocialTextView>(R.id.text), postComment.creator.nickname, postComment.text, postComment.time, postComment.creator.verified)
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.showMoreCommentText).visibility = View.GONE
            }
            holder.itemView.findViewById<SocialTextView>(R.id.text).setOnMentionClickListener { view: SocialView, text: CharSequence -> listener.mentionClicked(text.toString(), position) }
            holder.itemView.findViewById<SocialTextView>(R.id.text).setOnHyperlinkClickListener { view: SocialView, text: CharSequence -> listener.linkClicked(text.toString(), position) }
            holder.itemView.findViewById<SocialTextView>(R.id.text).setOnClickListener { view: View? -> listener.commentClicked(position, postComment) }

            // A long press on the text reports the comment and consumes the event by returning
            // true.
            holder.itemView.findViewById<SocialTextView>(R.id.text).setOnLongClickListener { v: View? ->
                listener.reportCommentClicked(postComment, position)
                true
            }
            // Each bind builds a new nested adapter and layout manager for the replies.
            if (postComment.reply_count > 0) {
                holder.itemView.findViewById<RecyclerView>(R.id.repliesRecyclerView).visibility = View.VISIBLE

                val repliesCommentsAdapter = CommentsAdapter(false, CommentsAdapterOnBindViewHolderMAdapterClosure(postComment, this, position))
                val linearLayoutManager = LinearLayoutManager(holder.itemView.context)
                holder.itemView.findViewById<RecyclerView>(R.id.repliesRecyclerView).layoutManager = linearLayoutManager
                holder.itemView.findViewById<RecyclerView>(R.id.repliesRecyclerView).adapter = repliesCommentsAdapter
                linearLayoutManager.stackFromEnd = false
                // More than three replies turns on the nested load-more button. For example,
                // reply_count 5 shows it.
                repliesCommentsAdapter.hasMoreComents = postComment.reply_count > 3
                repliesCommentsAdapter.canPickTheBestAnswer = false
                repliesCommentsAdapter.isInlinePost = isInlinePost
                // The nested adapter holds the same list object as postComment.replies, so
                // comments it appends land in the comment's replies.
                repliesCommentsAdapter.comments = postComment.replies
            } else {
                holder.itemView.findViewById<RecyclerView>(R.id.repliesRecyclerView).visibility = View.GONE
            }
            // The like button's listener keeps the comment, this adapter, the position and the
            // holder.
            holder.itemView.findViewById<LikeButton>(R.id.likeImageView).setOnLikeListener(CommentsAdapterOnBindViewHolderClosure(postComment, this, position, holder))
            holder.itemView.findViewById<TextView>(R.id.replyToComment).setOnClickListener { view: View? -> listener.replyComment(postComment, position) }
            if (postComment.canDelete) {
                holder.itemView.findViewById<TextView>(R.id.deleteComment).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.deleteComment).setOnClickListener { view: View? -> listener.deleteCommentClicked(postComment, position) }
            } else {
                holder.itemView.findViewById<TextView>(R.id.deleteComment).visibility = View.GONE
            }
            // Syncs the button with canLike on every bind, since a recycled row may still show
            // another comment's state.
            holder.itemView.findViewById<LikeButton>(R.id.likeImageView).isLiked = !postComment.canLike
            // Only the last comment row can carry the load-more button.
            if (position == comments.size - 1) {
                if (hasMoreComents) {
                    holder.itemView.findViewById<TextView>(R.id.textViewLoadMoreBtn).visibility = View.VISIBLE
                    // Passes this adapter so the host can append the next page through
                    // updateComments.
                    holder.itemView.findViewById<TextView>(R.id.textViewLoadMoreBtn).setOnClickListener { view: View? -> listener.loadMoreClicked(this) }
                } else {
                    holder.itemView.findViewById<TextView>(R.id.textViewLoadMoreBtn).visibility = View.GONE
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.textViewLoadMoreBtn).visibility = View.GONE
            }
            holder.itemView.findViewById<LinearLayout>(R.id.sn_comment_item).setOnClickListener { view: View? -> listener.commentClicked(position, postComment) }

            // The row's long press hands its view to the host and consumes the event.
            holder.itemView.findViewById<LinearLayout>(R.id.sn_comment_item).setOnLongClickListener { v: View? ->
                listener.commentLongClicked(position, postComment, v!!)
                true
            }
        } else if (listItemViewType == COMMENT_SHOW_ALL) {
            // Builds the label from a fixed prefix and the count, passing getFormattedText the
            // count and three label strings to choose from.
            holder.itemView.findViewById<TextView>(R.id.showAllBtn).text =  AvtoVseApplication.cx.resources.getString(R.string.a_pokazati_esche_) + " " + getFormattedText(hasMoreCommentsCount, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_kommentariy), AvtoVseApplication.cx.resources.getString(R.string.a_kommentariya), AvtoVseApplication.cx.resources.getString(R.string.a_kommentariev)))
            holder.itemView.findViewById<TextView>(R.id.showAllBtn).setOnClickListener { view: View? -> listener.showAllCommentsClicked() }
        } else {
            // An empty listener keeps the row clickable while doing nothing.
            holder.itemView.setOnClickListener{}
        }
    }


    /**
     * Inflates the layout for each row kind. Any kind other than comment, "show all" or header
     * gets the load-more layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == COMMENT_ITEM_TYPE) {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sn_comment_item, parent, false))
        } else if (viewType == COMMENT_SHOW_ALL) {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sn_comment_show_all, parent, false))
        } else if (viewType == HEADER_ITEM_TYPE) {
            // The header holder needs feedListener, kohii, manager and glideManager, all lateinit.
            // It starts with volume on and with its own comments section hidden.
            val hv = TimelineViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feed_item, parent, false), feedListener, kohii, manager)
            hv.glideManager = glideManager
            hv.setVolumeOn(true)
            hv.hideComments = true
            return hv
        } else {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sn_comment_load_more_item, parent, false))
        }
    }

    /**
     * Only posts with more than one media item are refreshed. The VolumeInfo is sent as a payload,
     * which the payload overload of onBindViewHolder applies. A post that is not a FeedPost throws
     * ClassCastException at the cast.
     */
    fun toggleVolume(position: Int, volumeInfo: VolumeInfo) {
        val feedPost = (feedPost.feedPost as FeedPost)
        if (feedPost.media.size > 1) {
            notifyItemChanged(position, volumeInfo)
        }

    }

    /**
     * Appends only comments not already present, using equals. Duplicates inside newComments are
     * also skipped, because each check sees earlier additions. Example: 5 existing comments and 3
     * new ones, one a duplicate, gives notifyItemRangeInserted(5, 2).
     */
    fun updateComments(newComments: List<FeedPostComment>) {
        val currentSize = comments.size
        var totalInserted = 0
        for (comment in newComments) {
            if (!comments.contains(comment)) {
                comments.add(comment)
                totalInserted++
            }
        }
        notifyItemRangeInserted(currentSize, totalInserted)
    }

    /**
     * A VolumeInfo payload on the header only switches sound, unmuted meaning on, without a full
     * rebind. Every other case goes to super, which falls back to the full onBindViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val volPayload = payloads.find { (it is VolumeInfo) } as VolumeInfo?
        if (volPayload != null && holder is TimelineViewHolder) {
            holder.setVolumeOn(!volPayload.mute)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Callbacks for every user action on the rows. The host performs the actual network,
     * navigation and dialog work.
     */
    interface Listener {
        fun deleteCommentClicked(postComment: FeedPostComment, position: Int)
        fun replyComment(postComment: FeedPostComment, position: Int)
        fun loadMoreClicked(adapter: CommentsAdapter)
        fun commentClicked(position: Int, comment: FeedPostComment)
        fun commentLongClicked(position: Int, comment: FeedPostComment, view: View)
        fun showAllCommentsClicked()
        fun reportCommentClicked(postComment: FeedPostComment, position: Int)
        fun mentionClicked(nickname: String, position: Int)
        fun linkClicked(link: String, position: Int)
        /**
         * Unlike the other callbacks, this returns a Play services Task carrying the requested
         * page of replies.
         */
        fun loadMoreRepliesClicked(comment: FeedPostComment, page: Int): Task<FeedPostCommentsDataModel>
        fun toggleLike(postComment: FeedPostComment, position: Int)
        fun toggleTheBestAnswer(postComment: FeedPostComment, position: Int)
        fun viewLikesClicked(postComment: FeedPostComment, position: Int)
    }

    /**
     * A plain holder. Binding looks up child views with findViewById on itemView each time.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}

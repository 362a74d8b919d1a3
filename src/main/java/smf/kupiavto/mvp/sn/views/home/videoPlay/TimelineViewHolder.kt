/*
 * Binds one feed post into a RecyclerView row and turns taps on that row into calls on
 * TimelineAdapter.Listener. The companion's createViewHolder picks the holder class and layout for
 * a view type. bind then fills or hides the header, media carousel, car block, review ratings or
 * question best answer, title and text, and inline comments. After that it sets the like, comment
 * and share counters and wires the click handlers last. Like state lives on the FeedPost itself:
 * likeClicked flips canLike and like_count in place, redraws the row, then tells the listener. The
 * media carousel is a horizontal RecyclerView registered with the Kohii manager, and the holder's
 * volumeOn flag is handed to each new media adapter and flipped by the mute button.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.google.android.gms.tasks.Task
import com.hendraanggrian.appcompat.widget.SocialTextView
import com.hendraanggrian.appcompat.widget.SocialView
import com.like.LikeButton
import com.makeramen.roundedimageview.RoundedImageView

import de.hdodenhof.circleimageview.CircleImageView

import java.text.NumberFormat
import java.util.Date

import kohii.v1.core.Manager
import kohii.v1.exoplayer.Kohii

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Car
import smf.kupiavto.model.FeedPostCommentsDataModel
import smf.kupiavto.mvp.sn.common.task
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.mvp.sn.common.loadImageOrHide
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.common.setCaptionText
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.models.FeedPostMediaType
import smf.kupiavto.mvp.sn.models.FeedPostType
import smf.kupiavto.mvp.sn.views.comments.CommentsAdapter
import smf.kupiavto.mvp.sn.views.createFeedPost.AsymmetricRCAdapter
import smf.kupiavto.mvp.sn.views.home.FeedMediaRCAdapter
import smf.kupiavto.utils.CommonUtils

/**
 * Implements AsymmetricRCAdapter.Listener so the media adapter can report taps, double taps and
 * volume toggles back to this row. kohii and manager are passed on to every FeedMediaRCAdapter
 * this holder creates.
 */
open class TimelineViewHolder(
    itemView: View,
    val feedListener: TimelineAdapter.Listener,
    val kohii: Kohii,
    val manager: kohii.v1.core.Manager
) : RecyclerView.ViewHolder(itemView), AsymmetricRCAdapter.Listener {

    /**
     * Only createViewHolder's TYPE_OTHER and TYPE_VIDEO branch sets this. Because it is lateinit,
     * reading it on a holder built by any other branch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var glideManager: RequestManager
    /**
     * Set to true when a QUESTION post is bound. While it is true, bind skips setupPostComments,
     * so the inline comment list keeps whatever visibility it already had.
     */
    var hideComments = false
    lateinit var mAdapter: TimelineAdapter
    /**
     * Points at the media carousel. Only setupMediaView assigns it, so it stays uninitialized
     * until a post with media has been bound in this row.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * Starts true and is passed to every FeedMediaRCAdapter built in setupMediaView, so a rebound
     * row keeps the sound state last picked on it. It is changed only through
     * setVolumeOn(Boolean).
     */
    private var volumeOn: Boolean = true

    fun getVolumeOn(): Boolean {
        return volumeOn
    }

    /**
     * Recomputed from feedPost.isVideo() at the start of each bind with a non-null post. A bind
     * with a null post leaves the previous value in place.
     */
    var isVideo = false
    /**
     * Rebuilt on every setupMediaView call from the post's media list. Like recyclerView, it is
     * uninitialized until a post with media has been bound.
     */
    lateinit var recyclerAdapter: FeedMediaRCAdapter

    /**
     * Does nothing in this class; since it is open, subclasses may override it.
     */
    open fun setClickListener(clickListener: View.OnClickListener?) {

    }

    fun onRecycled() {

    }

    /**
     * Called from likeClicked only when a like is being added. It makes the likeImage overlay
     * visible and animates its alpha over 800 ms, handing the heart view to
     * TimelineViewHolderAnimateHeartClosure as the listener of the final fade.
     */
    private fun animateHeart() {
        val heart = itemView.findViewById(R.id.likeImage) as ImageView
        heart.setAlpha(0f)
        heart.setVisibility(View.VISIBLE)
        heart.animate()
            .alpha(1f)
            .setDuration(800)
            .setListener(null)

        // The alpha is forced to 1 before the fade-out starts, so the last animation always runs
        // from fully opaque to transparent.
        heart.setAlpha(1f)
        heart.animate()
            .alpha(0f)
            .setDuration(800)
            .setListener(TimelineViewHolderAnimateHeartClosure(heart))
    }

    /**
     * Used for ONLY_MEDIA items. It hides the avatar, nickname, location, text, options button,
     * action row, its divider and the review stars, leaving the media area as the row's visible
     * content.
     */
    private fun hideAllExceptMedia() {

        val itemView = itemView


        itemView.findViewById<RoundedImageView>(R.id.userProfileAvatar).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.feedPostCreatorUsername).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.feedPostLocation).visibility = View.GONE
        itemView.findViewById<SocialTextView>(R.id.feedPostText).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.postOptionsBtn).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.postActionRow).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.carReviewStars).visibility = View.GONE
        itemView.findViewById<View>(R.id.carReviewStarsDelim).visibility = View.GONE
        itemView.findViewById<View>(R.id.postActionRowDivider).visibility = View.GONE

    }


    /**
     * Fills the question-specific parts of a row: the creator's city as location, a description
     * made of a localized prefix plus the question's category title, and the best-answer box. bind
     * calls it after setupHeaderView, so the location hidden there becomes visible again here.
     */
    private fun setupCarQuestion(post: FeedPost) {

        val itemView = itemView
        val carQuestion = post.carQuestion

        itemView.findViewById<TextView>(R.id.feedPostLocation).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.feedPostLocation).text = post.creator.city.title

        // The description view is present only in some of the inflated layouts, so it is looked up
        // and null-checked before use.
        if (itemView.findViewById<TextView>(R.id.feedPostDescription) != null) {

            itemView.findViewById<TextView>(R.id.feedPostDescription).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.feedPostDescription).text =

                    AvtoVseApplication.cx.resources.getString(R.string.a_vopros_iz_) + carQuestion.category.title
        }

        val bestAnswer = post.theBestAnswer
        // A best answer is shown only when it exists and has a non-empty code. Otherwise the box
        // is hidden, so a recycled row does not keep another post's answer.
        if (bestAnswer != null && bestAnswer.code.isNotEmpty()) {

            itemView.findViewById<LinearLayout>(R.id.bestAnswer).visibility = View.VISIBLE

            val profileBestAnswer = itemView.findViewById<CircleImageView>(R.id.bestAnswerPhoto)
            loadUserPhoto(profileBestAnswer, bestAnswer.creator.avatar.small)

            val bestAnswerUserNameTextView = itemView.findViewById<SocialTextView>(R.id.bestAnswerText)

            // This is the imported top-level setCaptionText, which takes the view, nickname, text,
            // time and verified flag. It is not the member extension defined further down, which
            // has a different parameter list.
            setCaptionText(
                bestAnswerUserNameTextView, bestAnswer.creator.nickname, bestAnswer.text, bestAnswer.time,
                bestAnswer.creator.verified
            )

            // adapterPosition is read when the mention is tapped, not when the row is bound.
            itemView.findViewById<SocialTextView>(R.id.bestAnswerText).setOnMentionClickListener { _: SocialView, text: CharSequence ->
                feedListener.mentionClicked(text.toString(), adapterPosition)
            }

            // Tapping the answer box opens that answer as a comment with position 0, together with
            // the whole post.
            itemView.findViewById<LinearLayout>(R.id.bestAnswer).setOnClickListener { _ ->

                feedListener.showComment(post.theBestAnswer, 0, post)
            }

        } else {

            itemView.findViewById<LinearLayout>(R.id.bestAnswer).visibility = View.GONE
        }

    }


    /**
     * Fills a CAR_REVIEW row: the creator's city, a description built from localized text around
     * the car's title and year, the five category ratings, the average rating, and the plus, minus
     * and repair texts. bind hides the star block for every non-question post before calling this
     * method, and this method shows it again, so the order of those two steps decides whether the
     * stars appear.
     */
    private fun setupCarReview(post: FeedPost) {

        val itemView = itemView
        val carReview = post.carReview

        itemView.findViewById<TextView>(R.id.feedPostLocation).text = post.creator.city.title

        itemView.findViewById<TextView>(R.id.feedPostDescription).visibility = View.VISIBLE
        // The description is prefix + car.title + a space + car.year + suffix. No space is added
        // between the year and the suffix, so any spacing there has to come from the string
        // resource.
        itemView.findViewById<TextView>(R.id.feedPostDescription).text =
                AvtoVseApplication.cx.resources.getString(R.string.a_otzyv_na_) + carReview.car.title + " " + carReview.car.year +
                        AvtoVseApplication.cx.resources.getString(R.string.a__goda)


        itemView.findViewById<LinearLayout>(R.id.carReviewStars).visibility = View.VISIBLE
        // The stars and their divider are re-shown after bind hid them. The RatingBars and the
        // average text below come from casting findViewById results, so each of those ids must
        // exist in the review layout. The plus, minus and repair texts go through the member
        // extension with an empty username.
        itemView.findViewById<View>(R.id.carReviewStarsDelim).visibility = View.VISIBLE

        (itemView.findViewById(R.id.ratingExterior) as RatingBar).rating = carReview.ratingExterior.toFloat()
        (itemView.findViewById(R.id.ratingInterior) as RatingBar).rating = carReview.ratingInterior.toFloat()
        (itemView.findViewById(R.id.ratingSafety) as RatingBar).rating = carReview.ratingSafety.toFloat()
        (itemView.findViewById(R.id.ratingReliability) as RatingBar).rating = carReview.ratingReliability.toFloat()
        (itemView.findViewById(R.id.ratingRoad) as RatingBar).rating = carReview.ratingRoad.toFloat()

        (itemView.findViewById(R.id.medium_rating_text) as TextView).text = carReview.ratingAvg.toString()

        (itemView.findViewById(R.id.carReviewPlusText) as SocialTextView).setCaptionText("", carReview.plusText, null, post, position)
        (itemView.findViewById(R.id.carReviewMinusText) as SocialTextView).setCaptionText("", carReview.minusText, null, post, position)
        (itemView.findViewById(R.id.carReviewRepairText) as SocialTextView).setCaptionText("", carReview.repairText, null, post, position)
    }


    /**
     * Shows the car block for a non-null car and hides it for null. The title joins the brand,
     * model and generation titles, then the year with the localized short year word, the engine
     * volume, and the transmission and fuel titles. For example, parts A, B, C with 2015 and 1.6
     * give "A B C, 2015 <short>., 1.6, <transmission>, <fuel>".
     */
    private fun setupCarView(car: Car?) {

        val itemView = itemView

        if (car != null) {

            itemView.findViewById<LinearLayout>(R.id.carLinearLayout).visibility = View.VISIBLE

            itemView.findViewById<TextView>(R.id.carTitle).text =
                    car.generation.model.brand.title + " " + car.generation.model.title + " " + car.generation.title + ", " +
                            car.year + " " + AvtoVseApplication.cx.resources.getString(R.string.year_short) + "., " + car.volume + ", " +
                            car.transmissionType.title + ", " + car.gasolineType.title

            val carImage = itemView.findViewById<ImageView>(R.id.carLogoImageView)
            // The logo comes from car.model.brand, while the title above is built from
            // car.generation.model.brand.
            loadImage(carImage, car.model.brand.icon.small)

        } else {

            itemView.findViewById<LinearLayout>(R.id.carLinearLayout).visibility = View.GONE
        }
    }


    /**
     * Re-attaches every click listener on each bind, replacing the ones set for the post this row
     * showed before. The lambdas read the holder's position property when tapped, so they report
     * the row's position at that moment.
     */
    private fun setupHandlers(post: FeedPost) {

        val itemView = itemView

        itemView.findViewById<SocialTextView>(R.id.feedPostText).setOnMentionClickListener { _: SocialView, text: CharSequence ->

            feedListener.mentionClicked(text.toString(), position)
        }

        itemView.findViewById<SocialTextView>(R.id.feedPostText).setOnHashtagClickListener { _: SocialView, text: CharSequence ->

            feedListener.hashTagClicked(text.toString(), position)
        }

        itemView.findViewById<SocialTextView>(R.id.feedPostText).setOnHyperlinkClickListener { _: SocialView, text: CharSequence ->

            feedListener.openLinkClicked(text.toString())
        }

        itemView.findViewById<SocialTextView>(R.id.feedPostTitle).setOnHyperlinkClickListener { _: SocialView, text: CharSequence ->

            feedListener.openLinkClicked(text.toString())
        }

        // Tapping the count opens the list of likers; it does not toggle the like.
        itemView.findViewById<TextView>(R.id.likeTextView).setOnClickListener {

            feedListener.loadLikes(post, position)
        }

        // The like button's listener is a closure object that holds the post and this holder.
        itemView.findViewById<LikeButton>(R.id.likeImageView).setOnLikeListener(TimelineViewHolderSetupHandlersClosure(post, this@TimelineViewHolder))

        itemView.findViewById<ImageView>(R.id.commentImageView).setOnClickListener { _ ->

            commentClicked(post, position)
        }

        itemView.findViewById<TextView>(R.id.commentTextView).setOnClickListener { _ ->

            commentClicked(post, position)
        }

        // Not every layout has an options button, hence the null check before attaching the
        // listener.
        if (itemView.findViewById<ImageView>(R.id.postOptionsBtn) != null) {

            itemView.findViewById<ImageView>(R.id.postOptionsBtn).setOnClickListener { v ->

                optionsClicked(post, position, v)
            }
        }

    }

    /**
     * Both the comment icon and the comment count call this. It opens the full comment screen for
     * the post through the listener.
     */
    fun commentClicked(post: FeedPost, position: Int) {

        feedListener.openComments(post)
    }

    fun optionsClicked(post: FeedPost, position: Int, v: View) {

        feedListener.optionsClicked(post, position, v)

    }

    /**
     * Toggles the like locally before telling the listener, using post.canLike as the state: true
     * means the user has not liked the post yet. Example: like_count 4 with canLike true becomes
     * canLike false and count 5, with label "5", a filled button, the heart animation and a short
     * vibration. A second call returns it to count 4 and canLike true. The FeedPost object is
     * changed in place.
     */
    fun likeClicked(post: FeedPost, position: Int) {

        if (post.canLike) { // можно нажать лайк

            post.canLike = false// нельзя добавить больше одного лайка
            post.like_count = post.like_count + 1

            itemView.findViewById<TextView>(R.id.likeTextView).text =
                    getCountString(post.like_count, post.canLike)

            // The counter label is hidden at zero or below, matching getCountString, which returns
            // an empty string for those counts.
            if (post.like_count > 0) {

                itemView.findViewById<TextView>(R.id.likeTextView).visibility = View.VISIBLE

            } else {

                itemView.findViewById<TextView>(R.id.likeTextView).visibility = View.GONE
            }

            // Setting isLiked only when it differs leaves the button untouched if it already shows
            // the new state.
            if (!itemView.findViewById<LikeButton>(R.id.likeImageView).isLiked) { // лайк ещё не нажат

                itemView.findViewById<LikeButton>(R.id.likeImageView).isLiked = true
            }

            animateHeart()

            // VibrationEffect exists only from API 26, so older devices get no vibration. The
            // effect lasts 10 ms at amplitude 10 on the 1 to 255 scale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (itemView.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(

                    VibrationEffect.createOneShot(
                        10,
                        10
                    )
                )
            }

        } else { // убираем лайк

            post.canLike = true
            post.like_count = post.like_count - 1

            itemView.findViewById<TextView>(R.id.likeTextView).text =
                    getCountString(post.like_count, post.canLike)

            if (post.like_count > 0) {

                itemView.findViewById<TextView>(R.id.likeTextView).visibility = View.VISIBLE

            } else {

                itemView.findViewById<TextView>(R.id.likeTextView).visibility = View.GONE
            }

            if (itemView.findViewById<LikeButton>(R.id.likeImageView).isLiked) {

                itemView.findViewById<LikeButton>(R.id.likeImageView).isLiked = false
            }
        }

        // The listener is called after the local change in both branches, so it sees the post's
        // updated canLike and like_count.
        feedListener.toggleLike(post, position)
    }


    /**
     * Fills the author header with avatar, nickname, verified badge, country flag and post time,
     * and makes the header, avatar and nickname open the author's profile. The location, flag and
     * delimiter are hidden at the end regardless of what was set earlier in this method.
     * setupCarQuestion, run later in bind, makes the location visible again for questions.
     */
    private fun setupHeaderView(post: FeedPost) {

        val itemView = itemView


        loadUserPhoto(itemView.findViewById<RoundedImageView>(R.id.userProfileAvatar), post.creator.avatar.small)
        itemView.findViewById<TextView>(R.id.feedPostCreatorUsername).text = post.creator.nickname
        // The description is hidden here; setupCarQuestion and setupCarReview show it again for
        // their post types.
        if (itemView.findViewById<TextView>(R.id.feedPostDescription) != null) {

            itemView.findViewById<TextView>(R.id.feedPostDescription).visibility = View.GONE
        }

        if (post.creator.verified) {
            itemView.findViewById<ImageView>(R.id.isVerified).visibility = View.VISIBLE
            // Padding values are in pixels and are applied only for verified creators.
            itemView.findViewById<TextView>(R.id.feedPostCreatorUsername).setPadding(8, 2, 0, 0)

        } else {
            itemView.findViewById<ImageView>(R.id.isVerified).visibility = View.GONE
        }


        if (itemView.findViewById<ImageView>(R.id.flagView) != null) {
            var iv = itemView.findViewById<ImageView>(R.id.flagView)
            loadImageOrHide(iv, post.creator.city.country.flag.small)
        }

        itemView.findViewById<TextView>(R.id.feedPostLocation).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.feedPostLocation).text = post.creator.city.title

        // The post's timestamp is turned into display text by CommonUtils.convertTime.
        itemView.findViewById<TextView>(R.id.feedPostTime).text = CommonUtils.convertTime(post.timestamp)

        itemView.findViewById<LinearLayout>(R.id.profileInfoHeader).setOnClickListener { _ ->
            feedListener.openProfileClicked(post, position)
        }

        itemView.findViewById<RoundedImageView>(R.id.userProfileAvatar).setOnClickListener { _ ->
            feedListener.openProfileClicked(post, position)
        }

        itemView.findViewById<TextView>(R.id.feedPostCreatorUsername).setOnClickListener { _ ->
            feedListener.openProfileClicked(post, position)
        }

        // hide location
        itemView.findViewById<TextView>(R.id.feedPostLocation).visibility = View.GONE
        if (itemView.findViewById<ImageView>(R.id.flagView) != null) {
            itemView.findViewById<ImageView>(R.id.flagView).visibility = View.GONE
        }
        itemView.findViewById<TextView>(R.id.delimeter).visibility = View.GONE

    }


    /**
     * Fills the row for one TimelineItem; a null feedPost leaves the row untouched. ONLY_MEDIA
     * items only hide the non-media views. Other items go through the header, media,
     * type-specific, car, title and text, and comments steps, in that order. The counters, the
     * like button state and the click handlers are set for both kinds.
     */
    open fun bind(adapter: TimelineAdapter, timelineItem: TimelineItem) {

        // The adapter position is read once here and passed to setupPostComments, which keeps it
        // for reporting comments.
        val position = adapterPosition
        val itemView = itemView
        val feedPost = timelineItem.feedPost

        if (feedPost != null) {

            isVideo = feedPost.isVideo()


            if (timelineItem.type == TimelineItemType.ONLY_MEDIA) {

                hideAllExceptMedia()

            } else {



                //  COMMON ITEM TYPE

                if (itemView.findViewById<RoundedImageView>(R.id.userProfileAvatar) != null) {

                    // The header is filled only when the inflated layout has an avatar view.
                    setupHeaderView(feedPost)
                }

                // Questions get no media carousel. Every other type gets one and starts with the
                // review stars hidden, which setupCarReview reverses for reviews.
                if (feedPost.type != FeedPostType.QUESTION) {

                    setupMediaView(feedPost)

                    itemView.findViewById<LinearLayout>(R.id.carReviewStars).visibility = View.GONE
                    itemView.findViewById<View>(R.id.carReviewStarsDelim).visibility = View.GONE
                }

                var car: Car? = null

                // The best-answer box and the car block are hidden first so a recycled row does
                // not keep them from its previous post. The branches below and setupCarView show
                // them again where needed.
                itemView.findViewById<LinearLayout>(R.id.bestAnswer).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.carLinearLayout).visibility = View.GONE

                if (feedPost.type == FeedPostType.CAR_REVIEW) {

                    car = feedPost.carReview.car

                    setupCarReview(feedPost)

                } else if (feedPost.type == FeedPostType.QUESTION) {

                    car = feedPost.carQuestion.car

                    setupCarQuestion(feedPost)
                    // Nothing in this class sets this back to false, so later binds of this holder
                    // also skip the inline comments.
                    hideComments = true

                } else {

                    // COMMON FEED POST


                    //location

                    val location = feedPost.location

                    // A location title longer than 15 characters is cut to its first 15 plus "..".
                    // For example, a 20-character title shows as 17 characters, while a title of
                    // exactly 15 is shown whole. A null or blank title leaves the text unchanged.
                    if (location != null && !location.title.isNullOrBlank()) {

                        if (location.title.length > 15) {
                            itemView.findViewById<TextView>(R.id.feedPostLocation).text =
                                location.title.substring(0, 15) + ".."
                        } else {
                            itemView.findViewById<TextView>(R.id.feedPostLocation).text = location.title
                        }

                    }

                    // car

                    if (feedPost.car.code.isEmpty()) {
                        itemView.findViewById<LinearLayout>(R.id.carLinearLayout).visibility = View.GONE

                    } else {


                        // A post with a non-empty car code shows its own car. setupCarView below
                        // sets the same visibility again from the chosen car.
                        itemView.findViewById<LinearLayout>(R.id.carLinearLayout).visibility = View.VISIBLE

                        car = feedPost.car
                    }
                }

                // car holds the review's car, the question's car, the post's own car, or null, and
                // setupCarView decides the block's visibility from it.
                setupCarView(car)

                setupPostTitleAndDescription(feedPost)


                // Question rows skip the inline comments because hideComments was set above.
                if (!hideComments) {
                    setupPostComments(feedPost, position)

                }

            }


            // Counters are refreshed for every item type, including ONLY_MEDIA. Zero counts give
            // an empty label.
            itemView.findViewById<TextView>(R.id.likeTextView).text =
                    getCountString(feedPost.like_count, feedPost.canLike)

            if (feedPost.like_count > 0) {

                itemView.findViewById<TextView>(R.id.likeTextView).visibility = View.VISIBLE

            } else {

                itemView.findViewById<TextView>(R.id.likeTextView).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.commentTextView).text =
                    getCountString(feedPost.comment_count, true)

            itemView.findViewById<TextView>(R.id.shareTextView).text =
                    getCountString(feedPost.share_count, true)

            // The like button is the inverse of canLike: a post that can still be liked shows an
            // unfilled button.
            itemView.findViewById<LikeButton>(R.id.likeImageView).isLiked = !feedPost.canLike


            // Handlers are attached last so they capture the post that was just bound.
            setupHandlers(feedPost)


        }
    }

    /**
     * Formats with the default locale's grouping through NumberFormat.getInstance. For example,
     * 12345 becomes "12,345" in an English locale, and 0 or a negative count becomes "".
     */
    fun getCountString(count: Int, canLike: Boolean): String {
        return if (count > 0) NumberFormat.getInstance().format(count).toString() else ""
    }

    /**
     * Shows the post's lastComments in the nested comments list through a new CommentsAdapter on
     * each bind, or hides the list when comment_count is 0 or less. Taps on comments, replies,
     * long presses and "show all" all open the comment screen through showComment with the whole
     * post.
     */
    private fun setupPostComments(post: FeedPost, postPosition: Int) {

        val itemView = itemView

        if (post.comment_count > 0) {

            itemView.findViewById<RecyclerView>(R.id.comments_recycler).visibility = View.VISIBLE

            var comments = post.lastComments
            // The false argument and the settings after it configure the adapter as an inline
            // preview, with no more-comments loading and no best-answer picking.
            val adapter = CommentsAdapter(false, object : CommentsAdapter.Listener {
                override fun showAllCommentsClicked() {
                    // Opens the first preview comment. comments is the list captured when this row
                    // was bound.
                    feedListener.showComment(comments[0], 0, post)
                }

                override fun linkClicked(link: String, position: Int) {
                    feedListener.openLinkClicked(link)
                }

                override fun reportCommentClicked(postComment: FeedPostComment, position: Int) {
                    // Reports pass the post's bound position, not the comment's position in the
                    // preview list.
                    feedListener.reportCommentClicked(postComment, postPosition)
                }

                override fun toggleTheBestAnswer(postComment: FeedPostComment, position: Int) {
                }

                override fun mentionClicked(nickname: String, position: Int) {
                    feedListener.mentionClicked(nickname, position)
                }

                override fun commentClicked(position: Int, comment: FeedPostComment) {
                    feedListener.showComment(comment, position, post)
                }

                override fun commentLongClicked(position: Int, comment: FeedPostComment, v: View) {

                    feedListener.showComment(comment, position, post)
                }

                override fun deleteCommentClicked(postComment: FeedPostComment, position: Int) {

                }


                override fun replyComment(postComment: FeedPostComment, position: Int) {
                    feedListener.showComment(postComment, position, post)
                }

                override fun toggleLike(postComment: FeedPostComment, position: Int) {

                    feedListener.likeComment(postComment, position)
                }

                override fun loadMoreClicked(commentsAdapter: CommentsAdapter) {

                }

                override fun loadMoreRepliesClicked(
                    postComment: FeedPostComment,
                    position: Int
                ): Task<FeedPostCommentsDataModel> {

                    // Asking for more replies opens the comment screen rather than loading them
                    // inline. The returned task is built by the task helper from a closure object.
                    feedListener.showComment(postComment, this@TimelineViewHolder.position, post)

                    return task(TimelineViewHolderSetupPostCommentsMAdapterLoadMoreRepliesClickedClosure)
                }

                override fun viewLikesClicked(postComment: FeedPostComment, position: Int) {

                    feedListener.viewCommentLikes(postComment, position)
                }
            })
            // A fresh vertical LinearLayoutManager is set on each bind. Because stackFromEnd is
            // false, comments are listed from the top.
            val mLayoutManager = LinearLayoutManager(itemView.context)
            itemView.findViewById<RecyclerView>(R.id.comments_recycler).layoutManager = mLayoutManager
            itemView.findViewById<RecyclerView>(R.id.comments_recycler).adapter = adapter
            mLayoutManager.stackFromEnd = false
            adapter.hasMoreComents = false
            adapter.isInlinePost = true
            adapter.canPickTheBestAnswer = false
            adapter.updateComments(comments)
            // The remaining-comments count is copied from the post after the comments are handed
            // to the adapter.
            adapter.hasMoreCommentsCount = post.hasMoreCommentsCount


        } else {

            itemView.findViewById<RecyclerView>(R.id.comments_recycler).visibility = View.GONE
        }

    }


    /**
     * Shows the title and the text only when each is non-empty. Text longer than 140 characters is
     * cut to its first 140 plus "...". Tapping either the show-more label or the text swaps in the
     * full text and hides the label. Example: a 200-character text shows 143 characters until
     * tapped, while a 140-character text is shown whole and its click listener is cleared.
     */
    private fun setupPostTitleAndDescription(post: FeedPost) {

        val itemView = itemView

        if (post.title.isNullOrEmpty()) {

            itemView.findViewById<SocialTextView>(R.id.feedPostTitle).visibility = View.GONE
        } else {

            itemView.findViewById<SocialTextView>(R.id.feedPostTitle).visibility = View.VISIBLE
            itemView.findViewById<SocialTextView>(R.id.feedPostTitle).text = post.title
        }

        if (post.text.isNullOrEmpty()) {

            itemView.findViewById<SocialTextView>(R.id.feedPostText).visibility = View.GONE
        } else {

            itemView.findViewById<SocialTextView>(R.id.feedPostText).visibility = View.VISIBLE
            itemView.findViewById<SocialTextView>(R.id.feedPostText).setCaptionText(

                post.creator.nickname,
                post.text, feedPost = post, position = position
            )
        }

        val postLenghtToHideMoreText = 140

        if (post.text.length > postLenghtToHideMoreText) {

            itemView.findViewById<SocialTextView>(R.id.feedPostText).setCaptionText(

                post.creator.nickname,
                post.text.substring(0, postLenghtToHideMoreText) + "...", feedPost = post, position = position
            )

            itemView.findViewById<TextView>(R.id.showMore).visibility = View.VISIBLE

            itemView.findViewById<TextView>(R.id.showMore).setOnClickListener { _ ->

                itemView.findViewById<TextView>(R.id.showMore).visibility = View.GONE

                itemView.findViewById<SocialTextView>(R.id.feedPostText).setCaptionText(

                    post.creator.nickname, post.text, feedPost = post, position = position
                )
            }

            itemView.findViewById<SocialTextView>(R.id.feedPostText).setOnClickListener { _ ->

                itemView.findViewById<TextView>(R.id.showMore).visibility = View.GONE

                itemView.findViewById<SocialTextView>(R.id.feedPostText).setCaptionText(

                    post.creator.nickname, post.text, feedPost = post, position = position
                )
            }

        } else {

            // Short texts drop the expand listener so a recycled row does not keep one from a
            // longer post.
            itemView.findViewById<TextView>(R.id.showMore).visibility = View.GONE
            itemView.findViewById<SocialTextView>(R.id.feedPostText).setOnClickListener(null)
        }

    }


    /**
     * Builds the horizontal media carousel for a post, or hides it along with the indicator when
     * media is null or empty. A new FeedMediaRCAdapter is created on every call. It receives the
     * media, the post, the bound position, this holder as tap listener, the Kohii objects and the
     * current volumeOn.
     */
    private fun setupMediaView(post: FeedPost) {
        val itemView = itemView

        val media = post.media


        if (media == null || media.isEmpty()) {

            Log.d(
                "timelineviewholder",
                "post " + post.code + " from " + post.creator.nickname + " has no images"
            )

            itemView.findViewById<RelativeLayout>(R.id.relativeLayoutAssymImages).visibility = View.GONE
            (itemView.findViewById(R.id.indicator) as ScrollingPagerIndicator).visibility = View.GONE
        } else {

            Log.d(
                "timelineviewholder",
                "post " + post.code + " from " + post.creator.nickname + " has images. And we should show them"
            )

            // The page indicator appears only when there are two or more media items.
            itemView.findViewById<RelativeLayout>(R.id.relativeLayoutAssymImages).visibility = View.VISIBLE
            (itemView.findViewById(R.id.indicator) as ScrollingPagerIndicator).visibility =
                if (post.media.size > 1) View.VISIBLE else View.GONE

            (itemView.findViewById(R.id.feedPostMediaRC) as RecyclerView).apply {

                recyclerView = this

                // This local manager shadows the constructor's Kohii manager inside apply, which
                // is why that one is reached through this@TimelineViewHolder.
                val manager =
                    LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

                layoutManager = manager

                recyclerAdapter = FeedMediaRCAdapter(
                    post.media,
                    post,
                    adapterPosition,
                    this@TimelineViewHolder,
                    feedListener,
                    kohii, this@TimelineViewHolder.manager,
                    volumeOn
                )

                adapter = recyclerAdapter

                // PagerSnapHelper.attachToRecyclerView throws IllegalStateException if the
                // RecyclerView already has an OnFlingListener. Clearing it first lets a rebound
                // row attach a new snap helper to the same RecyclerView.
                setOnFlingListener(null)
                // Registers the carousel with the Kohii manager as a bucket so the manager tracks
                // the players inside it.
                this@TimelineViewHolder.manager.addBucket(this)

                // The snap helper makes each swipe settle on a single media item, and the
                // indicator is attached to the same RecyclerView so it follows the current page.
                val pagerSnapHelper = PagerSnapHelper()
                pagerSnapHelper.attachToRecyclerView(this)

                (itemView.findViewById(R.id.indicator) as ScrollingPagerIndicator).let { indicator ->
                    indicator.attachToRecyclerView(this)
                }


            }


            // The mute button appears only if at least one media item is a VIDEO. Its tap toggles
            // this holder's volume, with adapterPosition read at tap time.
            if (post.media.filter { it.type == FeedPostMediaType.VIDEO }.isEmpty()) {
                (itemView.findViewById(R.id.videoMuteUnmute) as ImageView).visibility =
                    View.GONE
            } else {
                (itemView.findViewById(R.id.videoMuteUnmute) as ImageView).visibility =
                    View.VISIBLE

                itemView.findViewById<ImageView>(R.id.videoMuteUnmute).setOnClickListener { _ ->
                    toggleVolume(adapterPosition, post)
                }
            }

        }
    }


    /**
     * Called from the mute button and, through AsymmetricRCAdapter.Listener, by the media adapter.
     * The listener always receives false together with the position. After that the holder's flag
     * and icon flip, for example from volume on to the mute icon.
     */
    override fun toggleVolume(position: Int, post: FeedPost) {

        feedListener.toggleVideoVolume(false, position)

        setVolumeOn(!volumeOn)

    }

    /**
     * Forwards a media tap to the listener with the item position and the post.
     */
    override fun asymmItemClick(position: Int, post: FeedPost) {
        feedListener.openMedia(position, post)
    }

    override fun editClick(position: Int, post: FeedPost) {

        TODO("Not yet implemented")

    }

    override fun deleteClick(position: Int, post: FeedPost) {

        TODO("Not yet implemented")

    }

    /**
     * A double tap on media runs the same toggle as the like button, so double-tapping an already
     * liked post removes the like.
     */
    override fun doubleClick(position: Int, post: FeedPost) {

        likeClicked(post, position)
    }

    // The bold, clickable username span is prepared, but only the caption is shown
    fun TextView.setCaptionText(username: String, caption: String, date: Date? = null, feedPost: FeedPost, position: Int) {

        val builder = SpannableStringBuilder()

        val userSpannable = SpannableString(username)
        userSpannable.setSpan(StyleSpan(Typeface.BOLD), 0, userSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // updateDrawState is overridden with an empty body, so the default link color and
        // underline are not applied. onClick opens the post author's profile.
        userSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                feedListener.openProfileClicked(feedPost, position)
            }

            override fun updateDrawState(ds: TextPaint) {
                // do not underline
            }
        }, 0, userSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        builder.append(

            caption

        )

        text = builder
        // LinkMovementMethod makes the view pass taps on to ClickableSpans in its text; it is set
        // again on every call.
        movementMethod = LinkMovementMethod.getInstance()

    }

    /**
     * Shows the volume-on icon if the layout has a mute button. It changes only the icon, not
     * volumeOn.
     */
    fun setVolumeOn(context: Context) {

        if (itemView.findViewById<ImageView>(R.id.videoMuteUnmute) != null) {
            itemView.findViewById<ImageView>(R.id.videoMuteUnmute)
                .setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_volume))
        }
    }

    /**
     * Shows the muted icon if the layout has a mute button. Like the overload above, it leaves
     * volumeOn unchanged.
     */
    fun setVolumeOff(context: Context) {

        if (itemView.findViewById<ImageView>(R.id.videoMuteUnmute) != null) {
            itemView.findViewById<ImageView>(R.id.videoMuteUnmute)
                .setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_volume_mute))
        }
    }


    /**
     * Stores the flag and swaps the icon to match; this is the only place volumeOn changes.
     */
    fun setVolumeOn(volumeOn: Boolean) {

        this.volumeOn = volumeOn

        if (volumeOn) {
            setVolumeOn(itemView.context)
        } else {
            setVolumeOff(itemView.context)
        }

    }

    companion object {

        private val MAIN_FEED_LAYOUT_RES = R.layout.main_feed_item
        private val LAYOUT_RES = R.layout.feed_item
        private val PROFILE_LAYOUT_RES = R.layout.profile_feed_item
        private val CAR_QUESTION_LAYOUT_RES = R.layout.car_question_feed_item
        private val CAR_REVIEW_LAYOUT_RES = R.layout.car_review_feed_item
        private val SUGGEST_LAYOUT_RES = R.layout.suggest_feed_item
        private val BANNER_LAYOUT_RES = R.layout.row_post_list_banner

        /**
         * Maps a TimelineAdapter view type to a holder class and layout, inflating without
         * attaching to the parent. listener must be non-null for every type, and
         * carQuestionFilterListener must also be non-null for the two header types; a null there
         * ends in a NullPointerException from !!. An unknown type throws IllegalArgumentException.
         */
        fun createViewHolder(
            parent: ViewGroup,
            type: Int,
            listener: TimelineAdapter.Listener?,
            carQuestionFilterListener: TimelineAdapter.CarQuestionFilterListener?,
            requestManager: RequestManager,
            kohii: Kohii,
            manager: Manager,
        ): TimelineViewHolder {

            val inflater = LayoutInflater.from(parent.context)

            val viewHolder: TimelineViewHolder


            when (type) {

                // Plain and video posts share the base class and the feed_item layout, and they
                // are the only holders that receive the Glide RequestManager.
                TimelineAdapter.TYPE_OTHER, TimelineAdapter.TYPE_VIDEO -> {


                    viewHolder = TimelineViewHolder(

                        inflater.inflate(R.layout.feed_item, parent, false),

                        listener!!,
                        kohii, manager
                    )


                    viewHolder.glideManager = requestManager

                }

                TimelineAdapter.TYPE_PROFILE -> {
                    viewHolder = TimelineProfileViewHolder(

                        inflater.inflate(R.layout.profile_feed_item, parent, false),
                        listener!!, kohii, manager
                    )
                }

                TimelineAdapter.TYPE_MAIN_FEED -> {
                    viewHolder = TimelineMainFeedViewHolder(

                        inflater.inflate(R.layout.main_feed_item, parent, false),
                        listener!!, kohii, manager
                    )
                }

                // The question and review header holders are the only ones that take
                // carQuestionFilterListener.
                TimelineAdapter.TYPE_CAR_QUESTION_HEADER -> {
                    viewHolder = TimelineCarQuestionViewHolder(
                        inflater.inflate(R.layout.car_question_feed_item, parent, false)!!,
                        listener!!,
                        carQuestionFilterListener!!,
                        kohii, manager
                    )
                }

                TimelineAdapter.TYPE_CAR_REVIEW_HEADER -> {
                    viewHolder = TimelineCarReviewViewHolder(
                        inflater.inflate(R.layout.car_review_feed_item, parent, false)!!,
                        listener!!,
                        carQuestionFilterListener!!,
                        kohii,
                        manager
                    )
                }

                TimelineAdapter.TYPE_SUGGEST -> {
                    viewHolder = TimelineSuggestViewHolder(

                        inflater.inflate(R.layout.suggest_feed_item, parent, false),
                        listener!!, kohii, manager
                    )
                }

                TimelineAdapter.TYPE_BANNER -> {
                    viewHolder = TimelineBannerViewHolder(

                        inflater.inflate(R.layout.row_post_list_banner, parent, false),
                        listener!!, kohii, manager
                    )
                }

                // Single question posts use their own holder class with the question_feed_item
                // layout.
                TimelineAdapter.TYPE_CAR_QUESTION -> {

                    viewHolder = TimelineQuestionViewHolder(

                        inflater.inflate(R.layout.question_feed_item, parent, false),
                        listener!!,
                        kohii, manager
                    )

                }

                TimelineAdapter.TYPE_FEED_HEADER -> {

                    viewHolder = TimelineFeedHeaderViewHolder(

                        inflater.inflate(R.layout.feed_header_item, parent, false),
                        listener!!, kohii, manager
                    )
                }

                else -> throw IllegalArgumentException("Non supported view type: $type")
            }
            // Every branch either assigns viewHolder or throws, so the value returned here is
            // always initialized.
            return viewHolder
        }
    }

}

/*
 * Fills one timeline row for a question post and handles taps coming from the suggested parts,
 * posts and profiles pagers. bind lets the base holder run first, then writes the post's title,
 * text, time, reply count and reply word, category, creator, location and best answer into views
 * looked up by id. Taps on the row, the car block and the reply button all call the adapter
 * listener's openComments with the same post. Taps on the best answer go to feedListener instead.
 * The pager callbacks either start PartsViewActivity or PostViewActivity, or pass profile actions
 * to the adapter listener.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.hendraanggrian.appcompat.widget.SocialTextView
import com.hendraanggrian.appcompat.widget.SocialView
import com.makeramen.roundedimageview.RoundedImageView

import kohii.v1.core.Manager
import kohii.v1.exoplayer.Kohii

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.model.Parts
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.parts.list.PartsViewActivity
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedPartsPagerAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedPostsPagerAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedProfilesPagerAdapter
import smf.kupiavto.utils.CommonUtils
import smf.kupiavto.utils.getFormattedText

class TimelineQuestionViewHolder(
    itemView: View,
    val listener: TimelineAdapter.Listener,
    kohii: Kohii,
    manager: Manager
) : TimelineViewHolder(itemView, listener, kohii, manager), SuggestedProfilesPagerAdapter.Listener,
    SuggestedPartsPagerAdapter.Listener, SuggestedPostsPagerAdapter.Listener {

    @RequiresApi(Build.VERSION_CODES.M)
    override fun bind(adapter: TimelineAdapter, timelineItem: TimelineItem) {
        // The base bind runs before anything here, so the views set below keep these values and
        // are not overwritten by the base holder afterwards.
        super.bind(adapter, timelineItem)
        val itemView = itemView
        // When the item has no feedPost, this method changes no views and sets no click handlers.
        timelineItem.feedPost?.let { post ->
            itemView.setOnClickListener {
                listener.openComments(post)
            }

            itemView.findViewById<LinearLayout>(R.id.carLinearLayout).setOnClickListener {
                listener.openComments(post)
            }

            itemView.findViewById<TextView>(R.id.btnReply).setOnClickListener {
                listener.openComments(post)
            }

            itemView.findViewById<SocialTextView>(R.id.feedPostTitle).text = post.title
            itemView.findViewById<SocialTextView>(R.id.feedPostText).text = post.text
            itemView.findViewById<TextView>(R.id.feedPostTime).text = CommonUtils.convertTime(post.timestamp)

            itemView.findViewById<TextView>(R.id.repliesCount).text = post.comment_count.toString()
            itemView.findViewById<TextView>(R.id.repliesCountText).text =
                getFormattedText(
                    post.comment_count, arrayListOf(
                        AvtoVseApplication.cx.resources.getString(R.string.a_otvet),
                        AvtoVseApplication.cx.resources.getString(R.string.a_otveta),
                        AvtoVseApplication.cx.resources.getString(R.string.a_otvetov)
                    )
                ).replaceFirst("${itemView.findViewById<TextView>(R.id.repliesCount).text} ".toString(), "")


            // Both branches set a colour: blueBG when there are no replies and greenBG otherwise.
            // A reused row therefore never keeps the previous post's colour.
            if (post.comment_count == 0) {
                itemView.findViewById<LinearLayout>(R.id.answersLayout)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.blueBG
                        )
                    )
            } else {
                itemView.findViewById<LinearLayout>(R.id.answersLayout)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.greenBG
                        )
                    )
            }

            smf.kupiavto.mvp.sn.common.loadImage(
                itemView.findViewById(R.id.categoryPic),
                post.carQuestion.category.icon.small
            )

            itemView.findViewById<TextView>(R.id.categoryTitle).text = post.carQuestion.category.title

            // Avatar, nickname and the verified badge are set only when the layout contains
            // userProfileAvatar. Layouts without it skip this whole block.
            if (itemView.findViewById<RoundedImageView>(R.id.userProfileAvatar) != null) {
                smf.kupiavto.mvp.sn.common.loadUserPhoto(
                    itemView.findViewById(R.id.userProfileAvatar),
                    post.creator.avatar.small
                )
                itemView.findViewById<TextView>(R.id.feedPostCreatorUsername).text = post.creator.nickname
                // A verified creator shows the badge and gets extra padding on the nickname.
                // Otherwise the badge is hidden.
                if (post.creator.verified) {
                    itemView.findViewById<ImageView>(R.id.verified).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.feedPostCreatorUsername)
                        .setPadding(8, 2, 0, 0)
                } else {
                    itemView.findViewById<ImageView>(R.id.verified).visibility = View.GONE
                }
            }


            // The country flag is loaded only if the layout has qFlagView. loadImageOrHide is
            // given the flag's small image.
            if (itemView.findViewById<ImageView>(R.id.qFlagView) != null) {
                smf.kupiavto.mvp.sn.common.loadImageOrHide(
                    itemView.findViewById(R.id.qFlagView),
                    post.creator.city.country.flag.small
                )
            }
            // The location line is always made visible and shows the creator's city title.
            itemView.findViewById<TextView>(R.id.feedPostLocation).visibility = View.VISIBLE;
            itemView.findViewById<TextView>(R.id.feedPostLocation).text = post.creator.city.title;

            // The best-answer block is shown only when a best answer exists and its code is not
            // empty. In every other case it is hidden.
            if (post.theBestAnswer != null && post.theBestAnswer.code.isNotEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.bestAnswer).visibility = View.VISIBLE;

                smf.kupiavto.mvp.sn.common.loadUserPhoto(
                    itemView.findViewById(R.id.bestAnswerPhoto),
                    post.theBestAnswer.creator.avatar.small
                );

                smf.kupiavto.mvp.sn.common.setCaptionText(
                    itemView.findViewById(R.id.bestAnswerText),
                    post.theBestAnswer.creator.nickname,
                    post.theBestAnswer.text,
                    post.theBestAnswer.time,
                    post.theBestAnswer.creator.verified
                );

                // A mention tap in the best answer passes the tapped text and this holder's
                // current adapterPosition to feedListener.
                itemView.findViewById<SocialTextView>(R.id.bestAnswerText)
                    .setOnMentionClickListener { _: SocialView, text: CharSequence ->
                        feedListener.mentionClicked(
                            text.toString(),
                            this.adapterPosition
                        )
                    };

                itemView.findViewById<LinearLayout>(R.id.bestAnswer).setOnClickListener {
                    // A tap on the best answer opens it through feedListener.showComment, passing
                    // 0 as the second argument and the parent post as the third.
                    feedListener.showComment(
                        post.theBestAnswer,
                        0,
                        post
                    );
                };

            } else {
                itemView.findViewById<LinearLayout>(R.id.bestAnswer).visibility = View.GONE;
            }
        }
    }

    override fun partsViewClicked(parts: Parts, itemId: Int) {

        // Opens the parts screen with "notification" set to true, the parts code, and the whole
        // Parts object under "parts_list".
        val intent = Intent(itemView.context, PartsViewActivity::class.java)
        intent.putExtra("notification", true)
        intent.putExtra("code", parts.code)
        intent.putExtra("parts_list", parts)

        itemView.context.startActivity(intent)
    }

    override fun postsViewClicked(post: Post, itemId: Int) {
        // The POSITION extra is this holder's position, not the itemId that the pager passed in.
        // The post and its type go in as separate extras.
        val intent = Intent(itemView.context, PostViewActivity::class.java)
        intent.putExtra(BaseActivity.POSITION, this.position)
        intent.putExtra(BaseActivity.POST_LIST, post)
        intent.putExtra(BaseActivity.POST_TYPE, post.type)

        itemView.context.startActivity(intent)
    }

    /**
     * Subscribe and unsubscribe are forwarded unchanged to the adapter listener.
     */
    override fun profileSubscribeClicked(profileData: ProfileData, itemId: Int) {
        listener.subscribe(profileData)
    }

    override fun profileUnsubscribeClicked(profileData: ProfileData, itemId: Int) {
        listener.unsubscribe(profileData)
    }

    override fun profileViewClicked(profileData: ProfileData, itemId: Int) {
        // The profile is wrapped in a FeedPost with only creator set, so openProfileClicked can
        // take it like a post. Every other FeedPost field keeps its default value.
        var item = FeedPost(
            creator = profileData
        );
        listener.openProfileClicked(item, itemId)
    }

}

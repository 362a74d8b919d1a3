/*
 * Recycler adapter that shows feed posts as cards with the creator's avatar, nickname, verified
 * badge, subscriber count and a preview image. New lists arrive through updateItems, which diffs
 * them against the current list so the view gets fine-grained change events. Binding reads the
 * post at a position and wires a click that reports the post and its position to the listener.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay.suggested

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_feed_post_item.view.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostMediaType
import smf.kupiavto.utils.getFormattedText

class SuggestedFeedPostPagerAdapter( private val listener : SuggestedQuestionsAdapter.Listener) :
        RecyclerView.Adapter<SuggestedFeedPostPagerAdapter.ViewHolder>() {

    private var items: List<FeedPost> = emptyList()

    /**
     * The diff must be computed against the old list before items is replaced; DiffUtil then posts
     * insert, remove and move events keyed by each post's code, and it runs on the calling thread.
     */
    fun updateItems(newPosts: List<FeedPost>) {
        val result =
                DiffUtil.calculateDiff(SimpleCallback(this.items, newPosts) { it.code })
        items = newPosts
        result.dispatchUpdatesTo(this)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.view.run {
            loadUserPhoto(userProfileAvatar,item.creator.avatar.small)
            feedPostCreatorUsername.text = item.creator.nickname
            if(item.creator.verified) {
                isVerified.visibility = View.VISIBLE
                // The padding shifts the nickname beside the verified badge.
                feedPostCreatorUsername.setPadding(8, 2, 0, 0)
            } else {
                isVerified.visibility = View.GONE
            }
            // Only the first media entry is shown; first() throws if the post has no media, so
            // every post must carry at least one.
            val media = item.media.first()
            if (media.type == FeedPostMediaType.IMAGE) {
                loadImage(feedPostImage, media.image.normal)
            } else {
                // Any type other than IMAGE is treated as video, and its thumbnail is shown
                // instead.
                loadImage(feedPostImage, media.video.thumbnail.normal)
            }
            // The count goes to getFormattedText with three forms of the subscribers word from the
            // app's resources.
            profileSubscribersText.text = getFormattedText(item.creator.subscriber_count, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.subscribers_one), AvtoVseApplication.cx.resources.getString(R.string.subscribers_two), AvtoVseApplication.cx.resources.getString(R.string.subscribers_three)))
            // The position captured here is the one at bind time.
            setOnClickListener { listener.postsViewClicked(item, position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestedFeedPostPagerAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_feed_post_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = items.size

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}

/*
 * Drives a RecyclerView timeline over one mutable list of TimelineItem, where index 0 normally
 * holds a header (profile, main feed, feed header or car question/review filter) and the rest are
 * posts, suggestions and banners. getItemViewType turns each item into a view-type code, and
 * onCreateViewHolder passes that code to TimelineViewHolder.createViewHolder together with the
 * listeners, Glide and the Kohii managers. The header update methods mutate items[0] in place and
 * notify position 0, while updatePosts appends at the end. Volume changes travel as VolumeInfo
 * payloads so holders can adjust sound without a full rebind. Most header methods index items[0]
 * directly, so a header item must exist before they are called.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager

import kohii.v1.core.Manager
import kohii.v1.exoplayer.Kohii
import kohii.v1.media.VolumeInfo

import smf.kupiavto.model.Car
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.models.FeedPostType
import smf.kupiavto.mvp.sn.models.Phone
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.TopMenuItem
import smf.kupiavto.mvp.sn.views.home.GarageAdapter
import smf.kupiavto.mvp.sn.views.home.ProfileTopMenuAdapter
import smf.kupiavto.mvp.sn.views.home.TopMenuAdapter

/**
 * The type decides which header view type is used and whether the constructor seeds a header item
 * through resetItems.
 */
class TimelineAdapter(private val type: TimelineType, private val glideManager: RequestManager,
                      private val kohii: Kohii, private val manager: Manager) :
    RecyclerView.Adapter<TimelineViewHolder>() {

    /**
     * The integer codes returned by getItemViewType, which reach createViewHolder as its viewType
     * argument.
     */
    companion object {
        private const val TAG = "Toro:Fb:Adapter"
        const val TYPE_OTHER = 1
        const val TYPE_VIDEO = 2
        const val TYPE_PROFILE = 3
        const val TYPE_MAIN_FEED = 4
        const val TYPE_MEDIA = 5
        const val TYPE_CAR_QUESTION_HEADER = 6
        const val TYPE_CAR_REVIEW_HEADER = 7
        const val TYPE_SUGGEST = 9
        const val TYPE_BANNER = 10
        const val TYPE_CAR_QUESTION = 11
        const val TYPE_FEED_HEADER = 12
    }

    private lateinit var userProfile: ProfileData
    var listener: Listener? = null
    var carQuestionFilterListener: CarQuestionFilterListener? = null
    /**
     * Position 0 is the header when one exists, and header items are created with id -1.
     */
    var items = mutableListOf<TimelineItem>()
    var itemIds = mutableListOf<Long>()
    var callback: Callback? = null
    /**
     * This value is applied to every holder when it is created, so it sets the sound state new
     * rows start with.
     */
    var volumeOn: Boolean = true

    /**
     * With an empty list this takes the first branch of resetItems, which adds a header with id -1
     * for MAIN_FEED, PROFILE and ONLY_FEED and sends no notification.
     */
    init {
        resetItems()
    }

    enum class TimelineType {
        PROFILE,  // page with profile data and feed;
        MAIN_FEED,  // main page with only feed;
        ONLY_MEDIA,  // only photos and videos in one scrollable container;
        ONLY_FEED,  // only feed without photo, video and profile data;
        CAR_QUESTIONS,  // page with car questions and filters;
        CAR_REVIEWS,  // page with car reviews and filters;
    }

    /**
     * The header is removed as well, so setLoading, updateGarage and the other methods that read
     * items[0] throw until a header is added again.
     */
    fun clearPosts() {
        val total = items.size
        items.clear()
        notifyItemRangeRemoved(0, total)
    }

    fun getItem(position: Int) = items[position]

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int) = items[position].id

    /**
     * The checks run in a fixed order. A feed post wins first, and a QUESTION post beats video.
     * Then SUGGEST and BANNER are checked. Any other item is treated as the header, and its code
     * comes from the TimelineType. For example, in CAR_REVIEWS an item with no feedPost that is
     * neither SUGGEST nor BANNER yields 7, while ONLY_MEDIA and MAIN_FEED both yield 4.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        if (item.feedPost != null) {
            if (item.feedPost.type == FeedPostType.QUESTION) {
                return TYPE_CAR_QUESTION
            }
            return if (item.feedPost.isVideo()) {
                TYPE_VIDEO
            } else {
                TYPE_OTHER
            }
        } else if (item.type == TimelineItemType.SUGGEST) {
            return TYPE_SUGGEST
        } else if (item.type == TimelineItemType.BANNER) {
            return TYPE_BANNER
        }
        return when (type) {
            TimelineType.PROFILE -> TYPE_PROFILE
            TimelineType.CAR_QUESTIONS -> TYPE_CAR_QUESTION_HEADER
            TimelineType.CAR_REVIEWS -> TYPE_CAR_REVIEW_HEADER
            TimelineType.ONLY_FEED -> TYPE_FEED_HEADER
            else -> TYPE_MAIN_FEED
        }
    }

    /**
     * Matches by id rather than by equality. The loop does not stop early, so with duplicate ids
     * the last match is removed. An unknown id changes nothing.
     */
    fun removeItem(item: TimelineItem) {
        var position = -1
        items.forEachIndexed { index, i ->
            if (i.id == item.id) {
                position = index
            }
        }
        if (position != -1) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * On a non-empty list this keeps whatever sits at index 0 and drops the rest. For example, 5
     * items leave 1 and notify the removal of range (1, 4).
     */
    fun resetItems() {
        if (items.isEmpty()) {
            if (type == TimelineType.MAIN_FEED || type == TimelineType.PROFILE || type == TimelineType.ONLY_FEED)
                items.add(TimelineItem(id = -1))
        } else {
            val total = items.size
            val headerTimeLine = items.first()
            items.clear()
            items.add(headerTimeLine)
            notifyItemRangeRemoved(1, total - 1)
        }
    }

    /**
     * Requires a non-empty list, because it writes to items[0].
     */
    fun setLoading(isLoading: Boolean) {
        items[0].isLoading = isLoading
        notifyItemChanged(0)
    }

    /**
     * Invoked by the click listener that onCreateViewHolder installs on every holder.
     */
    abstract class Callback {

        abstract fun onItemClick(viewHolder: TimelineViewHolder, view: View, item: TimelineItem, position: Int)

    }

    /**
     * Handed to every holder on creation. Because it extends the garage and top-menu adapter
     * listeners, an implementation must also satisfy those interfaces.
     */
    interface Listener : GarageAdapter.Listener, TopMenuAdapter.Listener, ProfileTopMenuAdapter.Listener {

        fun changeFeedPostType(type: FeedPostType)
        fun createQuestionClicked()
        fun createReviewClicked()
        fun createPostClicked()
        fun createProfileClicked()
        fun editProfile()
        fun createBusinessProfile()
        fun createSellPost()
        fun message(profile: ProfileData)
        fun upgradeBusinessProfile()
        fun showMyPosts(profile: ProfileData)
        fun showMyParts(profile: ProfileData)
        fun showMyReviews(profile: ProfileData)
        fun showMyServices(profile: ProfileData)
        fun subscribe(profile: ProfileData)
        fun unsubscribe(profile: ProfileData)
        fun showProfile(profile: ProfileData)
        fun viewSubscribers(profile: ProfileData)
        fun viewSubscriptions(profile: ProfileData)
        fun notificationsClicked()
        fun showCompanyClicked(url: String)
        fun showCarQuestionsClicked()
        fun writeToSupportClicked()
        fun createCarReviewClicked()
        fun showCarReviewsClicked()
        fun showCallClicked(phones: List<Phone>)
        fun showWtspClicked(phones: List<Phone>)
        fun pickCity()
        fun helpBtnClicked()

        // feeds
        fun toggleVideoVolume(muted: Boolean, position: Int)
        fun mentionClicked(text: String, position: Int)
        fun hashTagClicked(text: String, position: Int)
        fun openFeedPost(post: FeedPost)
        fun openMedia(postId: Int, post: FeedPost)
        fun openComments(post: FeedPost)
        fun loadLikes(post: FeedPost, position: Int)
        fun optionsClicked(post: FeedPost, position: Int, view: View)
        fun openProfileClicked(post: FeedPost, position: Int)
        fun toggleLike(post: FeedPost, position: Int)
        fun openLinkClicked(link: String)

        // comments
        fun showComment(postComment: FeedPostComment, position: Int, feedPost: FeedPost)
        fun viewCommentLikes(postComment: FeedPostComment, position: Int)
        fun reportCommentClicked(postComment: FeedPostComment, position: Int)
        fun likeComment(postComment: FeedPostComment, position: Int)

    }

    /**
     * Passed to each holder alongside Listener, for the filter controls in the car question
     * header.
     */
    interface CarQuestionFilterListener {

        fun selectCityClicked()
        fun cityClearClicked()
        fun selectCategoryClicked()
        fun categoryClearClicked()
        fun selectGenerationClicked()
        fun generationClearClicked()
        fun searchByText(text: String)
        fun createCarQuestionClicked()

    }

    /**
     * Sends the VolumeInfo as a payload to every video feed post except the one at position. The
     * payload overload of onBindViewHolder then only updates the holder's sound. indexOf uses
     * equality, so equal items resolve to the first one found.
     */
    fun toggleVolume(position: Int, volumeInfo: VolumeInfo) {

        val list = items.filter { it.type == TimelineItemType.FEED_POST && it.feedPost != null && it.feedPost.isVideo() }
        Log.d("volume", "found ${list.size} video items in the list")

        if (list.isNotEmpty()) {
            for (m in list) {
                var index = items.indexOf(m)
                Log.d("volume", "processing $index... ")
                if (position != index) {
                    Log.d("volume", " -> $volumeOn on $index")
                    notifyItemChanged(index, volumeInfo)
                }
            }
        }

        // make sure currently playing item is "synced" correctly.
        val item = items[position]
        // The item at position must be a feed post, or the !! throws. It is re-notified only when
        // its post carries more than one media, so a single-media item at position receives no
        // payload.
        if (item.feedPost!!.media.size > 1) {  // if multiple media
            notifyItemChanged(position, volumeInfo)
        }

    }

    /**
     * Appends only items the list does not already contain, by equality. Because they are added
     * contiguously at the end, one range insert covers them all. For example, with 10 items and 3
     * new posts of which 1 is present, the result is notifyItemRangeInserted(10, 2).
     */
    fun updatePosts(newPosts: List<TimelineItem>) {
        val prevSize = items.size
        var nextSize = 0
        newPosts.forEach { item ->
            if (!items.contains(item)) {
                items.add(item)
                nextSize++
            }
        }
        notifyItemRangeInserted(prevSize, nextSize)
    }

    /**
     * The emptiness guard keeps this from throwing before a header exists. Otherwise it stores the
     * uploading post on the header and redraws it.
     */
    fun updateUploadingPost(feedPost: FeedPost?, isLoading: Boolean) {
        if (!items.isNullOrEmpty()) {
            items[0].isUploading = isLoading
            items[0].uploadingFeedPost = feedPost
            notifyItemChanged(0)
        }
    }

    /**
     * An empty list gets a new header with id -1 and an insert notification, while an existing
     * header is updated in place and notified as changed.
     */
    fun updateProfileData(userProfile: ProfileData, topMenu: List<TopMenuItem>) {
        if (items.isEmpty()) {
            val i = TimelineItem(id = -1, userProfileData = userProfile)
            i.userTopMenu = topMenu
            items.add(i)
            notifyItemInserted(0)
        } else {
            items[0].userProfileData = userProfile
            items[0].userTopMenu = topMenu
            notifyItemChanged(0)
        }
    }

    /**
     * Does the same header update as updateProfileData, but passes topMenu through the constructor
     * when it creates the header, and always ends with a change notification for position 0.
     */
    fun updateProfileDataAndTopMenu(userProfile: ProfileData, topMenu: List<TopMenuItem>) {
        if (items.isEmpty()) {
            items.add(TimelineItem(id = -1, userProfileData = userProfile, userTopMenu = topMenu))
        } else {
            items[0].userProfileData = userProfile
            items[0].userTopMenu = topMenu
        }
        notifyItemChanged(0)
    }

    /**
     * Requires an existing header item, because it writes to items[0].
     */
    fun updateGarageAndTopMenu(garage: List<Car>, topMenu: List<TopMenuItem>) {
        items[0].userTopMenu = topMenu
        items[0].userGarage = garage
        notifyItemChanged(0)
    }

    fun updateTopMenu(topMenu: List<TopMenuItem>) {
        items[0].userTopMenu = topMenu
        notifyItemChanged(0)
    }

    fun updateGarage(garage: List<Car>) {
        items[0].userGarage = garage
        notifyItemChanged(0)
    }

    /**
     * Updates every post whose code matches, adding to its count and appending the new comments.
     * It returns the index of the last match, or 0 when none matches, which is the same value as
     * the header position.
     */
    fun updateComments(feedPost_code: String, addedComments: Int, addedCommentsList: ArrayList<FeedPostComment>): Int {
        var position = 0
        items.forEachIndexed { index, item ->
            if (item.feedPost != null && item.feedPost.code == feedPost_code) {
                item.feedPost.comment_count += addedComments
                item.feedPost.lastComments.addAll(addedCommentsList)
                notifyItemChanged(index)
                position = index
            }
        }
        return position
    }

    /**
     * The guard skips empty lists. Otherwise it writes the count into the header's existing filter
     * object.
     */
    fun updateTotalCountInHeader(totalCount: Int) {
        if (!items.isNullOrEmpty()) {
            items[0].carQuestionFilter.totalCount = totalCount
            notifyItemChanged(0)
        }
    }

    /**
     * Creates the header when the list is empty, and otherwise replaces the whole filter on the
     * existing header.
     */
    fun updateCarQuestionHeader(carQuestionFilterDto: CarQuestionFilterDto) {
        if (items.isEmpty()) {
            items.add(TimelineItem(id = -1, carQuestionFilter = carQuestionFilterDto))
        } else {
            items[0].carQuestionFilter = carQuestionFilterDto
        }
        notifyItemChanged(0)
    }

    /**
     * The position is read when the click happens, not when the holder is bound. NO_POSITION, for
     * example during a removal, suppresses the callback.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {
        val holder =
            TimelineViewHolder.createViewHolder(parent, viewType, listener, carQuestionFilterListener, glideManager, kohii, manager)
        holder.setClickListener { view ->
            val position = holder.adapterPosition
            if (callback != null && position != RecyclerView.NO_POSITION) {
                callback!!.onItemClick(holder, view, getItem(position), position)
            }
        }
        holder.setVolumeOn(volumeOn)
        return holder
    }

    /**
     * Lets the holder release its resources when RecyclerView recycles it.
     */
    override fun onViewRecycled(holder: TimelineViewHolder) {
        holder.onRecycled()
    }

    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
        holder.bind(this, getItem(position))
    }

    /**
     * Only the first VolumeInfo payload is used, and it toggles sound without rebinding. Any other
     * payload falls through to super, which performs the full bind through
     * onBindViewHolder(holder, position).
     */
    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int, payloads: MutableList<Any>) {
        val volumeInfo = payloads.firstOrNull { it is VolumeInfo } as VolumeInfo?
        if (volumeInfo != null) {
            holder.setVolumeOn(!volumeInfo.mute)
        } else
            super.onBindViewHolder(holder, position, payloads)
    }
}

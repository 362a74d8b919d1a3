/*
 * Binds the header row at the top of the main timeline feed. It covers toolbar progress, city
 * choice, the notification badge, a preview of a post being uploaded, and then either a
 * business-profile summary or a personal garage with navigation cards, tag shortcuts and counters.
 * All work happens in bind, which reads one TimelineItem and its userProfileData and writes to
 * views found by id on every call. Nothing is cached between binds, so a recycled holder is driven
 * entirely by the item it receives. Clicks go either to the TimelineAdapter.Listener or straight
 * to activities through Intent and Navigator using itemView.context. Counters come from the
 * profile's topMenu and from the selected car's garageMenu.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import java.text.NumberFormat

import kohii.v1.core.Manager
import kohii.v1.exoplayer.Kohii

import me.gujun.android.taggroup.TagGroup

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.model.TopMenuType
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.base.Navigator
import smf.kupiavto.mvp.companies.list.CompaniesListActivity
import smf.kupiavto.mvp.insurance.MainInsuranceActivity
import smf.kupiavto.mvp.penalty.sn.SNPenaltyActivity
import smf.kupiavto.mvp.radar.mapbox.MapboxRadarActivity
import smf.kupiavto.mvp.services.list.ServicesTagAdapter
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.mvp.sn.common.loadImageURI
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostMediaType
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.models.TopMenuItemType
import smf.kupiavto.mvp.sn.views.carQuestion.list.CarQuestionListActivity
import smf.kupiavto.mvp.sn.views.home.FeedListListenerImpl
import smf.kupiavto.mvp.sn.views.home.GarageAdapter
import smf.kupiavto.mvp.sn.views.parts.SNPartsListActivity
import smf.kupiavto.mvp.sn.views.posts.SNPostsListsActivity
import smf.kupiavto.mvp.vinCheck.HomeVinCheckActivity
import smf.kupiavto.utils.CommonUtils

/**
 * Passes the listener, kohii and manager on to TimelineViewHolder and keeps the listener as a
 * property so the click lambdas created in bind can reach it. It also implements
 * ServicesTagAdapter.Listener, although the TagGroups bound here use their own click listeners
 * instead.
 */
class TimelineMainFeedViewHolder(itemView: View, val listener: TimelineAdapter.Listener, kohii: Kohii, manager: Manager) :
    TimelineViewHolder(itemView, listener, kohii, manager), ServicesTagAdapter.Listener {

    /**
     * The override runs super.bind first, then fills the header from the item. Every listener is
     * reassigned on each call, so a lambda always captures the timelineItem of the latest bind
     * rather than one from an earlier use of this holder.
     */
    override fun bind(adapter: TimelineAdapter, timelineItem: TimelineItem) {
        super.bind(adapter, timelineItem)
        // The whole body is guarded by userProfileData. When it is null, only super.bind runs, and
        // the header views keep whatever visibility and text an earlier item left on them.
        if (timelineItem.userProfileData != null) {
            val position = adapterPosition
            val itemView = itemView
            // isLoading drives feedToolbarProgress here, and the same flag drives a second bar,
            // feed_toolbar_progress_bar, further down. Both bars are shown together and hidden
            // together.
            if (timelineItem.isLoading) {

                itemView.findViewById<ProgressBar>(R.id.feedToolbarProgress).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<ProgressBar>(R.id.feedToolbarProgress).visibility =
                    View.GONE
            }
            // An identifier above zero counts as a chosen city: its title is shown and tapping the
            // block reopens the picker. Otherwise, a profile with id above zero calls pickCity
            // directly during binding, not on a click. For example, city identifier 0 with profile
            // id 15 opens the picker on every bind, while identifier 0 with id 0 takes neither
            // branch and leaves cityTitle as it was.
            if (timelineItem.userProfileData.city.identifier > 0) {
                itemView.findViewById<TextView>(R.id.cityTitle).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.cityTitle).text = timelineItem.userProfileData.city.title
                itemView.findViewById<LinearLayout>(R.id.cityBlock).setOnClickListener {
                    listener.pickCity()
                }
            } else if (timelineItem.userProfileData.id > 0) {
                listener.pickCity()
            }
            itemView.findViewById<ImageButton>(R.id.notificationIcon).setOnClickListener {
                listener.notificationsClicked()
            }
            // The badge is shown only for a positive count, and the number goes through
            // CommonUtils.countSuffix for display. Zero or a negative count hides it.
            if (timelineItem.notificationsCount > 0) {
                itemView.findViewById<TextView>(R.id.notificationIconBadge).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.notificationIconBadge).text =
                    CommonUtils.countSuffix(timelineItem.notificationsCount)
            } else {
                itemView.findViewById<TextView>(R.id.notificationIconBadge).visibility = View.GONE
            }
            if (timelineItem.isLoading) {
                itemView.findViewById<ProgressBar>(R.id.feed_toolbar_progress_bar).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ProgressBar>(R.id.feed_toolbar_progress_bar).visibility = View.GONE
            }
            // The upload card shows a thumbnail of the first media item only. Local media goes
            // through loadImageURI and remote media through loadImage. Either way, IMAGE items use
            // image.small and any other type uses video.thumbnail.small.
            if (timelineItem.isUploading) {
                val post = timelineItem.uploadingFeedPost
                itemView.findViewById<CardView>(R.id.uploadingPostInfo).visibility = View.VISIBLE
                // When the post is null or has no media, the thumbnail view is hidden but the card
                // itself stays visible.
                if (post != null && !post.media.isEmpty()) {
                    val m = post.media[0]
                    if (m.isLocal) {
                        if (m.type == FeedPostMediaType.IMAGE) {
                            itemView.findViewById<ImageView>(R.id.uploadImageView).loadImageURI(
                                    m.image.small)
                        } else {
                            itemView.findViewById<ImageView>(R.id.uploadImageView).loadImageURI(
                                    m.video.thumbnail.small)
                        }
                    } else {
                        if (m.type == FeedPostMediaType.IMAGE) {
                            itemView.findViewById<ImageView>(R.id.uploadImageView).loadImage(
                                    m.image.small)
                        } else {


                            itemView.findViewById<ImageView>(R.id.uploadImageView).loadImage(
                                    m.video.thumbnail.small)
                        }
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.uploadImageView).visibility = View.GONE
                }
            } else {
                itemView.findViewById<CardView>(R.id.uploadingPostInfo).visibility = View.GONE
            }
            val userProfile = timelineItem.userProfileData
            // BUSINESS profiles get the business block and lose the garage. Every other
            // ProfileType takes the garage branch below.
            if (userProfile.type == ProfileType.BUSINESS) {
                itemView.findViewById<LinearLayout>(R.id.businessProfileBlock).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.garageBlock).visibility = View.GONE
                // The verified mark follows userProfile.verified on each bind, so a recycled view
                // never keeps the mark from a previous profile.
                itemView.findViewById<ImageView>(R.id.mainFeed_isVerified).visibility =
                    if (userProfile.verified) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.mainFeed_username_text).text = userProfile.nickname
                itemView.findViewById<CircleImageView>(R.id.mainFeed_profile_image).loadUserPhoto(
                        userProfile.avatar.small)
                itemView.findViewById<TextView>(R.id.requestsCityTitle).text = userProfile.city.title
                itemView.findViewById<TextView>(R.id.showProfileBtn).setOnClickListener {
                    listener.showProfile(userProfile)
                }
                itemView.findViewById<TextView>(R.id.showAllQuestions).setOnClickListener {
                    listener.showCarQuestionsClicked()
                }
                // The three counters all go through CommonUtils.countSuffix. They read
                // questionsCountForMe, questionsCount and reviews_count.
                itemView.findViewById<TextView>(R.id.questionCountForMe).text =
                    CommonUtils.countSuffix(userProfile.questionsCountForMe)
                itemView.findViewById<TextView>(R.id.questionCount).text =
                    CommonUtils.countSuffix(userProfile.questionsCount)
                itemView.findViewById<TextView>(R.id.topMenuReviewsCount).text =
                    CommonUtils.countSuffix(userProfile.reviews_count)
                itemView.findViewById<LinearLayout>(R.id.myReviews).setOnClickListener {
                    listener.showMyReviews(userProfile)
                }
                // The myAds block is wired to upgradeBusinessProfile on the listener.
                itemView.findViewById<LinearLayout>(R.id.myAds).setOnClickListener {
                    listener.upgradeBusinessProfile()
                }
            } else {
                // This is the garage layout for non-business profiles.
                itemView.findViewById<LinearLayout>(R.id.businessProfileBlock).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.garageBlock).visibility = View.VISIBLE
                // A new horizontal layout manager is built on each bind. It is attached to the
                // garage list only when the garage has cars, and the scroll to the selected car
                // near the end of bind uses this same instance.
                val layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                // With no cars, the list is hidden and the emptyGarage placeholder is shown
                // instead. Tapping the placeholder asks the listener to add a car.
                if (timelineItem.userGarage.isEmpty()) {
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewGarage).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(R.id.emptyGarage).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.emptyGarage).setOnClickListener {
                        listener.garageAddCarClicked()
                    }
                } else {
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewGarage).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.emptyGarage).visibility = View.GONE
                    // A fresh GarageAdapter receives the listener so that taps on garage items
                    // reach the same callbacks as the rest of the header.
                    val adapter = GarageAdapter(listener)
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewGarage).adapter = adapter
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewGarage).layoutManager = layoutManager
                    // SnapHelper.attachToRecyclerView throws if the RecyclerView already has an
                    // OnFlingListener. Because this same list is rebound many times, the fling
                    // listener left by the previous LinearSnapHelper is cleared before a new one
                    // is attached.
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewGarage).onFlingListener = null
                    val snapHelper = LinearSnapHelper()
                    snapHelper.attachToRecyclerView(itemView.findViewById<RecyclerView>(R.id.recyclerViewGarage))
                    adapter.updateItems(timelineItem.userGarage)
                    // The listener must be a FeedListListenerImpl for this cast to succeed. Its
                    // scroll listener is removed before being added, so repeated binds register it
                    // only once on the garage list.
                    if ((listener as FeedListListenerImpl).getScrollListener() != null) {
                        itemView.findViewById<RecyclerView>(R.id.recyclerViewGarage).removeOnScrollListener(listener.getScrollListener()!!)
                        itemView.findViewById<RecyclerView>(R.id.recyclerViewGarage).addOnScrollListener(listener.getScrollListener()!!)
                    }
                }
                // Opens parts with Referrer.MAIN and PartsType.GENERATION. The selected car is
                // passed when there is one, and null otherwise.
                itemView.findViewById<CardView>(R.id.partsCard).setOnClickListener { v ->
                    val ctx = itemView.context
                    if (timelineItem.selectedCar != null) {
                        Navigator.toParts(ctx, CommonFilterAdapter.Referrer.MAIN, null, null, timelineItem.selectedCar!!, SNPartsListActivity.PartsType.GENERATION)
                    } else {
                        Navigator.toParts(ctx, CommonFilterAdapter.Referrer.MAIN, null, null, null, SNPartsListActivity.PartsType.GENERATION)
                    }
                }
                // The "car" extra is put even when selectedCar is null, so CompaniesListActivity
                // receives a null value under that key.
                itemView.findViewById<CardView>(R.id.servicesCard).setOnClickListener { v ->
                    val intent = Intent(itemView.context, CompaniesListActivity::class.java)
                    intent.putExtra("car", timelineItem.selectedCar)
                    itemView.context.startActivity(intent)
                }
                itemView.findViewById<CardView>(R.id.penaltiesCard).setOnClickListener { v ->
                    val intent = Intent(itemView.context, SNPenaltyActivity::class.java)
                    itemView.context.startActivity(intent)
                }
                itemView.findViewById<CardView>(R.id.insuranceCard).setOnClickListener { v ->
                    val intent = Intent(itemView.context, MainInsuranceActivity::class.java)
                    itemView.context.startActivity(intent)
                }
                // The click handler below matches these labels by exact string. Any label changed
                // here must also change in the when branches, and a tag with no matching branch
                // does nothing when tapped.
                val tags = arrayListOf("Запчасти", "СТО и услуги", "Вопросы по авто")
                itemView.findViewById<TagGroup>(R.id.servicesTags).setTags(tags)
                itemView.findViewById<TagGroup>(R.id.servicesTags).setOnTagClickListener { s ->
                    when (s) {
                        "Вопросы по авто" -> {
                            CarQuestionListActivity.start(itemView.context, "")
                        }
                        "Запчасти" -> {
                            Navigator.toParts(itemView.context, CommonFilterAdapter.Referrer.MAIN)
                        }
                        "СТО и услуги" -> {
                            val intent = Intent(itemView.context, CompaniesListActivity::class.java)
                            itemView.context.startActivity(intent)
                        }
                    }
                }
                // The cast to MainActivity means this card works only when the holder's context is
                // that activity. The same Navigator.showPosts action is wired to filterPosts and
                // filterPostsImage further down.
                itemView.findViewById<CardView>(R.id.postsCard).setOnClickListener {
                    Navigator.showPosts(itemView.context, (itemView.context as MainActivity).layoutInflater)
                }
                itemView.findViewById<CardView>(R.id.questionsCard).setOnClickListener {
                    listener.showCarQuestionsClicked()
                }
                itemView.findViewById<CardView>(R.id.vinCard).setOnClickListener {
                    val intent = Intent(itemView.context, HomeVinCheckActivity::class.java)
                    itemView.context.startActivity(intent)
                }
                itemView.findViewById<CardView>(R.id.radarCard).setOnClickListener {
                    val intent = Intent(itemView.context, MapboxRadarActivity::class.java)
                    itemView.context.startActivity(intent)
                }
                // The click handler below maps these tags by index, not by text. Index 0 gives
                // AUCTION, index 3 gives NEW_CAR_GENERATION and index 4 gives BUY. Any other tag,
                // meaning index 1 or 2, sends the three types PRODAM, AUCTION and OBMEN. For
                // example, tapping tags2[2] starts SNPostsListsActivity with [PRODAM, AUCTION,
                // OBMEN], and reordering this list changes which types each tag sends.
                val tags2 = arrayListOf("Аукцион авто", "Обмен авто", "Продажа авто", "Новые авто из салонов", "Куплю авто")
                itemView.findViewById<TagGroup>(R.id.postTags).setTags(tags2)
                itemView.findViewById<TagGroup>(R.id.postTags).setOnTagClickListener { s ->
                    val types = ArrayList<Int>()
                    if (s == tags2[0]) {
                        types.add(AvtoVseApplication.AUCTION)
                    } else if (s == tags2[3]) {
                        types.add(AvtoVseApplication.NEW_CAR_GENERATION)
                    } else if (s == tags2[4]) {
                        types.add(AvtoVseApplication.BUY)
                    } else {
                        types.add(AvtoVseApplication.PRODAM)
                        types.add(AvtoVseApplication.AUCTION)
                        types.add(AvtoVseApplication.OBMEN)
                    }
                    val intent = Intent(itemView.context, SNPostsListsActivity::class.java)
                    // The type list goes to SNPostsListsActivity as an ArrayList under the key
                    // "postTypes".
                    intent.putExtra("postTypes", types)
                    itemView.context.startActivity(intent)
                }
                itemView.findViewById<CardView>(R.id.postsCard).setOnClickListener {
                    Navigator.showPosts(itemView.context, (itemView.context as MainActivity).layoutInflater)
                }

                // filterPosts and filterPostsImage both open the same posts chooser as postsCard.
                itemView.findViewById<TextView>(R.id.filterPosts).setOnClickListener {
                    Navigator.showPosts(itemView.context, (itemView.context as MainActivity).layoutInflater)
                }
                itemView.findViewById<ImageView>(R.id.filterPostsImage).setOnClickListener {
                    Navigator.showPosts(itemView.context, (itemView.context as MainActivity).layoutInflater)
                }
                itemView.findViewById<TextView>(R.id.createPostBtn).setOnClickListener {
                    listener.createSellPost()
                }

                // userProfile1 refers to the same userProfileData object as userProfile above.
                val userProfile1 = timelineItem.userProfileData

                // The vin and radar counters are hidden before the loop. A profile whose topMenu
                // lacks those entries therefore shows no stale number from a previous bind.
                itemView.findViewById<TextView>(R.id.vinCardCount).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.vinCardCountStr).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.radarCardCount).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.radarCardCountStr).visibility = View.GONE
                for (menuItem in userProfile1.topMenu) {
                    // A positive posts count is formatted with the default-locale NumberFormat and
                    // joined to countsStr in a single view. For example, counts 1500 under an
                    // English locale gives "1,500", then a space, then countsStr.
                    if (menuItem.type == TopMenuType.POSTS) {
                        if (menuItem.counts > 0) {
                            itemView.findViewById<TextView>(R.id.postsCardCountStr).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.postsCardCountStr).text = NumberFormat.getInstance()
                                .format(menuItem.counts) + " " + menuItem.countsStr
                        }
                    } else if (menuItem.type == TopMenuType.RADAR) {
                        if (menuItem.counts > 0) {
                            itemView.findViewById<TextView>(R.id.radarCardCount).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.radarCardCountStr).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.radarCardCount).text = NumberFormat.getInstance()
                                .format(menuItem.counts).toString()
                            itemView.findViewById<TextView>(R.id.radarCardCountStr).text = menuItem.countsStr
                        } else {
                            itemView.findViewById<TextView>(R.id.radarCardCount).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.radarCardCountStr).visibility = View.GONE
                        }
                    } else if (menuItem.type == TopMenuType.VIN_CHECK) {
                        if (menuItem.counts > 0) {
                            itemView.findViewById<TextView>(R.id.vinCardCount).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.vinCardCountStr).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.vinCardCount).text = NumberFormat.getInstance()
                                .format(menuItem.counts).toString()
                            itemView.findViewById<TextView>(R.id.vinCardCountStr).text = menuItem.countsStr

                        } else {
                            itemView.findViewById<TextView>(R.id.vinCardCount).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.vinCardCountStr).visibility = View.GONE
                        }
                    }
                }

                // Per-car counters are filled only when a car is selected. First the garage list
                // is scrolled to selectedCarIndex, then every card counter is hidden, so only
                // entries present in garageMenu appear again.
                if (timelineItem.selectedCar != null) {
                    layoutManager.scrollToPosition(timelineItem.selectedCarIndex)
                    itemView.findViewById<TextView>(R.id.partsCardCount).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.partsCardCountStr).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.servicesCardCount).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.servicesCardCountStr).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.penaltiesCardCountStr).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.penaltiesCardCount).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.insuranceCardCountStr).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.insuranceCardCount).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.questionsCardCountStr).visibility =
                        View.GONE
                    val carHashMap = ArrayList<Int>()
                    for (menuItem in timelineItem.selectedCar!!.garageMenu) {
                        // Parts and services follow the same pattern as radar: a positive count
                        // shows the number and its label, and anything else hides both.
                        if (menuItem.type == TopMenuItemType.PARTS) {
                            if (menuItem.counts > 0) {
                                itemView.findViewById<TextView>(R.id.partsCardCount).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.partsCardCountStr).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.partsCardCount).text = NumberFormat.getInstance()
                                    .format(menuItem.counts).toString()
                                itemView.findViewById<TextView>(R.id.partsCardCountStr).text = menuItem.countsStr

                            } else {
                                itemView.findViewById<TextView>(R.id.partsCardCount).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.partsCardCountStr).visibility = View.GONE
                            }
                        } else if (menuItem.type == TopMenuItemType.SERVICES) {
                            if (menuItem.counts > 0) {
                                itemView.findViewById<TextView>(R.id.servicesCardCount).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.servicesCardCountStr).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.servicesCardCount).text = NumberFormat.getInstance()
                                    .format(menuItem.counts).toString()
                                itemView.findViewById<TextView>(R.id.servicesCardCountStr).text = menuItem.countsStr
                            } else {
                                itemView.findViewById<TextView>(R.id.servicesCardCount).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.servicesCardCountStr).visibility = View.GONE
                            }
                        } else if (menuItem.type == TopMenuItemType.CAR_QUESTIONS) {
                            // The questions line is shown whenever the menu has this entry, and
                            // its text is chosen by a fallback. A positive count gives the
                            // formatted count plus countsStr; otherwise a non-empty countsStr is
                            // shown alone. If neither holds, a fixed string from
                            // AvtoVseApplication.cx resources is used. For example, counts 0 with
                            // an empty countsStr shows that resource string.
                            itemView.findViewById<TextView>(R.id.questionsCardCountStr).visibility = View.VISIBLE
                            if (menuItem.counts > 0) {
                                itemView.findViewById<TextView>(R.id.questionsCardCountStr).text =
                                    NumberFormat.getInstance().format(menuItem.counts) + " " + menuItem.countsStr
                            } else if (menuItem.countsStr.isNotEmpty()) {
                                itemView.findViewById<TextView>(R.id.questionsCardCountStr).text = menuItem.countsStr
                            } else {
                                itemView.findViewById<TextView>(R.id.questionsCardCountStr).text =
                                    AvtoVseApplication.cx.resources.getString(R.string.a_vash_vopros_mozhet_byti_uzhe_reshen_takimi_zhe_avtovladelitsami)
                            }
                        } else if (menuItem.type == TopMenuItemType.PENALTIES) {
                            // For penalties and insurance, the number and the label are set
                            // independently: the number appears only for a positive count, and the
                            // label only for a non-empty countsStr. Neither branch hides anything
                            // itself; both rely on the reset done before this loop.
                            if (menuItem.counts > 0) {
                                itemView.findViewById<TextView>(R.id.penaltiesCardCount).visibility = View.VISIBLE

                                itemView.findViewById<TextView>(R.id.penaltiesCardCount).text =
                                    NumberFormat.getInstance().format(menuItem.counts).toString()
                            }
                            if (menuItem.countsStr.isNotEmpty()) {
                                itemView.findViewById<TextView>(R.id.penaltiesCardCountStr).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.penaltiesCardCountStr).text = menuItem.countsStr
                            }
                        } else if (menuItem.type == TopMenuItemType.INSURANCE) {
                            if (menuItem.counts > 0) {
                                itemView.findViewById<TextView>(R.id.insuranceCardCount).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.insuranceCardCount).text =
                                    NumberFormat.getInstance().format(menuItem.counts).toString()
                            }
                            if (menuItem.countsStr.isNotEmpty()) {
                                itemView.findViewById<TextView>(R.id.insuranceCardCountStr).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.insuranceCardCountStr).text = menuItem.countsStr
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tag clicks delivered through ServicesTagAdapter.Listener are ignored by this holder.
     */
    override fun itemClick(tag: String) {
    }

    override fun editClick(position: Int, post: FeedPost) {
        TODO("Not yet implemented")
    }

    override fun deleteClick(position: Int, post: FeedPost) {
        TODO("Not yet implemented")
    }
}

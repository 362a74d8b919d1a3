/*
 * Shows the home timeline in a RecyclerView through a TimelineAdapter whose row 0 is a header item
 * holding the profile, garage, top menu, notification count and feed type. Once the auth guard
 * emits a profile, initViews builds the adapter and layout manager, and initModel then creates
 * HomeViewModel. That order is required, because initModel reads feedAdapter and currentProfile.
 * LiveData observers copy posts, unread counts, uploading posts and cars into adapter items. Row
 * actions come back through FeedListListenerImpl callbacks, which call the view model or
 * repositories and then edit feedAdapter.items in place. Kohii drives video playback in the same
 * RecyclerView and is locked while the fragment is paused.
 */
package smf.kupiavto.mvp.sn.views.home

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.kaopiz.kprogresshud.KProgressHUD

import kohii.v1.core.Manager
import kohii.v1.core.Scope
import kohii.v1.exoplayer.Kohii
import kohii.v1.media.VolumeInfo

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.model.Car
import smf.kupiavto.model.City
import smf.kupiavto.mvp.common.ReviewApi
import smf.kupiavto.mvp.dialogs.UpdateNewVersionDialog
import smf.kupiavto.mvp.sn.common.FeedImressionsScrollListener
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.common.setupAuthGuard
import smf.kupiavto.mvp.sn.common.showToast
import smf.kupiavto.mvp.sn.common.spotlight.MySpotlightTarget
import smf.kupiavto.mvp.sn.common.spotlight.SpotlightHelper
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.models.FeedPostType
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.views.common.PickCityFragment
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItem
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItemType
import smf.kupiavto.utils.getFormattedText

/**
 * Also receives impression callbacks from FeedImressionsScrollListener. Most of its state is
 * lateinit and filled in stages, so many methods check isInitialized before touching it.
 */
class SNHomeFragment : SNBaseFragment(),
    View.OnClickListener,
    FeedImressionsScrollListener.Listener {
    /**
     * Progress overlay created lazily by triggerHud on the first loading call and reused after
     * that.
     */
    lateinit var hud: KProgressHUD
    /**
     * Kohii instance and the manager registered for this fragment in onViewCreated. The manager
     * has the feed RecyclerView as its bucket and is locked and unlocked in onPause and onResume.
     */
    lateinit var kohii: Kohii
    lateinit var manager: Manager
    /**
     * Layout manager set on the feed in initViews. addScroll needs it before it can attach endless
     * paging.
     */
    lateinit var layManager: LinearLayoutManager
    /**
     * Routes row events from the adapter to the callbacks installed in initModel, and is kept in
     * step with currentProfile.
     */
    lateinit var listenerImpl: FeedListListenerImpl

    /**
     * Endless paging listener rebuilt on each addScroll. It stays null until addScroll finds both
     * the view and layManager, so callers use ?. on it.
     */
    private var scrollListener: EndlessRecyclerViewScrollListener? = null


    /**
     * Attaches paging and impression listeners to the feed. It does nothing until the view and
     * layManager exist, which is why onResume calls it again after onCreate.
     */
    private fun addScroll() {
        Log.d("endless", "add scroll called")
            if (this.view?.findViewById<RecyclerView>(R.id.recyclerViewFeed) != null && this::layManager.isInitialized) {
                Log.d("endless", "recyclerView is not null and layManager")

                scrollListener = object :
                    EndlessRecyclerViewScrollListener(
                        layManager
                    ) {
                    override fun onLoadMore(current_page: Int) {
                        // code here to add another items to the list when it scrolls down
                        val page = mViewModel.currentFeedPostsPage + 1
                        Log.d("endless", "onLoadMore: $page scroll: $current_page")
                        if (this@SNHomeFragment::mViewModel.isInitialized) {
                            Log.d("endless", " ++ model initialized")
                            // On the first page the home blocks are loaded first, and posts are
                            // requested only in the success callback. This puts blocks ahead of
                            // posts.
                            if (page == 1) {
                                mViewModel.loadBlocks(page).addOnSuccessListener {
                                    mViewModel.loadPosts(page, mViewModel.feedID)
                                }
                            } else {
                                mViewModel.loadPosts(page, mViewModel.feedID)
                            }
                        } else {
                            Log.d("endless", " -- model not initialized")
                        }
                    }
                }
                // All scroll listeners are removed before adding, so repeated calls from onCreate
                // and every onResume do not stack duplicate paging or impression listeners.
                this.view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!
                    .clearOnScrollListeners()

                this.view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!
                    .addOnScrollListener(scrollListener as EndlessRecyclerViewScrollListener)
                // The impression listener reports back through onImpression with an adapter
                // position and a value.
                feedImpressionsListener = FeedImressionsScrollListener(this)
                this.view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!
                    .addOnScrollListener(feedImpressionsListener)
            }
    }

    /**
     * Profile received from the auth guard. initModel, chooseCity and the guest checks in the
     * callbacks read it, so it must be set before initModel runs.
     */
    lateinit var currentProfile: ProfileData
    lateinit var mViewModel: HomeViewModel
    lateinit var feedImpressionsListener: FeedImressionsScrollListener

    /**
     * Opens the city picker. On a pick it reports the change, shows the progress overlay, saves
     * the new city, reloads the profile, and only then refreshes the header row's profile, garage
     * and top menu.
     */
    fun chooseCity() {
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        val dialog = PickCityFragment(currentProfile.city)
        dialog.show(ft, "filter_city")
        dialog.setOnItemPostCardListener { item, _ ->
            val city = item as City
            ReportStats.report("city_change").param("city_id", city.identifier)
                .param("city_title", city.title)
                .send()
            BaseActivity.showLog("SelectedValue", city.toString())
            triggerHud(loading = true, text = AvtoVseApplication.cx.resources.getString(R.string.a_sohryanyaem_dannye))
            val app = (requireActivity().application as AvtoVseApplication)
            // The two calls are chained, so the profile reload starts only after the city change
            // has succeeded. A failure at either step hides the overlay and shows the error
            // message in a toast.
            app.commonDataRepository.changeCity(city.identifier).addOnSuccessListener {
                app.commonDataRepository.reloadProfileData().addOnSuccessListener {
                    feedAdapter.items[0].userProfileData = it
                    feedAdapter.updateGarageAndTopMenu(
                        app.garageDataRepository.getCars().value!!, app.commonDataRepository.getTopMenuItems(
                            it
                        ).value!!
                    )
                    triggerHud(false, "")
                }.addOnFailureListener {
                    triggerHud(false, "")
                    Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                }
            }
                .addOnFailureListener {
                    triggerHud(false, "")
                    Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                }
        }
    }

    lateinit var feedAdapter: TimelineAdapter

    /**
     * Builds HomeViewModel and wires every LiveData observer and row callback into feedAdapter. It
     * expects currentProfile and feedAdapter to be set already, which onViewCreated ensures by
     * calling initViews first.
     */
    fun initModel() {
        val app = requireActivity().application as AvtoVseApplication
        // ViewModelProvider is scoped to this fragment, so the factory runs only when no
        // HomeViewModel is stored yet. Later calls get the same instance with its shared
        // commonViewModel and repositories.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return HomeViewModel(
                    commonViewModel,
                    app.commonDataRepository,
                    app.garageDataRepository,
                    app.feedPostDataRepository
                ) as T
            }
        }).get(HomeViewModel::class.java)

        mViewModel.init(currentProfile)
        // Seeds the header with the profile and its top menu before any posts arrive.
        feedAdapter.updateProfileData(
            currentProfile,
            app.commonDataRepository.getTopMenuItems(currentProfile).value!!
        )
        mViewModel.needUpdateApp.observe(viewLifecycleOwner, Observer {
            if (it) {
                // у нас новое обновление
                showUpdateNewVersion()
            }
        })
        // Hides the new-posts banner when the count is 0. Otherwise it reports the count and shows
        // it, passing the count to getFormattedText with three wording resources.
        mViewModel.unreadCount.observe(viewLifecycleOwner, Observer {
            if (it == 0) {
                view?.findViewById<LinearLayout>(R.id.refreshFeed)!!.visibility = View.GONE
            } else {
                val stats = ReportStats.report("unread_posts_event")
                stats.param("count", it).send()
                view?.findViewById<LinearLayout>(R.id.refreshFeed)!!.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.refreshNewCount)!!.text =
                    AvtoVseApplication.cx.resources.getString(R.string.a_esti_) +
                        getFormattedText(
                            it,
                            arrayListOf(
                                AvtoVseApplication.cx.resources.getString(R.string.a_novaya_publikatsiya),
                                AvtoVseApplication.cx.resources.getString(R.string.a_novye_publikatsii),
                                AvtoVseApplication.cx.resources.getString(R.string.a_novyh_publikatsiy)
                            )
                        )
            }
        })

        // Watches posts being uploaded. An entry with id 0 is still in progress, and the first
        // such entry is shown in the header's upload slot.
        app.feedPostDataRepository.uploadingPost.observe(viewLifecycleOwner, Observer { uploading ->
            val posts = uploading.filter { it.id == 0L }
            if (posts.isEmpty()
            ) {
                // Reached only when every entry has a real id. The upload slot is cleared, and
                // each finished post is inserted as a feed row.
                if (uploading.isNotEmpty()) {
                    val prevSize = uploading.size
                    feedAdapter.updateUploadingPost(null, false)
                    feedAdapter.notifyItemChanged(0)

                    uploading.forEach {

                        // Every post goes in at position 1, right under the header, so the list
                        // ends up reversed. For example, with uploads [A, B], A is inserted first
                        // and then B, giving B, A after the header.
                        feedAdapter.items.add(
                            1, TimelineItem(
                                id = it.id,
                                feedPost = it
                            )
                        )

                    }
                    feedAdapter.notifyItemRangeInserted(1, prevSize)
                    // Clearing the shared list and reassigning the same object makes the LiveData
                    // emit again. That emission is empty and takes the else branch, which only
                    // clears the upload slot.
                    app.feedPostDataRepository.uploadingPost.value!!.clear()
                    app.feedPostDataRepository.uploadingPost.value =
                        app.feedPostDataRepository.uploadingPost.value
                } else {
                    feedAdapter.updateUploadingPost(null, false)
                }
            } else {
                feedAdapter.updateUploadingPost(uploading.first(), true)
            }
        })
        mViewModel.cars.observe(
            viewLifecycleOwner,
            Observer { cars: ArrayList<Car>? ->
                cars?.let { ArrayList(it) }?.let {
                    // An empty Car is appended as the last garage entry. selectCar also falls back
                    // to an empty Car for indexes past the garage.
                    it.add(Car())
                    it.forEach {
                        it.topMenu = app.commonDataRepository.getCarTopMenuItems(currentProfile, it)
                            .value!!
                    }
                    feedAdapter.updateGarageAndTopMenu(
                        it, app.commonDataRepository.getTopMenuItems(
                            currentProfile
                        ).value!!
                    )
                }

            })
        // The adapter shows its loading state until the first feedPosts emission turns it off.
        feedAdapter.setLoading(true)

        // Old observers are removed before observing again, so calling initModel again does not
        // deliver each emission twice.
        mViewModel.feedPosts.removeObservers(viewLifecycleOwner)
        mViewModel.feedPosts.observe(
            viewLifecycleOwner,
            Observer { items: ArrayList<TimelineItem>? ->
                items?.let {
                    feedAdapter.setLoading(false)
                    // Each suggest block that is not yet loaded is marked loading and fetched
                    // separately by key and page. The feed is shown at once and the block fills in
                    // later.
                    it.forEachIndexed { index, item ->
                        if (item.type == TimelineItemType.SUGGEST) {
                            val suggest = item.suggest
                            if (suggest != null) {
                                if (suggest.loaded == false) {
                                    suggest.loading = true
                                    mViewModel.getHomeBlock(suggest.key, suggest.page)
                                        .addOnSuccessListener {
                                            suggest.loaded = true
                                            // The page advances on every successful fetch, even
                                            // when the result is empty, so the next fetch asks for
                                            // the following page.
                                            suggest.page = suggest.page + 1

                                            if (it.isEmpty() == false) {
                                                // Only the first returned item's suggest data is
                                                // copied into the existing block object. The row
                                                // keeps its identity, and only its contents change.
                                                val s = it[0].suggest
                                                if (s != null) {
                                                    suggest.posts = s.posts
                                                    suggest.feedPosts = s.feedPosts
                                                    suggest.parts = s.parts
                                                    suggest.profiles = s.profiles

                                                    suggest.feedPosts.forEach {
                                                        it.mutateMedia()

                                                    }
                                                }
                                            }

                                            // Posted to the RecyclerView so the change is applied
                                            // on the UI thread after the current layout pass. The
                                            // index is offset by one because the header occupies
                                            // row 0.
                                            view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!
                                                .post {
                                                    feedAdapter.notifyItemChanged(index + 1)
                                                }
                                        }
                                }
                            }
                        }

                    }
                    feedAdapter.updatePosts(it)
                    // The header's own loading flag is cleared once posts are in place.
                    feedAdapter.getItem(0).isLoading = false
                    feedAdapter.notifyItemChanged(0)
                }



            })

        // Removes every row whose post has the reported post's code, since the same post can
        // appear in more than one row.
        listenerImpl.setReportPostListener(object : FeedListListenerImpl.IListener {
            override fun onCallBack(position: Int, item: Any?) {
                val post = item as FeedPost
                val deleteItems = ArrayList<Int>()
                feedAdapter.items.forEachIndexed { index, it ->
                    val i = it
                    if (i.feedPost != null && i.feedPost!!.code == post.code) {
                        deleteItems.add(index)
                    }

                }
                // Rows are removed from the highest index down so the lower indexes stay valid.
                // For example, with matches at 2 and 5, row 5 is removed before row 2.
                deleteItems.sortDescending()
                deleteItems.forEach {
                    feedAdapter.items.removeAt(it)
                    feedAdapter.notifyItemRemoved(it)
                }


            }

        })

        // Comment actions dialog. Reporting removes the comment from the row's last comments after
        // success. Blocking the creator removes their posts and their comments from the loaded
        // feed.
        listenerImpl.setReportCommentListener(object : FeedListListenerImpl.IListener {
            override fun onCallBack(position: Int, item: Any?) {
                val comment = item as FeedPostComment

                MaterialDialog.Builder(requireContext())
                    .title(R.string.delete)
                    .content(AvtoVseApplication.cx.resources.getString(R.string.choose_action))
                    .positiveText(R.string.report_comment)
                    .onPositive { dialog, which ->
                        dialog.dismiss()
                        triggerHud(loading = true, text = AvtoVseApplication.cx.resources.getString(R.string.wait))
                        val app = (requireActivity().application as AvtoVseApplication)
                        val erro = app.feedPostDataRepository.reportPostComment(comment)
                        erro.addOnSuccessListener {
                            // The comment is found by code in the post at the callback's position.
                            // A null or -1 index leaves the list unchanged, but the row is redrawn
                            // either way.
                            val index =
                                feedAdapter.items[position].feedPost?.lastComments?.indexOfLast { it.code == comment.code }
                            if (index != null && index != -1) {
                                feedAdapter.items[position].feedPost!!.lastComments.removeAt(
                                    index
                                )

                            }
                            feedAdapter.notifyItemChanged(position)
                            triggerHud(false, "")
                        }


                    }
                    .negativeText(R.string.block_user)
                    .onNegative { dialog, which ->
                        dialog.dismiss()
                        app.feedPostDataRepository.blockUser(comment.creator).addOnSuccessListener {
                            val deletePosts = ArrayList<Int>()
                            // Posts by the blocked user are collected for removal. Other posts
                            // lose that user's last matching comment and are redrawn.
                            feedAdapter.items.forEachIndexed { index, item ->
                                val feedPost = item.feedPost
                                if (feedPost != null) {
                                    if (feedPost.creator.code == comment.creator.code) {
                                        deletePosts.add(index)
                                    } else {
                                        val i =
                                            feedAdapter.items[index].feedPost?.lastComments?.indexOfLast { it.creator.code == comment.creator.code }
                                        if (i != null && i != -1) {
                                            feedAdapter.items[index].feedPost!!.lastComments.removeAt(
                                                i
                                            )

                                        }
                                        feedAdapter.notifyItemChanged(index)
                                    }


                                }
                            }
                            // Removal goes in descending order for the same index-shift reason as
                            // in the report-post callback.
                            deletePosts.sortDescending()
                            deletePosts.forEach {
                                feedAdapter.items.removeAt(it)
                                feedAdapter.notifyItemRemoved(it)
                            }
                            triggerHud(false, "")

                        }

                    }
                    .neutralText(R.string.cancel)
                    .onNeutral { dialog, which ->
                        dialog.dismiss()
                    }
                    .show()


            }

        })
        // Guests are sent to registration. For others, the profile's follow flag and subscriber
        // count change before the request, so the UI updates right away.
        listenerImpl.setSubscribeListener(object : FeedListListenerImpl.IListener {
            override fun onCallBack(position: Int, item: Any?) {
                if (currentProfile.type == ProfileType.GUEST) {
                    needRegister()
                } else {
                    val profile = item as ProfileData
                    ReportStats.report("subscribe").param("profile_code", profile.code)
                        .param("profile_nickname", profile.nickname).send()
                    profile.canSubscribe = false
                    profile.subscriber_count = profile.subscriber_count + 1
                    triggerHud(true,"")
                    var error = mViewModel.subscribe(true, profile)
                    error.addOnSuccessListener {
                        triggerHud(false,"'")
                    }
                }
            }

        })
        listenerImpl.setUnsubscribeListener(object : FeedListListenerImpl.IListener {
            override fun onCallBack(position: Int, item: Any?) {
                if (currentProfile.type == ProfileType.GUEST) {
                    needRegister()

                } else {
                    val profile = item as ProfileData
                    ReportStats.report("unsubscribe").param("profile_code", profile.code)
                        .param("profile_nickname", profile.nickname).send()
                    profile.canSubscribe = true
                    // Mirror of the subscribe callback: it sets canSubscribe back to true and
                    // lowers the count by one before calling subscribe(false, ...).
                    profile.subscriber_count = profile.subscriber_count - 1
                    triggerHud(true,"")
                    var error = mViewModel.subscribe(false, profile)
                    error.addOnSuccessListener {
                        triggerHud(false,"'")
                    }
                }
            }

        })
        // Only a different feed type triggers work. The header records the new type, the rows are
        // reset, and the view model reloads for that type.
        listenerImpl.setChangeFeedPostTypeListener(object : FeedListListenerImpl.IListener {
            override fun onCallBack(position: Int, item: Any?) {
                val type = item as FeedPostType

                if (!mViewModel.feedPostType.equals(type)) {
                    if (this@SNHomeFragment::feedAdapter.isInitialized) {
                        feedAdapter.getItem(0).feedPostType = type
                        feedAdapter.resetItems()
                    }


                    if (this@SNHomeFragment::mViewModel.isInitialized) {
                        mViewModel.changeFeedPostType(type)
                    }
                }
            }

        })
        // Flips the shared timeline volume, applies it to every playback through the manager, and
        // tells the adapter which row asked.
        listenerImpl.setVideoVolumeListener(object : FeedListListenerImpl.IListener {
            override fun onCallBack(position: Int, item: Any?) {
                var volume = app.commonDataRepository.timelineVolume.value!!
                val turnOn = !volume.mute
                Log.i("volume: ", turnOn.toString() + " " + position)
                // turnOn is the new mute flag. For example, if the current volume is not muted,
                // turnOn becomes true, giving VolumeInfo(true, 0.0f), and the adapter's volumeOn
                // becomes false.
                volume = VolumeInfo(turnOn, if (turnOn) 0.0f else 1.0f)
                app.commonDataRepository.timelineVolume.value = volume
                manager.applyVolumeInfo(
                    volume,
                    view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!,
                    Scope.GLOBAL
                )

                (view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!.adapter as TimelineAdapter).also {
                    it.volumeOn = !turnOn
                    it.toggleVolume(position, volume)
                }
            }

        })

        // Guests get the row redrawn so the tap's visible state is dropped. Others send the like
        // request with the inverse of the comment's current canLike.
        listenerImpl.setCommentLikeListener(object : FeedListListenerImpl.IListener {
            override fun onCallBack(position: Int, item: Any?) {
                if (currentProfile.type == ProfileType.GUEST) {
                    feedAdapter.notifyItemChanged(position)
                    needRegister()
                } else {
                    val app = (requireActivity().application as AvtoVseApplication)
                    var comment = item as FeedPostComment
                    app.feedPostDataRepository.likePostComment(comment, !comment.canLike)
                }
            }

        })
        listenerImpl.setLikeListener(object : FeedListListenerImpl.IListener {
            override fun onCallBack(position: Int, item: Any?) {
                // For a guest, the post's canLike flag is flipped back and the row redrawn before
                // asking to register.
                if (currentProfile.type == ProfileType.GUEST) {
                    feedAdapter.items[position].feedPost!!.canLike =
                        !feedAdapter.items[position].feedPost!!.canLike
                    feedAdapter.notifyItemChanged(position)
                    needRegister()
                } else {
                    var post = item as FeedPost
                    // Vibrates briefly when canLike is true, which only happens on Android O and
                    // newer because of VibrationEffect.
                    if (post.canLike) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            (context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(VibrationEffect.createOneShot(10, 10))
                        }
                    }

                    // The position is checked against the item count because rows may have been
                    // removed since the tap.
                    if (position < feedAdapter.items.size) {
                        val error = mViewModel.toggleLike(
                            post, !feedAdapter.items[position].feedPost!!.canLike
                        )
                        error.addOnSuccessListener {
                            // A false result flips canLike back and redraws the row. A true result
                            // asks for an in-app review.
                            if (!it) {
                                feedAdapter.items[position].feedPost!!.canLike =
                                    !feedAdapter.items[position].feedPost!!.canLike
                                feedAdapter.notifyItemChanged(position)
                            } else {
                                val activity = requireActivity()
                                ReviewApi.requestForReview(activity)
                            }
                        }
                    }
                }
            }

        })
        listenerImpl.setPickCityListener(object : FeedListListenerImpl.IListener {
            override fun onCallBack(position: Int, item: Any?) {
                chooseCity()
            }

        })
        // Asks for confirmation, then deletes the post through the view model. The overlay is
        // hidden before the result is handled.
        listenerImpl.setDeleteListener(object : FeedListListenerImpl.IListener {
            override fun onCallBack(position: Int, item: Any?) {
                if (currentProfile.type == ProfileType.GUEST) {
                    needRegister()
                } else {
                    val post = item as FeedPost
                    MaterialDialog.Builder(requireActivity())
                        .title(R.string.delete)
                        .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystvitelino_hotite_udaliti_post))
                        .positiveText(R.string.yes)
                        .onPositive { dialog, which ->
                            dialog.dismiss()
                            ReportStats.report("post_delete").param("post_code", post.code).send()
                            triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.a_udalyaem_vash_post))
                            mViewModel.deletePost(post).addOnSuccessListener {
                                triggerHud(loading = false, text = null)
                                if (it) {
                                    val index =
                                        feedAdapter.items.filter { it.feedPost == post }
                                    if (index.isNotEmpty()) {
                                        val i = index.first()
                                        val position = feedAdapter.items.indexOf(i)
                                        feedAdapter.items.removeAt(position)
                                        feedAdapter.notifyItemRemoved(position)
                                    }
                                    activity?.let {
                                        it.showToast(
                                            AvtoVseApplication.cx.resources.getString(R.string.a_post_udalen)
                                        )
                                    }
                                } else {

                                    activity?.let {
                                        it.showToast(
                                            AvtoVseApplication.cx.resources.getString(R.string.a_post_udaliti_ne_poluchilosi_poprobuyte_esche_raz)
                                        )
                                    }
                                }
                            }
                        }
                        .negativeText(R.string.no)
                        .onNegative { dialog, which ->
                            dialog.dismiss()

                        }
                        .show()
                }
            }

        })
        // Garage swipes pass the visible page index to selectCar.
        listenerImpl.setGarageScrollListener { scrollIndex -> selectCar(scrollIndex) }


    }

    /**
     * Last index passed to selectCar. It starts at -1 so the first call always runs.
     */
    var selectedCarIndex = -1
    /**
     * Repeated calls with the same index do nothing. A valid index selects that car in the header,
     * and the feed reloads only when the car code differs from the view model's. Any other index
     * selects an empty Car without reloading.
     */
    fun selectCar(index: Int) {
        if (selectedCarIndex != index) {
            selectedCarIndex = index
            val item = feedAdapter.getItem(0)
            if (index < item.userGarage.size) {
                item.selectedCar = item.userGarage[index]
                item.selectedCarIndex = index
                // Posted to the RecyclerView so row 0 is not changed while the garage scroll that
                // called this is still running.
                view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!.post {
                    feedAdapter.notifyItemChanged(0)
                }
                val selectedCar = item.selectedCar
                if (selectedCar != null && mViewModel.selectedCar.code != selectedCar.code) {
                    mViewModel.selectedCar = selectedCar
                    mViewModel.refresh()
                }
            } else {
                item.selectedCar = Car()
                item.selectedCarIndex = index
                view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!.post {
                    feedAdapter.notifyItemChanged(0)
                }

            }

        }
    }

    /**
     * Creates the adapter, which shares Glide, Kohii and the manager, and sets it on the feed with
     * a new layout manager. It also wires the new-posts banner click, which resets rows and
     * paging, reloads the profile and refreshes the feed.
     */
    fun initViews() {
        val app = requireActivity().application as AvtoVseApplication
        Log.i("homefragment", "init views ")
        feedAdapter = TimelineAdapter(
            TimelineAdapter.TimelineType.MAIN_FEED,
            Glide.with(this@SNHomeFragment), kohii, manager
        )
        feedAdapter.listener = listenerImpl

        view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!.adapter = feedAdapter

        layManager = LinearLayoutManager(context)
        this.view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!
            .layoutManager = layManager


        val refreshFeed = view?.findViewById<LinearLayout>(R.id.refreshFeed)
        refreshFeed!!.setOnClickListener {
            if (this::feedAdapter.isInitialized) {
                feedAdapter.resetItems()
            }
            if (this::mViewModel.isInitialized) {
                // Paging is reset so the endless listener starts counting from the beginning again
                // after the refresh.
                scrollListener?.resetState()
                app.commonDataRepository.reloadProfileData()
                mViewModel.refresh()
            }
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)!!.isRefreshing = false

        }


    }

    /**
     * Hides the garage views and shows the no-connection panel. Every lookup is null-checked
     * before its !!, so ids that are not found are skipped.
     */
    private fun noInternetConnection() {
        if (view?.findViewById<View>(R.id.swipeRefreshLayout) != null) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = false
        }
        if (view?.findViewById<View>(R.id.linearLayoutAllGarage) != null) {
            view?.findViewById<LinearLayout>(R.id.linearLayoutAllGarage)!!.visibility = View.GONE
        }
        if (view?.findViewById<View>(R.id.recyclerViewGarageList) != null) {
            view?.findViewById<RecyclerView>(R.id.recyclerViewGarageList)!!.visibility = View.GONE
        }
        if (view?.findViewById<View>(R.id.linearLayoutNoInternetConnection) != null) {
            view?.findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection)!!.visibility = View.VISIBLE
        }
        if (view?.findViewById<View>(R.id.refreshInternet) != null) {
            // the retry button has no action
            view?.findViewById<TextView>(R.id.refreshInternet)!!.setOnClickListener { }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d("endless", "onActivityCreated")


    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    /**
     * The view is not created yet at this point, so addScroll's guard makes this call a no-op.
     * onResume repeats it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("endless", "onCreate")
        addScroll()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return inflater.inflate(R.layout.fragment_sn_home, parent, false)
    }

    /**
     * Sends a view statistic only for values above 300, choosing the target by row type: banner
     * notification code, feed post code or suggest type name. Any exception, such as a position
     * outside items, is ignored.
     */
    override fun onImpression(position: Int, value: Long) {
        try {
            val item = feedAdapter.items[position]
            if (value > 300) {
                if (item.type == TimelineItemType.BANNER) {
                    if (item.notification != null) {
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Banner,
                            item.notification!!.code,
                            value.toString(),
                            StatsHelper.ViewEvent.VIEW,
                        )
                    }
                } else if (item.type == TimelineItemType.FEED_POST) {
                    if (item.feedPost != null) {
                        val post = item.feedPost
                        // Video posts use the overload with an extra empty string argument. Other
                        // posts use the shorter call.
                        if (post.isVideo()) {
                            StatsHelper.postStatEvent(
                                StatsHelper.ViewTarget.FeedPost,
                                post.code,
                                value.toString(),
                                "",
                                StatsHelper.ViewEvent.VIEW,
                            )
                        } else {
                            StatsHelper.postStatEvent(
                                StatsHelper.ViewTarget.FeedPost,
                                post.code,
                                value.toString(),
                                StatsHelper.ViewEvent.VIEW,
                            )
                        }

                    }
                } else if (item.type == TimelineItemType.SUGGEST) {
                    if (item.suggest != null) {
                        val suggest = item.suggest
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Suggest,
                             suggest!!.type.name,
                            value.toString(),
                            StatsHelper.ViewEvent.VIEW,
                        )


                    }
                }

            }
        } catch (e: Exception) {

        }
    }

    /**
     * Locking the manager keeps its playbacks paused while the fragment is not resumed.
     */
    override fun onPause() {
        super.onPause()
        if (this::kohii.isInitialized && this::manager.isInitialized) {
            kohii.lockManager(manager)
        }

    }

    /**
     * Reattaches paging, resets its state, unlocks video playback and hides the keyboard each time
     * the fragment returns.
     */
    override fun onResume() {
        super.onResume()
        Log.d("endless", "onResume")
        addScroll()
        scrollListener?.resetState()
        if (this::kohii.isInitialized && this::manager.isInitialized) {
            kohii.unlockManager(manager)
        }
        hideKeyboard(requireContext(), view)


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kohii is registered against this fragment, with the feed RecyclerView as the bucket that
        // holds playable rows.
        kohii = Kohii.get(this)
        manager =
            kohii.register(this).addBucket(
                this.view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!
            )
        Log.d("endless", "onViewCreated")
        val app = requireActivity().application as AvtoVseApplication
        listenerImpl = FeedListListenerImpl(requireActivity())
        // New notification counts are written to the header row. Counts that arrive before the
        // adapter exists are skipped.
        app.commonDataRepository.notification_count.observe(viewLifecycleOwner, Observer {
            if (this::feedAdapter.isInitialized) {
                feedAdapter.items[0].notificationsCount = it
                feedAdapter.notifyItemChanged(0)
            }

        })


        // The callback receives the profile LiveData. Views and model are built lazily on its
        // first emission, and each later emission resets and refreshes the feed.
        setupAuthGuard(this)
        { profileData ->
            Log.i("homefragment", "homefragment got setupAuthGUard " + profileData.value)
            this@SNHomeFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)!!.setOnRefreshListener {
                if (this::feedAdapter.isInitialized) {
                    feedAdapter.resetItems()
                }
                if (this::mViewModel.isInitialized) {
                    mViewModel.refresh()
                }
                this@SNHomeFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)!!.isRefreshing =
                    false

            }
            // Old observers are removed before observing again, so a repeated guard callback does
            // not double every profile update.
            profileData.removeObservers(viewLifecycleOwner)
            profileData.observe(viewLifecycleOwner, Observer {
                // The profile's city currency symbol and title are saved to default preferences on
                // every profile emission.
                PreferenceHelper.defaultPrefs(requireActivity()).edit()
                    .putString(AvtoVseApplication.USER_CURRENCY_SYMBOL, it.city.country.currency.symbol)
                    .apply()
                PreferenceHelper.defaultPrefs(requireActivity()).edit()
                    .putString(AvtoVseApplication.USER_CURRENCY_TITLE, it.city.country.currency.title)
                    .apply()

                val app = (requireActivity().application as AvtoVseApplication)
                currentProfile = it
                listenerImpl.currentProfile = currentProfile
                // The first emission takes the else branch and builds the views. Later emissions
                // reset rows, reload the feed and refresh the header.
                if (this::feedAdapter.isInitialized) {
                    feedAdapter.resetItems()
                    mViewModel.refresh()
                    if (this::currentProfile.isInitialized) {
                        feedAdapter.updateProfileData(
                            it, app.commonDataRepository.getTopMenuItems(
                                it
                            ).value!!
                        )
                    }
                } else {
                    initViews()
                }
                // initModel runs once, after initViews, because it depends on feedAdapter and
                // currentProfile.
                if (!this::mViewModel.isInitialized) {
                    initModel()
                }
            })
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Hiding the fragment through menu visibility calls onPause directly, which locks video
        // playback.
        if (!menuVisible) {
            this.onPause()
        }
    }

    fun showUpdateNewVersion() {
        val context = requireContext()
        val defaultPrefs = PreferenceHelper.defaultPrefs(context)
        // The dialog opens only while the updateDialogShow preference is true, and that flag is
        // cleared right after. Each time the flag is set, the dialog appears once.
        if (defaultPrefs.getBoolean("updateDialogShow", false)) {
            ReportStats.report("update_dialog").send()
            val dialog = UpdateNewVersionDialog()
            dialog.show(parentFragmentManager, "updateDialog")
            defaultPrefs.edit().putBoolean("updateDialogShow", false).apply()
        }
    }

    fun startSpotlight(views: List<MySpotlightTarget>) {
        SpotlightHelper.start(views, layoutInflater, requireActivity())
    }

    /**
     * Shows or hides the shared progress overlay. It is built only on the first loading call,
     * which fixes its details label to that call's text. Exceptions from creating or showing it
     * are ignored.
     */
    fun triggerHud(loading: Boolean, text: String?) {
        try {
            if (loading) {
                if (!this::hud.isInitialized) hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(
                       AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite)
                    )
                    .setDetailsLabel(
                        text
                    )
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                hud.show()
            } else {
                if (this::hud.isInitialized) hud.dismiss()
            }
        } catch (e: Exception) {

        }

    }

    companion object {
        /**
         * Creates the fragment with no arguments. All its state is built later from the auth
         * guard's profile.
         */
        fun newInstance(): SNHomeFragment {
            val fragment = SNHomeFragment()

            return fragment
        }
    }
}

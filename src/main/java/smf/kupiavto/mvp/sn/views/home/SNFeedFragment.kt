/*
 * Shows a paged feed timeline in a RecyclerView driven by TimelineAdapter, with Kohii handling
 * video playback for the items in that list. Setup waits on setupAuthGuard. Each profile emission
 * saves currency preferences, builds the views and adapter once through initViews, and creates
 * FeedViewModel once through initModel. initModel wires the LiveData observers and every
 * item-action callback on FeedListListenerImpl. Adapter item 0 acts as a header whose loading
 * flag, tab, feed type and selected car are changed in place and redrawn with
 * notifyItemChanged(0). Paging goes through an EndlessRecyclerViewScrollListener, and the Kohii
 * manager is locked on pause and unlocked on resume.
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

import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.kaopiz.kprogresshud.KProgressHUD

import kohii.v1.core.Manager
import kohii.v1.core.Scope
import kohii.v1.exoplayer.Kohii
import kohii.v1.media.VolumeInfo

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.AvtoVseApplication.Companion.cx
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
import smf.kupiavto.mvp.sn.models.FeedPostLikeModel
import smf.kupiavto.mvp.sn.models.FeedPostType
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.views.common.PickCityFragment
import smf.kupiavto.mvp.sn.views.home.feedTab.FeedViewModel
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItem
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItemType
import smf.kupiavto.utils.getFormattedText

/**
 * Fragment for the feed tab; it also receives per-item view durations from
 * FeedImressionsScrollListener through onImpression.
 */
class SNFeedFragment : SNBaseFragment(), View.OnClickListener,
    FeedImressionsScrollListener.Listener {

    /**
     * Replaced on every addScroll call, so only the listener from the latest call is attached to
     * the list.
     */
    private var scrollListener: EndlessRecyclerViewScrollListener? = null

    /**
     * Rebuilt on each profile emission; the adapter gets the instance that existed when initViews
     * ran.
     */
    lateinit var listenerImpl: FeedListListenerImpl
    lateinit var mViewModel: FeedViewModel
    /**
     * Latest profile from the auth guard; every guest check and initModel read it, so it must be
     * assigned before either runs.
     */
    lateinit var currentProfile: ProfileData
    lateinit var hud: KProgressHUD
    lateinit var layManager: LinearLayoutManager
    lateinit var feedImpressionsListener: FeedImressionsScrollListener

    /**
     * Starts at -1 so the first selectCar call with any index of 0 or more passes the inequality
     * check.
     */
    var selectedCarIndex: Int = -1
    lateinit var feedAdapter: TimelineAdapter

    /**
     * Kohii and its manager are created in onViewCreated, before any profile arrives, so initViews
     * can pass them into the adapter.
     */
    lateinit var kohii: Kohii
    lateinit var manager: Manager


    /**
     * Factory with no arguments; the fragment keeps no state that must be passed in at creation.
     */
    companion object {
        fun newInstance(): SNFeedFragment {
            return SNFeedFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sn_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment with Kohii and adds recyclerViewFeed as a bucket, so players
        // bound inside that list are managed by this manager.
        kohii = Kohii[this]
        manager = kohii.register(this).addBucket(view.findViewById<View>(R.id.recyclerViewFeed))

        val application = (requireActivity().application as AvtoVseApplication)
        application.commonDataRepository.notification_count.observe(viewLifecycleOwner, {
        })
        // The callback receives the profile LiveData as it; everything below runs only once the
        // guard invokes it.
        setupAuthGuard(this) {
            Log.i("homefragment", "homefragment got setupAuthGUard " + it.value)
            // Pull to refresh clears the adapter and reloads the view model. The spinner is turned
            // off right away instead of waiting for new data.
            this@SNFeedFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)!!.setOnRefreshListener {
                if(this::feedAdapter.isInitialized) this.feedAdapter.resetItems()
                if(this::mViewModel.isInitialized) this.mViewModel.refresh()
                this@SNFeedFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)!!
                    .isRefreshing = false
            }
            // Observers are removed before observing again, so a repeated guard callback does not
            // register duplicate observers on the same LiveData.
            it.removeObservers(viewLifecycleOwner)
            // Runs for every profile emission, including the first one that triggers view and
            // model setup.
            it.observe(viewLifecycleOwner) { newProfileData ->
                val prefs = PreferenceHelper.defaultPrefs(requireActivity())

                // Stores the currency symbol and title from the profile's city; a missing city,
                // country or currency stores null.
                with(prefs.edit()) {
                    putString(
                        AvtoVseApplication.USER_CURRENCY_SYMBOL,
                        newProfileData.city?.country?.currency?.symbol
                    ).apply()

                    prefs.edit().putString(
                        AvtoVseApplication.USER_CURRENCY_TITLE,
                        newProfileData.city?.country?.currency?.title
                    ).apply()
                }

                // Reloads the feed when a profile was already shown with a null or empty nickname
                // and the adapter exists, so the feed is rebuilt after that profile changes.
                if (this::currentProfile.isInitialized && this::feedAdapter.isInitialized && this.currentProfile.nickname.isNullOrEmpty()) {
                    (requireActivity().application as AvtoVseApplication).let {
                        if(this::feedAdapter.isInitialized) this.feedAdapter.resetItems()
                        mViewModel.refresh()
                    }
                }
                // The new profile is assigned before initViews and initModel, because initModel
                // passes it to mViewModel.init and the listeners read it.
                this.currentProfile = newProfileData
                listenerImpl = FeedListListenerImpl(requireActivity())
                // The adapter exists only after the first emission, so the views and the garage
                // scroll hook are set up exactly once.
                if (!this::feedAdapter.isInitialized) {
                    initViews()
                    listenerImpl.setGarageScrollListener { index: Int -> selectCar(index) }
                }
                listenerImpl.currentProfile = this.currentProfile
                // The model is created once; later emissions only update currentProfile on the
                // listener.
                if (!this::mViewModel.isInitialized) initModel()
            }
        }
    }

    /**
     * Needs both the RecyclerView and layManager; before initViews has set layManager, the call
     * does nothing.
     */
    fun addScroll() {
        if (view?.findViewById<RecyclerView>(R.id.recyclerViewFeed) != null && this::layManager.isInitialized) {
            // Each load-more request passes the page index from the endless listener together with
            // the view model's current feedID.
            scrollListener =
                object : EndlessRecyclerViewScrollListener(layManager) {
                    override fun onLoadMore(page: Int) {
                        if (this@SNFeedFragment::mViewModel.isInitialized)
                            this@SNFeedFragment.mViewModel.loadPosts(
                                page,
                                this@SNFeedFragment.mViewModel.feedID
                            )
                    }
                }

            // Removing all scroll listeners first keeps repeated calls from onResume and initViews
            // from stacking duplicate paging and impression listeners.
            view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!.clearOnScrollListeners()
            view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!
                .addOnScrollListener(scrollListener!!)
            // A new impressions listener is created on each call, with this fragment as the
            // receiver of onImpression.
            feedImpressionsListener = FeedImressionsScrollListener(this)
            view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!
                .addOnScrollListener(feedImpressionsListener)
        }
    }

    /**
     * Depends on kohii, manager and listenerImpl already being set, which onViewCreated guarantees
     * before it calls this.
     */
    fun initViews() {
        val app = (requireActivity().application as AvtoVseApplication)
        Log.i("homefragment", "init views ");
        // ONLY_FEED selects the adapter's feed-only layout; the Glide request manager is tied to
        // this fragment's lifecycle.
        feedAdapter = TimelineAdapter(TimelineAdapter.TimelineType.ONLY_FEED,
                Glide.with(this),
                kohii = kohii,
                manager = manager
            )

        feedAdapter.listener = listenerImpl

        view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!.adapter = feedAdapter
        layManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!.layoutManager = layManager
        // Keeps up to 20 off-screen item views bound, so rows scrolled back into view are not
        // rebound from scratch.
        view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!.setItemViewCacheSize(20);
        // The new-posts banner clears the list, reloads profile data and refreshes the model. The
        // reload only happens once the model exists, but the adapter is reset either way.
        view?.findViewById<LinearLayout>(R.id.refreshFeed)!!.setOnClickListener {
            if(this::feedAdapter.isInitialized) this.feedAdapter.resetItems()
            if (this::mViewModel.isInitialized) {
                app.commonDataRepository.reloadProfileData()
                this.mViewModel.refresh()
            }
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)!!.isRefreshing =
                false
        }

        // Paging can attach now, because layManager has just been assigned.
        addScroll()
    }


    /**
     * Unlocking lets Kohii resume playback in the bucket; addScroll re-attaches the listeners in
     * case they were cleared while paused.
     */
    override fun onResume() {
        super.onResume()
        if(this::kohii.isInitialized && this::manager.isInitialized) {
            this.kohii.unlockManager(this.manager)
        }
        addScroll()
        hideKeyboard(requireContext(), view)
    }

    /**
     * Locking the manager stops Kohii from playing videos while the fragment is not in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        if(this::kohii.isInitialized && this::manager.isInitialized) {
            this.kohii.lockManager(this.manager)
        }
    }

    /**
     * Hides the garage views and shows the no-internet layout, checking for each view first so
     * layouts without it are skipped.
     */
    private fun noInternetConnection() {
        if (view != null && view?.findViewById<View>(R.id.swipeRefreshLayout) != null) {
            view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)
                ?.isRefreshing = false
        }
        if (view != null && view?.findViewById<View>(R.id.linearLayoutAllGarage) != null) {
            view?.findViewById<LinearLayout?>(R.id.linearLayoutAllGarage)
                ?.visibility = View.GONE
        }
        if (view != null && view?.findViewById<View>(R.id.recyclerViewGarageList) != null) {
            view?.findViewById<RecyclerView?>(R.id.recyclerViewGarageList)
                ?.visibility = View.GONE
        }
        if (view != null && view?.findViewById<View>(R.id.linearLayoutNoInternetConnection) != null) {
            view?.findViewById<RelativeLayout?>(R.id.linearLayoutNoInternetConnection)?.visibility =
                View.VISIBLE
        }
        if (view?.findViewById<View>(R.id.refreshInternet) != null) view?.findViewById<TextView>(R.id.refreshInternet)
            ?.setOnClickListener { view: View? ->
            }
    }

    /**
     * When the fragment is hidden, for example in a pager, onPause is called directly so the Kohii
     * manager is locked; becoming visible again triggers nothing here.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (!menuVisible) {
            onPause()
        }
    }

    fun startSpotlight(views: List<MySpotlightTarget>) {
        SpotlightHelper.start(views, layoutInflater, requireActivity())
    }

    /**
     * Uses the row at adapter position 0. If that row is not laid out yet, findViewByPosition
     * returns null and the intro is skipped.
     */
    fun startIntro() {
        val garageView: View =
            (view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)
                ?.layoutManager as LinearLayoutManager).findViewByPosition(0)
                ?: return

        // Targets only the full-garage block in the header, recording its window coordinates for
        // the spotlight overlay.
        val targets: MutableList<MySpotlightTarget> = mutableListOf()
        garageView.findViewById<LinearLayout>(R.id.linearLayoutFullGarage)
            ?.let { viewElement ->
                val location = IntArray(2)
                viewElement.getLocationInWindow(location)

                targets += MySpotlightTarget(
                    viewElement,
                    cx.resources.getString(R.string.a_obyazatelino_dobavite_vashe_avto_v_garazhnvy_budete_poluchati_interesnye_predlozheniya_i_novosti_imenno_dlya_vashego_avto),
                    location
                )
            }

        // OneShotPreDrawListener waits for the next pre-draw pass, so the spotlight starts after
        // layout has settled and then removes itself.
        view?.let {
            OneShotPreDrawListener.add(it) {
                startSpotlight(targets)
            }
        }
    }

    /**
     * ViewModelProvider keeps one FeedViewModel per fragment owner, so the factory runs only when
     * no instance exists yet.
     */
    fun initModel() {

        val app = (requireActivity().application as AvtoVseApplication)
        mViewModel = ViewModelProvider(
            this, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(aClass: Class<T>): T {
                    return FeedViewModel (commonViewModel,
                        app.commonDataRepository,
                        app.garageDataRepository,
                        app.feedPostDataRepository,

                    ) as T
                }
            }).get(FeedViewModel::class.java)
        // The model is initialised with the profile that was current when initModel ran.
        mViewModel.init(this.currentProfile);

        // A true value asks for the update dialog, but showUpdateNewVersion shows it only when its
        // preference flag is set.
        mViewModel.needUpdateApp.observe(viewLifecycleOwner, {
            if (it) {
                showUpdateNewVersion()
            }
        })

        // The total count goes straight into the header row through the adapter.
        mViewModel.totalCount.observe(this,{
            feedAdapter.updateTotalCountInHeader(it)
        })

        // A nonzero count sends a stat event and shows the refresh banner, whose text joins one
        // string with getFormattedText's output for the count and three strings. A count of 0
        // hides the banner.
        mViewModel.unreadCount.observe(viewLifecycleOwner) { count ->
            if (count != 0) {
                ReportStats.report("unread_posts_event")
                    .param("count", count)
                    .send()
                view?.findViewById<LinearLayout>(R.id.refreshFeed)!!.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.refreshNewCount)!!.text =
                    (cx.resources.getString(R.string.a_esti_) + getFormattedText(
                        count, arrayListOf(
                            cx.resources.getString(R.string.a_novaya_publikatsiya),
                            cx.resources.getString(R.string.a_novye_publikatsii),
                            cx.resources.getString(R.string.a_novyh_publikatsiy)
                        )
                    ))


            }else {
                view?.findViewById<LinearLayout>(R.id.refreshFeed)!!.visibility = View.GONE
            }
        }

        // The uploading list has three cases. A post with id 0 shows the first list element as
        // uploading in the header. If every post has an id, they are moved into the feed. An empty
        // list clears the uploading state.
        app.feedPostDataRepository.uploadingPost.observe(viewLifecycleOwner, Observer {

            val f = it.filter { post -> post.id == 0L }
            if (f.isNotEmpty()) {
                feedAdapter.updateUploadingPost(it.first(), true)
            } else if (it.isNotEmpty()) {
                // For example, with [A, B] both having ids, A is inserted at 1, then B at 1 pushes
                // A to 2, so the feed reads header, B, A and a range of 2 is announced from index
                // 1.
                val length = it.size
                feedAdapter.updateUploadingPost(null, false)
                feedAdapter.notifyItemChanged(0)
                it.forEach { feedPost ->
                    this@SNFeedFragment.feedAdapter.items
                        .add(1, TimelineItem(feedPost.id, feedPost))
                }
                // Index 1 is used because item 0 is the header row.
                this@SNFeedFragment.feedAdapter.notifyItemRangeInserted(1, length)
                (app.feedPostDataRepository.uploadingPost.value as ArrayList<FeedPost>).clear()
                // After clearing the list in place, the same list is assigned back to notify
                // observers. This observer then runs again, reaches the empty branch and resets
                // the header.
                app.feedPostDataRepository.uploadingPost.value =
                    app.feedPostDataRepository.uploadingPost.value
            } else {
                feedAdapter.updateUploadingPost(null, false)
            }

        })
        // The loading state shows until the first feedPosts emission arrives.
        feedAdapter.setLoading(true)
        mViewModel.feedPosts.removeObservers(viewLifecycleOwner)
        // Null emissions are ignored. Each list clears both the adapter loading state and the
        // header's own loading flag, then redraws the header.
        mViewModel.feedPosts.observe(viewLifecycleOwner) {
            it?.also {
                feedAdapter.setLoading(false)
                feedAdapter.updatePosts(it)
                feedAdapter.getItem(0).isLoading = false
                feedAdapter.notifyItemChanged(0)
            }
        }

        // Removes every feed item whose post code matches the reported post, not only the tapped
        // row.
        listenerImpl.setReportPostListener { i: Int, o: Any ->

            val post = o as FeedPost
            val listOfDelete: MutableList<Int> = mutableListOf()
            feedAdapter.items.forEachIndexed { index, feedItem ->
                if (feedItem.feedPost?.let { it.code == post.code } == true) {
                    listOfDelete.add(index)
                }
            }
            // Deleting from the highest index down keeps the indices still pending valid; for
            // example [2, 5] removes 5 first, so index 2 still points to the same item.
            listOfDelete.sortDescending()
            listOfDelete.forEach {
                feedAdapter.items.removeAt(it)
                feedAdapter.notifyItemRemoved(it)
            }
        }
        // Opens a three-way dialog. Reporting removes only that comment, blocking removes the
        // creator's content, and cancel just closes the dialog.
        listenerImpl.setReportCommentListener { position: Int, any: Any ->

            val postComment: FeedPostComment = any as FeedPostComment

            MaterialDialog.Builder(requireContext())
                .title(R.string.delete)
                .content(cx.resources.getString(R.string.choose_action))
                .positiveText(R.string.report_comment)
                .onPositive { dialog, _ ->

                    dialog.dismiss()
                    // position is captured when the dialog opens and reused after the request
                    // succeeds, so it assumes the list has not shifted in between.
                    this@SNFeedFragment.triggerHud(true, cx.resources.getString(R.string.wait))
                    (requireActivity().application as AvtoVseApplication).feedPostDataRepository.reportPostComment(
                        postComment
                    ).addOnSuccessListener { _ ->
                        val index = (this@SNFeedFragment.feedAdapter.items[position].feedPost
                            ?.lastComments
                            ?.indexOfLast { comment ->
                                comment.code == postComment.code
                            } ?: -1)
                        // Only the last comment with that code is removed from the row's
                        // lastComments list.
                        if(index != -1) {
                            this@SNFeedFragment.feedAdapter.items
                                .get(position).feedPost?.lastComments?.removeAt(index)
                        }
                        this@SNFeedFragment.feedAdapter.notifyItemChanged(position)
                        this@SNFeedFragment.triggerHud(false, "")
                    }
                }
                .negativeText(R.string.block_user)
                .onNegative { dialog, _ ->

                    dialog.dismiss()
                    // On success, rows authored by the blocked user are marked for removal. In
                    // every other row, the last comment by that user is removed and the row is
                    // redrawn.
                    app.feedPostDataRepository.blockUser(postComment.creator)
                        .addOnSuccessListener { _ ->

                            val listOfDelete: MutableList<Int> = mutableListOf()
                            this@SNFeedFragment.feedAdapter.items.forEachIndexed { index, feedItem ->
                                feedItem.feedPost?.let { feedPost ->
                                    if (feedPost.creator.code == postComment.creator.code)
                                        listOfDelete.add(index)
                                    else {
                                        // At most one comment per row is removed, namely the last
                                        // match found by indexOfLast.
                                        val indexOfComment = (this@SNFeedFragment
                                            .feedAdapter.items[index].feedPost
                                            ?.lastComments?.indexOfLast { comment ->
                                                comment.creator.code == postComment.creator.code
                                            } ?: -1)

                                        if(indexOfComment != -1) {
                                            this@SNFeedFragment.feedAdapter
                                                .items[index].feedPost?.lastComments
                                                ?.removeAt(indexOfComment)
                                        }
                                        this@SNFeedFragment.feedAdapter.notifyItemChanged(index)
                                    }
                                }
                            }
                            // Rows are removed in descending index order for the same reason as in
                            // the report-post handler.
                            listOfDelete.sortDescending()
                            listOfDelete.forEach {
                                this@SNFeedFragment.feedAdapter.items.removeAt(it)
                                this@SNFeedFragment.feedAdapter.notifyItemRemoved(it)
                            }
                            this@SNFeedFragment.triggerHud(false, "")
                        }
                }
                .neutralText(R.string.cancel)
                .onNeutral { dialog, _ -> dialog.dismiss() }
                .show()
        }
        // Guests are sent to registration. For other users the profile is changed before the
        // request (canSubscribe false, subscriber_count up by 1), and the HUD closes only when the
        // request succeeds.
        listenerImpl.setSubscribeListener { _: Int, any: Any ->

            if (this@SNFeedFragment.currentProfile.type == ProfileType.GUEST)
                this.needRegister()
            else {
                val profileData = any as ProfileData

                ReportStats.report("subscribe")
                    .param("profile_code", profileData.code)
                    .param("profile_nickname", profileData.nickname)
                    .send()

                profileData.canSubscribe = false
                profileData.subscriber_count++
                this@SNFeedFragment.triggerHud(true, "")
                this@SNFeedFragment.mViewModel.subscribe(true, profileData)
                    .addOnSuccessListener {
                        this@SNFeedFragment.triggerHud(false, "'")
                    }
            }
        }
        // Mirror of subscribe: canSubscribe becomes true and subscriber_count drops by 1 before
        // the request is sent.
        listenerImpl.setUnsubscribeListener { _: Int, any: Any ->

            if (this@SNFeedFragment.currentProfile.type == ProfileType.GUEST)
                this.needRegister()
            else {
                val profileData = any as ProfileData

                ReportStats.report("unsubscribe")
                    .param("profile_code", profileData.code)
                    .param("profile_nickname", profileData.nickname)
                    .send()

                profileData.canSubscribe = true
                profileData.subscriber_count--
                this@SNFeedFragment.triggerHud(true, "")
                this@SNFeedFragment.mViewModel.subscribe(false, profileData)
                    .addOnSuccessListener {
                        this@SNFeedFragment.triggerHud(false, "'")
                    }
            }
        }
        // Acts only when the type actually changes. POST maps to header tab 0 and unlocks video;
        // QUESTION maps to tab 1 and CAR_REVIEW to tab 2, both of which lock the Kohii manager.
        listenerImpl.setChangeFeedPostTypeListener { _: Int, any: Any ->

            val type = any as FeedPostType
            if (this@SNFeedFragment.mViewModel.feedPostType != type) {
                if (this@SNFeedFragment::feedAdapter.isInitialized) {
                    if (type == FeedPostType.POST) {
                        if(this::kohii.isInitialized && this::manager.isInitialized ) this.kohii.unlockManager(this.manager)
                        this@SNFeedFragment.feedAdapter.getItem(0).carQuestionFilter.selectedTab = 0
                    }
                    else if (type == FeedPostType.QUESTION) {
                        if(this::kohii.isInitialized && this::manager.isInitialized ) this.kohii.lockManager(this.manager)
                        this@SNFeedFragment.feedAdapter.getItem(0).carQuestionFilter.selectedTab = 1
                    }
                    else if (type == FeedPostType.CAR_REVIEW) {
                        if(this::kohii.isInitialized && this::manager.isInitialized ) this.kohii.lockManager(this.manager)
                        this@SNFeedFragment.feedAdapter.getItem(0).carQuestionFilter.selectedTab = 2
                    }
                    // The header gets the new type and a loading flag before the list is cleared,
                    // so it redraws in the loading state until new posts arrive.
                    this@SNFeedFragment.feedAdapter.getItem(0).feedPostType = type
                    this@SNFeedFragment.feedAdapter.resetItems()
                    this@SNFeedFragment.feedAdapter.getItem(0).isLoading = true
                    this@SNFeedFragment.feedAdapter.notifyItemChanged(0)
                }
                if (this@SNFeedFragment::mViewModel.isInitialized) {
                    // The view model reloads for the new type; its feedPosts emission later clears
                    // the header's loading flag.
                    this@SNFeedFragment.mViewModel.changeFeedPostType(type)
                }
            }
        }
        listenerImpl.setVideoVolumeListener{ position: Int, _: Any ->
            // toggles the mute state stored in the repository
            val mute: Boolean = !app.commonDataRepository.timelineVolume.value!!.mute
            Log.i("volume: " , "${mute} ${position}")

            // Muted maps to volume 0 and unmuted to 1; storing it in the repository shares the
            // setting with other observers of timelineVolume.
            val newVolumeInfo = VolumeInfo(mute, (if (mute) 0F else 1F))
            app.commonDataRepository.timelineVolume.value = newVolumeInfo


            // Scope.GLOBAL applies the volume across the whole manager rather than a single
            // player.
            this@SNFeedFragment.manager.applyVolumeInfo(newVolumeInfo, view?.findViewById<View>(R.id.recyclerViewFeed)!!, Scope.GLOBAL)

            view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!.adapter.let {
                (it as TimelineAdapter).volumeOn = !mute
                it.toggleVolume(position, newVolumeInfo)
            }
        }
        // Guests get a redraw of the row and a registration prompt. Others send likePostComment
        // with the negation of the comment's canLike.
        listenerImpl.setCommentLikeListener { pos: Int, obj: Any ->

            if (this@SNFeedFragment.currentProfile.type == ProfileType.GUEST) {
                this.feedAdapter.notifyItemChanged(pos)
                this.needRegister()
            } else {
                (requireActivity().application as AvtoVseApplication).feedPostDataRepository.likePostComment(
                    obj as FeedPostComment,
                    !obj.canLike
                )
            }
        }
        // Guests get the row's canLike inverted and redrawn, then a registration prompt.
        listenerImpl.setLikeListener { pos: Int, obj: Any ->

            if (this@SNFeedFragment.currentProfile.type == ProfileType.GUEST) {
                this.feedAdapter.items[pos].feedPost!!.canLike =
                    !feedAdapter.items[pos].feedPost!!.canLike
                this.feedAdapter.notifyItemChanged(pos)
                this.needRegister()
            } else {
                val post: FeedPost = obj as FeedPost
                // On API 26 and later, a 10 ms one-shot vibration plays when the post's canLike is
                // true.
                if(post.canLike) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        (context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                            VibrationEffect.createOneShot(
                                10,
                                10
                            )
                        )
                    }
                }
                // The bounds check skips the request if pos is no longer inside the item list.
                if(pos < this@SNFeedFragment.feedAdapter.items.size)
                // The flag sent is the inverse of the row's current canLike. A false result
                // inverts canLike again and redraws the row; a true result asks the in-app review
                // API to show.
                mViewModel.toggleLike(post, !this@SNFeedFragment.feedAdapter.items[pos].feedPost!!.canLike).addOnSuccessListener { like ->
                    if (!like) {
                        this@SNFeedFragment.feedAdapter.items[pos].feedPost!!.canLike =
                            !this@SNFeedFragment.feedAdapter.items[pos].feedPost!!.canLike
                        this@SNFeedFragment.feedAdapter.notifyItemChanged(pos)
                    } else {
                        val activity = requireActivity()
                        ReviewApi.requestForReview(activity)
                    }
                }
            }
        }
        listenerImpl.setPickCityListener { pos: Int, obj: Any ->

            this.chooseCity()
        }
        // Guests are sent to registration. Others confirm in a dialog, then a stat event is sent
        // and a HUD shows while deletePost runs.
        listenerImpl.setDeleteListener { pos: Int, obj: Any ->

            if (this@SNFeedFragment.currentProfile.type == ProfileType.GUEST) {
                this.needRegister()
            } else {
                val post: FeedPost = obj as FeedPost
                MaterialDialog.Builder(requireActivity())
                    .title(R.string.delete)
                    .content(cx.resources.getString(R.string.a_vy_deystvitelino_hotite_udaliti_post))
                    .positiveText(R.string.yes)
                    .onPositive { dialog, _ ->

                        dialog.dismiss()

                        ReportStats.report("post_delete")
                            .param("post_code", post.code)
                            .send()

                        this@SNFeedFragment.triggerHud(true, cx.resources.getString(R.string.a_udalyaem_vash_post))
                        mViewModel.deletePost(post).addOnSuccessListener { deleted ->
                            this@SNFeedFragment.triggerHud(false, null)
                            if (deleted) {
                                // Finds matching rows by FeedPost equality and removes only the
                                // first one.
                                feedAdapter.items.filter { it.feedPost == post }
                                    .let {
                                        if (it.isNotEmpty()) {
                                            val object1 = it.first()
                                            val indexOfDelete =
                                                feedAdapter.items.indexOf(object1)
                                            feedAdapter.items.removeAt(
                                                indexOfDelete
                                            )
                                            feedAdapter.notifyItemRemoved(indexOfDelete)
                                        }
                                    }
                                activity?.showToast(cx.resources.getString(R.string.a_post_udalen))
                            } else {
                                // A false result from deletePost keeps the row and shows the
                                // failure toast instead.
                                activity?.showToast(cx.resources.getString(R.string.a_post_udaliti_ne_poluchilosi_poprobuyte_esche_raz))
                            }
                        }
                    }
                    .negativeText(R.string.no)
                    .onNegative { dialog: MaterialDialog, _: DialogAction? -> dialog.dismiss() }
                    .show()
            }
        }

    }

    /**
     * Repeating the current index does nothing. An index at or past the garage size selects an
     * empty Car(); for example, with 2 cars, index 2 gives Car().
     */
    public fun selectCar(index: Int) {
        if(selectedCarIndex != index) {
            selectedCarIndex = index
            val obj = this@SNFeedFragment.feedAdapter.getItem(0)
            if (index < obj.userGarage.size) {
                obj.selectedCar = obj.userGarage[index]
                obj.selectedCarIndex = index
                // The header redraw is posted to the RecyclerView, so it runs after the current
                // layout or scroll pass.
                view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!
                    .post { this@SNFeedFragment.feedAdapter.notifyItemChanged(0) }
            } else {
                obj.selectedCar = Car()
                obj.selectedCarIndex = index
                view?.findViewById<RecyclerView>(R.id.recyclerViewFeed)!!
                    .post { this@SNFeedFragment.feedAdapter.notifyItemChanged(0) }
            }
        }
    }


    /**
     * Only views longer than 300 are reported. Banners, feed posts and suggestions each send to
     * their own stat target. Any exception, such as from an uninitialised adapter or an
     * out-of-range position, is swallowed.
     */
    override fun onImpression(position: Int, timeInView: Long) {
        try {
            val item = feedAdapter.items[position]
            if(timeInView > 300) {

                if (item.type == TimelineItemType.BANNER) {
                    item.notification?.let {
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Banner,
                            it.code,
                            timeInView.toString(),
                            StatsHelper.ViewEvent.VIEW
                        )
                    }
                } else if (item.type == TimelineItemType.FEED_POST) {
                    item.feedPost?.let {
                        // Video posts use the postStatEvent overload that takes an extra
                        // empty-string argument.
                        if(it.isVideo()) {
                            StatsHelper.postStatEvent(
                                StatsHelper.ViewTarget.FeedPost,
                                it.code,
                                timeInView.toString(),
                                "",
                                StatsHelper.ViewEvent.VIEW
                            )
                        } else {
                            StatsHelper.postStatEvent(
                                StatsHelper.ViewTarget.FeedPost,
                                it.code,
                                timeInView.toString(),
                                StatsHelper.ViewEvent.VIEW
                            )
                        }
                    }
                } else if (item.type == TimelineItemType.SUGGEST) {
                    // Suggestions are identified by their type name instead of a code.
                    item.suggest?.let {
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Suggest,
                            it.type.name,
                            timeInView.toString(),
                            StatsHelper.ViewEvent.VIEW
                        )
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    /**
     * The HUD is built on the first loading call and then reused, so its details label keeps the
     * text from that first call. Any exception from show or dismiss is swallowed.
     */
    fun triggerHud(loading: Boolean, text: String?) {

        try {
            if (loading) {

                if (!this::hud.isInitialized) hud = KProgressHUD.create(
                    context
                )
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                    .setDetailsLabel(text)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)

                this.hud.show()
            } else {
                if (this::hud.isInitialized) this.hud.dismiss()
            }
        } catch (ignored: Exception) {
        }
    }


    /**
     * Opens the city picker with the current city preselected. Picking a city sends a stat event,
     * calls changeCity, then reloads the profile.
     */
    fun chooseCity() {

        val ft = requireActivity().supportFragmentManager.beginTransaction()
        val dialog = PickCityFragment(this@SNFeedFragment.currentProfile.city)
        dialog.show(ft, "filter_city")
        dialog.setOnItemPostCardListener { obj: Any?, _: Int ->
            val item = obj as City

            ReportStats.report("city_change")
                .param("city_id", item.identifier)
                .param("city_title", item.title)
                .send()

            BaseActivity.showLog("SelectedValue", item.toString())
            this@SNFeedFragment.triggerHud(
                true,
                AvtoVseApplication.cx.resources.getString(R.string.a_sohryanyaem_dannye)
            )
            val application = requireActivity().application as AvtoVseApplication
            // The HUD closes when both calls succeed, or on the first failure, where the exception
            // message is shown in a long toast.
            application.commonDataRepository.changeCity(item.identifier)
                .addOnSuccessListener { _: FeedPostLikeModel? ->
                    application.commonDataRepository.reloadProfileData()
                        .addOnSuccessListener {
                            this@SNFeedFragment.triggerHud(false, "")
                        }.addOnFailureListener { e ->
                            this@SNFeedFragment.triggerHud(false, "")
                            Toast.makeText(context, e.message.orEmpty(), Toast.LENGTH_LONG).show()
                        }
                }.addOnFailureListener { e ->
                    this@SNFeedFragment.triggerHud(false, "")
                    Toast.makeText(context, e.message.orEmpty(), Toast.LENGTH_LONG).show()
                }
        }
    }

    /**
     * Shows the dialog only when the updateDialogShow flag is true, then clears the flag so later
     * needUpdateApp emissions do not show it again.
     */
    fun showUpdateNewVersion() {
        val prefs = PreferenceHelper.defaultPrefs(requireContext())
        if(prefs.getBoolean("updateDialogShow", false)) {
            ReportStats.report("update_dialog").send()
            val updateNewVersionDialog = UpdateNewVersionDialog()
            updateNewVersionDialog.show(parentFragmentManager, "updateDialog")
            prefs.edit().putBoolean("updateDialogShow", false).apply()
        }
    }
}

/*
 * Shows the signed-in user's home feed: a header row with profile, garage and menu data, then a
 * paged list of posts with video playback through Kohii. Set-up is staged. onViewCreated registers
 * the Kohii manager and waits for the profile LiveData from setupAuthGuard. The first profile then
 * triggers initViews, which builds the adapter, and initModel, which builds the view model,
 * observes its data and wires the list callbacks. Row 0 of the adapter's items is always the
 * header, so posts are inserted from index 1. Most list actions change the adapter's items in
 * place and then notify the exact positions.
 */
package smf.kupiavto.mvp.sn.views.home.garageHome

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

import androidx.lifecycle.LiveData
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
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.models.FeedPostType
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.views.common.PickCityFragment
import smf.kupiavto.mvp.sn.views.home.FeedListListenerImpl
import smf.kupiavto.mvp.sn.views.home.HomeViewModel
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItem
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItemType
import smf.kupiavto.utils.getFormattedText

class SNGarageHomeFragment : SNBaseFragment(), View.OnClickListener, FeedImressionsScrollListener.Listener  {

    companion object {
        fun newInstance(): SNGarageHomeFragment {
            return SNGarageHomeFragment()
        }
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    /**
     * Most lateinit fields are filled at different stages of start-up, so code that can run
     * earlier checks isInitialized before using them.
     */
    lateinit var feedAdapter: TimelineAdapter
    lateinit var layManager: LinearLayoutManager
    lateinit var mViewModel: HomeViewModel
    lateinit var listenerImpl: FeedListListenerImpl

    /**
     * Rebuilt by each addScroll call, which runs on every onResume.
     */
    private var scrollListener:EndlessRecyclerViewScrollListener? = null
    lateinit var feedImpressionsListener: FeedImressionsScrollListener
    lateinit var currentProfile: ProfileData
    lateinit var hud: KProgressHUD

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sn_home, parent, false)
    }

    fun chooseCity(){
        // The picker opens on the profile's current city. The selection callback chains two
        // repository calls and refreshes the header only after both have succeeded.
        val dialog = PickCityFragment(currentProfile.city)
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        dialog.show(transaction, "filter_city")
        dialog.setOnItemPostCardListener { item, position ->
            val city = item as City
            ReportStats.report("city_change")
                .param("city_id", city.identifier)
                .param("city_title", city.title)
                .send()
            BaseActivity.showLog("SelectedValue", city.toString())
            triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.a_sohryanyaem_dannye))
            val app = requireActivity().application as AvtoVseApplication
            // changeCity must finish before reloadProfileData, so the reloaded profile already
            // carries the new city. A failure at either step hides the HUD and toasts the error
            // message.
            app.commonDataRepository.changeCity(city.identifier).addOnSuccessListener {
                app.commonDataRepository.reloadProfileData().addOnSuccessListener {
                    // Row 0 is the header item, so the fresh profile is stored there before garage
                    // and menu are rebuilt. The cars value is force-unwrapped, so the garage
                    // LiveData must already hold a list.
                    feedAdapter.items[0].userProfileData = it

                    feedAdapter.updateGarageAndTopMenu(app.garageDataRepository.cars.value!!, app.commonDataRepository.getTopMenuItems(it).value!!)
                    triggerHud(false, "")
                }.addOnFailureListener {
                    triggerHud(false, "")
                    Toast.makeText(context, it?.message, Toast.LENGTH_LONG).show()
                }
            }.addOnFailureListener {
                triggerHud(false, "")
                Toast.makeText(context, it?.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Precondition: currentProfile and feedAdapter must already be set, which onViewCreated
     * ensures by running initViews first. Called only while mViewModel is not yet initialized.
     */
    fun initModel(){
        val app = requireActivity().application as AvtoVseApplication

        // The custom factory is used only when no HomeViewModel exists yet for this fragment;
        // otherwise the provider returns the existing instance.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return HomeViewModel(
                    commonViewModel,
                    app.commonDataRepository,
                    app.garageDataRepository,
                    app.feedPostDataRepository
                ) as T
            }
        }).get(HomeViewModel::class.java)
        mViewModel.init(currentProfile)
        feedAdapter.updateProfileData(currentProfile, app.commonDataRepository.getTopMenuItems(currentProfile).value!!)
        mViewModel.needUpdateApp.observe(viewLifecycleOwner){
            if (it) showUpdateNewVersion()
        }
        // Any non-zero count shows the refresh banner. The label combines a fixed prefix resource
        // with getFormattedText, which gets the count and three string resources. A zero hides the
        // banner.
        mViewModel.unreadCount.observe(viewLifecycleOwner) {
            if (it != 0){

                ReportStats.report("unread_posts_event")
                    .param("count", it)
                    .send()
                requireView().findViewById<LinearLayout>(R.id.refreshFeed).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.refreshNewCount).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_esti_)}${getFormattedText(it, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_novaya_publikatsiya),AvtoVseApplication.cx.resources.getString(R.string.a_novye_publikatsii),AvtoVseApplication.cx.resources.getString(R.string.a_novyh_publikatsiy)) )}"
            } else{
                requireView().findViewById<LinearLayout>(R.id.refreshFeed).visibility = View.GONE
            }
        }

        // Items with id 0 are treated as still uploading. While any such item exists, the header
        // shows the upload state for the list's first element. Once none remain, every item is
        // moved into the feed and the LiveData is emptied.
        app.feedPostDataRepository.uploadingPost.observe(viewLifecycleOwner){
            if (it!!.any { it.id == 0L }){
                feedAdapter.updateUploadingPost(it.first(), true)

            } else if (it!!.isNotEmpty()){

                val c = it.size
                feedAdapter.updateUploadingPost(null, false)
                feedAdapter.notifyItemChanged(0)
                // Each post is inserted at index 1, just below the header, so the order flips. For
                // an uploaded list [A, B], items become [header, B, A, ...], and the range insert
                // covers positions 1 to 2.
                it.forEach {
                    feedAdapter.items.add(1, TimelineItem(it.id, it))
                }
                feedAdapter.notifyItemRangeInserted(1, c)
                // Clearing the shared list and then assigning it back makes the LiveData emit
                // again. That emission is empty, so this observer runs the final branch and clears
                // the upload row.
                app.feedPostDataRepository.uploadingPost.value!!.clear()
                app.feedPostDataRepository.uploadingPost.value = (app.feedPostDataRepository.uploadingPost.value)

            } else{
                feedAdapter.updateUploadingPost(null, false)
            }
        }

        // Before handing the list to the adapter, one extra blank Car is appended to it. Every
        // car, the blank one included, gets its own top menu.
        mViewModel!!.cars.observe(viewLifecycleOwner){
            if (it != null) {
                // trailing empty car entry
                it.add(Car())
                it.forEach { c ->
                    c.topMenu = (app.commonDataRepository.getCarTopMenuItems(
                        this@SNGarageHomeFragment.currentProfile,
                        c
                    ).value!!)

                }
                feedAdapter.updateGarageAndTopMenu(it, app.commonDataRepository.getTopMenuItems(
                    this@SNGarageHomeFragment.currentProfile
                ).value!!)
            }
        }
        feedAdapter.setLoading(true)
        // Clears earlier observers before adding a new one, so a repeated call cannot deliver
        // posts twice. setLoading(true) stays on until the first non-null list arrives.
        mViewModel.feedPosts.removeObservers(viewLifecycleOwner)
        mViewModel.feedPosts.observe(viewLifecycleOwner){
            if (it != null) {
                feedAdapter.setLoading(false)
                feedAdapter.updatePosts(it)
                feedAdapter.getItem(0).isLoading = false
                feedAdapter.notifyItemChanged(0)
            }
        }
        // Collects the positions of every row whose post has the reported code, then removes those
        // rows from the adapter.
        listenerImpl.setReportPostListener{_,item ->
            val feedPost = item as FeedPost
            val items = feedAdapter.items.mapIndexedNotNull{i, o ->
            if (o.feedPost?.code == feedPost.code) {
                    return@mapIndexedNotNull i
                }else{
                    return@mapIndexedNotNull null
                }
            }
            items.forEach { i ->
                feedAdapter.items.removeAt(i)
                feedAdapter.notifyItemRemoved(i)
            }
        }
        listenerImpl.setReportCommentListener{i, item ->

            val feedPostComment = item as FeedPostComment
            // Opens a three-choice dialog: report the comment, block its author, or cancel. The
            // row index i is captured when the dialog opens and used again when the network call
            // returns.
            val dialog = MaterialDialog.Builder(requireContext())
                .title(R.string.delete)
                .content(AvtoVseApplication.cx.resources.getString(R.string.choose_action))
                .positiveText(R.string.report_comment)
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.wait))
                    val application = requireActivity().application as AvtoVseApplication
                        application.feedPostDataRepository.reportPostComment(feedPostComment).addOnSuccessListener {
                            var commentToRemoveId = -1
                            // Finds the reported comment by code in the post's lastComments at row
                            // i. The row is rebound whether or not a match was found.
                            feedAdapter.items[i].feedPost?.lastComments?.forEachIndexed { index, comment ->
                                if (comment.code == feedPostComment.code) {
                                    commentToRemoveId = index
                                }
                            }

                            if (commentToRemoveId != -1) feedAdapter.items[i].feedPost!!.lastComments.removeAt(commentToRemoveId)

                            feedAdapter.notifyItemChanged(i)
                            triggerHud(false, "")
                        }
                }
                .negativeText(R.string.block_user)
                .onNegative { dialog, which ->
                    dialog.dismiss()
                    app.feedPostDataRepository.blockUser(feedPostComment.creator).addOnSuccessListener {
                        // The lambda returns a row's index only for posts written by the blocked
                        // user. For every other post it removes a matching comment and rebinds
                        // that row, then yields null.
                        val itemsToRemove = feedAdapter.items.mapIndexedNotNull { index, any ->
                            if (any.feedPost?.creator?.code == feedPostComment.creator.code){
                                return@mapIndexedNotNull index
                            } else if (any.feedPost != null) {
                                var commentToRemoveId = -1
                                feedAdapter.items[index].feedPost?.lastComments?.forEachIndexed { commentIndex, comment ->
                                    if (comment.creator.code == feedPostComment.creator.code) {
                                        commentToRemoveId = commentIndex
                                    }
                                }

                                if (commentToRemoveId != -1) feedAdapter.items[index].feedPost!!.lastComments.removeAt(commentToRemoveId)

                                feedAdapter.notifyItemChanged(index)
                            }
                            null
                        }

                        // Rows are removed from the highest index down, so earlier removals do not
                        // shift the positions still waiting. For example, with [3, 7], row 7 goes
                        // first and row 3 stays valid.
                        itemsToRemove.sortedDescending().forEach {
                            feedAdapter.items.removeAt(it)
                            feedAdapter.notifyItemRemoved(it)
                        }
                        triggerHud(false, "")
                    }
                }
                .neutralText(R.string.cancel)
                .onNeutral { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
        // Guests are sent to registration. For other users the profile's canSubscribe and
        // subscriber_count are changed locally before the server call, so the UI updates at once.
        listenerImpl.setSubscribeListener { i, item ->
            if (currentProfile.type == ProfileType.GUEST){
                needRegister()
            } else {
                val profile = item as ProfileData
                ReportStats.report("subscribe")
                    .param("profile_code", profile.code)
                    .param("profile_nickname", profile.nickname)
                    .send()
                profile.canSubscribe = false
                profile.subscriber_count += 1
                triggerHud(true, "")
                mViewModel.subscribe(true, profile).addOnSuccessListener {
                    triggerHud(false, "'")
                }
            }
        }
        // Mirrors the subscribe handler: the count drops by one and canSubscribe turns true before
        // the request is sent.
        listenerImpl.setUnsubscribeListener { i, item ->
            if (currentProfile.type == ProfileType.GUEST){
                needRegister()
            } else {
                val profile = item as ProfileData
                ReportStats.report("unsubscribe")
                    .param("profile_code", profile.code)
                    .param("profile_nickname", profile.nickname)
                    .send()
                profile.canSubscribe = true
                profile.subscriber_count -= 1
                triggerHud(true, "")
                mViewModel.subscribe(false, profile).addOnSuccessListener {
                    triggerHud(false, "'")
                }
            }
        }
        // Acts only when the type really changes. The header row stores the chosen type, the list
        // is reset, and the view model then reloads the posts for that type.
        listenerImpl.setChangeFeedPostTypeListener { _, item ->
            val feedPostType = item as FeedPostType
            if (mViewModel.feedPostType != feedPostType) {
                if (this@SNGarageHomeFragment::feedAdapter.isInitialized) {
                    feedAdapter.getItem(0).feedPostType = feedPostType
                    feedAdapter.resetItems()
                }
                if (this@SNGarageHomeFragment::mViewModel.isInitialized) {
                    mViewModel.changeFeedPostType(feedPostType)
                }
            }
        }
        // Flips the shared timeline mute state. Muted means volume 0f, unmuted means 1f; for
        // example, a stored mute=false becomes VolumeInfo(true, 0f).
        listenerImpl.setVideoVolumeListener{
                i, item ->

            val oldInfo = app.commonDataRepository.timelineVolume.value!!
            val nextMute = !oldInfo.mute
            Log.i( "volume: ", "$nextMute $i")
            val nextInfo = VolumeInfo(nextMute, if (nextMute) 0f else 1f)
            app.commonDataRepository.timelineVolume.value = (nextInfo)

            // Scope.GLOBAL applies the volume to all of this manager's playback. The adapter is
            // then told the new state and which row i triggered the change.
            manager.applyVolumeInfo(nextInfo, requireView().findViewById<View>(R.id.recyclerViewFeed), Scope.GLOBAL)
            val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed).adapter as TimelineAdapter
            adapter.volumeOn = !nextMute
            adapter.toggleVolume(i, nextInfo)
        }
        // For guests, row i is rebound so it shows its stored like state again, then registration
        // is requested. Other users send the inverse of canLike to the repository.
        listenerImpl.setCommentLikeListener{
                i, item ->
            if (currentProfile.type == ProfileType.GUEST){
                feedAdapter.notifyItemChanged(i)
                needRegister()
            }else {
                val app = requireActivity().application as AvtoVseApplication
                val comment = item as FeedPostComment
                app.feedPostDataRepository.likePostComment(comment, !comment.canLike)
            }
        }
        listenerImpl.setLikeListener{
            i, item ->
            if (currentProfile.type == ProfileType.GUEST){
                // For guests, the stored canLike is inverted on the adapter's copy of the post
                // before the row is rebound.
                feedAdapter.items[i].feedPost!!.canLike = !feedAdapter.items[i].feedPost!!.canLike
                feedAdapter.notifyItemChanged(i)
                needRegister()
            }else {

                val feedPost = item as FeedPost
                // A 10 ms haptic tick plays only when the post can still be liked, and only on API
                // 26 or later, where VibrationEffect exists.
                if (feedPost.canLike) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            (context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                                VibrationEffect.createOneShot(
                                    10,
                                    10
                                )
                            )
                    }
                }

                // The index check guards against the list having shrunk since the tap. The like
                // request sends the inverse of the row's current canLike.
                if (i < feedAdapter.items.size) {
                    mViewModel.toggleLike(feedPost, !feedAdapter.items[i].feedPost!!.canLike).addOnSuccessListener {
                        // A false result inverts canLike on the row again and rebinds it. A true
                        // result asks for an app review.
                        if (!it) {
                            feedAdapter.items[i].feedPost!!.canLike = !feedAdapter.items[i].feedPost!!.canLike
                            feedAdapter.notifyItemChanged(i)
                        } else{
                            ReviewApi.requestForReview(requireActivity())
                        }
                    }
                }
            }

        }
        listenerImpl.setPickCityListener{
                _, _ ->
        chooseCity()
        }
        listenerImpl.setDeleteListener { i, item ->

            if (currentProfile.type == ProfileType.GUEST) {
                needRegister()
            } else {
                val feedPost = item as FeedPost
                // Needs confirmation. On success the row is found by comparing the stored post
                // with the tapped one and removed at its current index. A toast reports the
                // outcome either way.
                val dialog = MaterialDialog.Builder(requireActivity())
                    .title(R.string.delete)
                    .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystvitelino_hotite_udaliti_post))
                    .positiveText(R.string.yes)
                    .onPositive { dialog, _ ->
                        dialog.dismiss()

                        ReportStats.report("post_delete")
                            .param("post_code", feedPost.code)
                            .send()
                        triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.a_udalyaem_vash_post))
                        mViewModel.deletePost(feedPost).addOnSuccessListener {
                            triggerHud(false, null)
                            if (it) {
                                val post =
                                    feedAdapter.items.filter { it.feedPost == feedPost }.firstOrNull()
                                if (post != null) {
                                    val indexOfMatch = feedAdapter.items.indexOf(post)
                                    feedAdapter.items.removeAt(indexOfMatch)
                                    feedAdapter.notifyItemRemoved(indexOfMatch)
                                }

                                    activity?.showToast(
                                        AvtoVseApplication.cx.resources.getString(R.string.a_post_udalen)
                                    )
                            } else {
                                    activity?.showToast(
                                        AvtoVseApplication.cx.resources.getString(R.string.a_post_udaliti_ne_poluchilosi_poprobuyte_esche_raz)
                                    )
                            }
                        }
                    }
                    .negativeText(R.string.no)
                    .onNegative { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }

    /**
     * Shows the update dialog only when the stored flag is true. The flag is then written back as
     * false, so the dialog stays hidden until the key is set to true again. A missing key reads as
     * false.
     */
    fun showUpdateNewVersion() {
        val updateDialogKey = "updateDialogShow"

            val prefs = PreferenceHelper.defaultPrefs(requireContext())
            val dialogShow = prefs.getBoolean(updateDialogKey, false)


        if (dialogShow) {
            ReportStats.report("update_dialog").send()
            UpdateNewVersionDialog().show(parentFragmentManager, "updateDialog")
            prefs.edit().putBoolean(updateDialogKey, false).apply()
        }
    }

    /**
     * Needs kohii, manager and listenerImpl to be set already, since the adapter is built from
     * them. onViewCreated sets these before it calls this method.
     */
    fun initViews(){

        val app = requireActivity().application as AvtoVseApplication
        Log.i("homefragment", "init views ")
        feedAdapter = TimelineAdapter(TimelineAdapter.TimelineType.MAIN_FEED, Glide.with(this), kohii, manager)
        feedAdapter.listener = listenerImpl
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed).adapter = feedAdapter
        layManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed).layoutManager = layManager
        // Keeps up to 20 offscreen rows attached.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed).setItemViewCacheSize(20)
        // Tapping the new-posts banner clears the list and reloads both the profile and the feed.
        // It also stops the swipe spinner in case one is showing.
        requireView().findViewById<LinearLayout>(R.id.refreshFeed).setOnClickListener {
            if (this@SNGarageHomeFragment::feedAdapter.isInitialized) {
                feedAdapter.resetItems()
            }
            if (this@SNGarageHomeFragment::mViewModel.isInitialized) {
                app.commonDataRepository.reloadProfileData()
                mViewModel.refresh()
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome).isRefreshing = false
        }
        addScroll()
    }

    /**
     * Does nothing until the list view exists and layManager is set, so an early onResume call is
     * skipped.
     */
    fun addScroll(){
        if (view?.findViewById<RecyclerView>(R.id.recyclerViewFeed) != null && this@SNGarageHomeFragment::layManager.isInitialized) {

            scrollListener =
                object: EndlessRecyclerViewScrollListener(layManager){
                    override fun onLoadMore(page: Int) {
                        if (this@SNGarageHomeFragment::mViewModel.isInitialized) {
                            mViewModel.loadPosts(page, mViewModel.feedID)
                        }
                    }
                }
            val scrollListener = scrollListener as EndlessRecyclerViewScrollListener
            // Existing listeners are removed first because this method runs on every onResume.
            // Without that, paging and impression listeners would stack up. Each call builds a new
            // paging listener, so any page state it keeps starts over.
            requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed).clearOnScrollListeners()
            requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed).addOnScrollListener(scrollListener)
            feedImpressionsListener = FeedImressionsScrollListener(this@SNGarageHomeFragment)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed).addOnScrollListener(feedImpressionsListener)
        }
    }

    private fun noInternetConnection() {
        if (view?.findViewById<View>(R.id.swipeRefreshLayout) != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
        if (view?.findViewById<View>(R.id.linearLayoutAllGarage) != null) {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutAllGarage).visibility = View.GONE
        }
        if (view?.findViewById<View>(R.id.recyclerViewGarageList) != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewGarageList).visibility = View.GONE
        }
        if (view?.findViewById<View>(R.id.linearLayoutNoInternetConnection) != null) {
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.VISIBLE
        }
        if (view?.findViewById<View>(R.id.refreshInternet) != null) {
            requireView().findViewById<TextView>(R.id.refreshInternet).setOnClickListener { }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kohii and its manager must exist before initViews, because the adapter receives both.
        // The feed RecyclerView is registered as the playback bucket.
        kohii = Kohii[this]
        manager = kohii.register(this).addBucket(requireView().findViewById<View>(R.id.recyclerViewFeed))
        val app = requireActivity().application as AvtoVseApplication
        // Puts the unread notification count on the header row, but only once the adapter exists;
        // earlier emissions are dropped.
        app.commonDataRepository.notification_count.observe(viewLifecycleOwner){
            if (this@SNGarageHomeFragment::feedAdapter.isInitialized) {
                val item = feedAdapter.items[0]
                item.notificationsCount = it
                feedAdapter.notifyItemChanged(0)
            }
        }
        // The callback receives the profile LiveData. Observers are removed before adding a new
        // one, so a repeated callback does not register twice.
        setupAuthGuard { liveData: LiveData<ProfileData> ->
            Log.i("homefragment", "homefragment got setupAuthGUard ${liveData.value}")
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome).setOnRefreshListener {
                if (this@SNGarageHomeFragment::feedAdapter.isInitialized) {
                    feedAdapter.resetItems()
                }
                if (this@SNGarageHomeFragment::mViewModel.isInitialized) {
                    mViewModel.refresh()
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome).isRefreshing = false
            }
            liveData.removeObservers(viewLifecycleOwner)
            liveData.observe(viewLifecycleOwner) {

                // Each profile emission stores the currency symbol and title of the profile's
                // city's country in default preferences.
                PreferenceHelper.defaultPrefs(requireActivity()).edit().putString(AvtoVseApplication.USER_CURRENCY_SYMBOL, it.city.country.currency.symbol).apply()
                PreferenceHelper.defaultPrefs(requireActivity()).edit().putString(AvtoVseApplication.USER_CURRENCY_TITLE, it.city.country.currency.title).apply()
                // For a later emission, if the known profile has an empty nickname, the feed is
                // reset and reloaded and the header gets the new profile. mViewModel.refresh here
                // assumes initModel has already run.
                if (this@SNGarageHomeFragment::currentProfile.isInitialized && this@SNGarageHomeFragment::feedAdapter.isInitialized) {
                    if (currentProfile.nickname.isNullOrEmpty()) {
                        val app = requireActivity().application as AvtoVseApplication
                        if (this@SNGarageHomeFragment::feedAdapter.isInitialized) {
                            feedAdapter.resetItems()
                            mViewModel.refresh()
                        }
                        feedAdapter.updateProfileData(it, app.commonDataRepository.getTopMenuItems(it).value!!)
                    }
                }
                    // Order matters here. currentProfile and listenerImpl must be set before
                    // initViews and initModel, which read both. Each later emission creates a new
                    // listenerImpl as well.
                    currentProfile = it
                    listenerImpl = FeedListListenerImpl(requireActivity())
                if (!this@SNGarageHomeFragment::feedAdapter.isInitialized) {
                    initViews()
                }
                listenerImpl.currentProfile = currentProfile
                if (!this@SNGarageHomeFragment::mViewModel.isInitialized) initModel()
            }
        }
    }

    lateinit var kohii: Kohii
    lateinit var manager: Manager

    /**
     * Only values above 300 are reported. Banners report their notification code, video posts use
     * the call variant with an extra empty argument, and suggestions report their type name. Any
     * exception, such as a stale position, is caught and ignored.
     */
    override fun onImpression(position: Int, value: Long) {
        try {
        val item = feedAdapter.items[position]
        if (value > 300) {
            if (item.type == TimelineItemType.BANNER) {
                item.notification?.let {
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Banner, it.code, value.toString(), StatsHelper.ViewEvent.VIEW)
                }
            } else if (item.type == TimelineItemType.FEED_POST) {
                if (item.feedPost != null) {
                    if (item.feedPost!!.isVideo()) {
                        StatsHelper.postStatEvent(StatsHelper.ViewTarget.FeedPost, item.feedPost!!.code, value.toString(), "", StatsHelper.ViewEvent.VIEW)
                    } else{
                        StatsHelper.postStatEvent(StatsHelper.ViewTarget.FeedPost, item.feedPost!!.code, value.toString(), StatsHelper.ViewEvent.VIEW)
                    }
                }
            } else if (item.type == TimelineItemType.SUGGEST) {
                if (item.suggest != null) {
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Suggest,item.suggest!!.type.name, value.toString(), StatsHelper.ViewEvent.VIEW)
                }
            }
        }
        } catch (ex:Exception){
        }
    }

    override fun onPause() {
        super.onPause()
        // Locks the Kohii manager while the fragment is paused; onResume and setMenuVisibility
        // unlock it.
        if (this@SNGarageHomeFragment::kohii.isInitialized && this@SNGarageHomeFragment::manager.isInitialized) {
            kohii.lockManager(manager)
        }
    }

    override fun onResume() {
        super.onResume()
        if (this@SNGarageHomeFragment::kohii.isInitialized && this@SNGarageHomeFragment::manager.isInitialized) {
            kohii.unlockManager(manager)
        }
        // addScroll runs on each resume and replaces the scroll listeners, and the keyboard is
        // hidden.
        addScroll()
        hideKeyboard(requireContext(), view)
    }

    /**
     * The HUD is created once on first use with the given detail text, then shown again or
     * dismissed as asked. It can be cancelled by the user. Errors, such as a missing context, are
     * caught and ignored.
     */
    fun triggerHud(loading: Boolean, text: String?){
        try {
            if (loading) {
                if (!this::hud.isInitialized) {
                    hud = KProgressHUD
                        .create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(text)
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                }
                hud.show()
            } else{
                if (this::hud.isInitialized) {
                    hud.dismiss()
                }
            }
        } catch (ex: Exception){

        }
    }

    /**
     * When hidden, this runs the same lock step as onPause. When shown again, it unlocks the
     * manager only if the fragment is resumed and Kohii has been set up.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (!menuVisible) {
            onPause()
        } else if (isResumed && this@SNGarageHomeFragment::kohii.isInitialized && this@SNGarageHomeFragment::manager.isInitialized) {
            kohii.unlockManager(manager)
        }
    }


}

/*
 * Shows a social-network profile screen as one RecyclerView feed: a header with the profile data
 * and a top menu, then the profile's posts, whose videos play through Kohii. onViewCreated
 * registers the Kohii manager and sets up the toolbar according to whether a "profile" argument
 * exists. It then waits on setupAuthGuard, and each signed-in profile it emits runs
 * loadAuthProfile, then initViews, then loadProfile. loadProfile either refreshes the existing
 * adapter's header or builds the adapter, listeners, ViewModel, swipe-refresh and endless-scroll
 * wiring, then fetches the profile and pages its posts through the ViewModel's feedPosts LiveData.
 * The fields currentProfile, showingProfile, isMyProfile, feedAdapter and mViewModel are shared by
 * all of these steps, and app, kohii and manager must be set before loadProfile first runs.
 */
package smf.kupiavto.mvp.sn.views.profile

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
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
import smf.kupiavto.activity.SettingsActivity
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.services.list.ServicesListActivity
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.common.setupAuthGuard
import smf.kupiavto.mvp.sn.common.showToast
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.models.TopMenuItem
import smf.kupiavto.mvp.sn.views.home.FeedListListenerImpl
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItem
import smf.kupiavto.mvp.sn.views.parts.SNPartsListActivity
import smf.kupiavto.mvp.sn.views.posts.SNPostsListsActivity
import smf.kupiavto.mvp.sn.views.profile.editProfile.SNProfileContactsEditActivity
import smf.kupiavto.mvp.sn.views.profile.reviews.SNReviewActivity

class SNProfileFragment : SNBaseFragment() {

    /**
     * Created in loadProfile through a custom factory; the lightweight path of loadProfile reads
     * mViewModel.profile whenever feedAdapter is non-null, and both are assigned in the same full
     * build.
     */
    private lateinit var mViewModel: ProfileViewModel
    /**
     * Recreated and added to the feed on each full build in loadProfile; each page it reports is
     * forwarded to mViewModel.loadPosts.
     */
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    private lateinit var layManager: LinearLayoutManager

    /**
     * Null until the first full build in loadProfile; once set, later loadProfile calls for a
     * profile of the same type only update the header.
     */
    private var feedAdapter: TimelineAdapter? = null
    lateinit var app: AvtoVseApplication

    /**
     * The signed-in user's profile, set by loadAuthProfile with isMe true and canSubscribe false;
     * the like and subscribe handlers compare its type with ProfileType.GUEST.
     */
    lateinit var currentProfile: ProfileData
    /**
     * Set only when a "profile" argument exists, which is why its nickname is read behind an
     * isInitialized check.
     */
    lateinit var showingProfile: ProfileData
    /**
     * Set in onViewCreated: true when no "profile" argument was passed. It selects the MY_BUSINESS
     * referrer extras, the edit-or-call choice for the phone item, and which swipe-refresh path
     * runs.
     */
    var isMyProfile = false

    // Kohii
    lateinit var kohii: Kohii
    /**
     * Bound to this fragment with the feed RecyclerView as its bucket; it is handed to the
     * adapter, used for applyVolumeInfo, locked in onPause and unlocked in onResume.
     */
    lateinit var manager: Manager

    /**
     * Created lazily on the first triggerHud(true, ...) call; its details label keeps the text of
     * that first call, since later calls only show the same instance again.
     */
    lateinit var hud: KProgressHUD

    /**
     * Joins three string resources with newlines, appends a fixed link, and sends the result as
     * plain text through the system chooser with a fixed subject.
     */
    private fun share() {
        val title = AvtoVseApplication.cx.resources
            .getString(R.string.a_zdravstvuyte_n) + "\n" +
                AvtoVseApplication.cx.resources
                    .getString(R.string.a_priglashayu_vas_ustanoviti_prilozhenie_carnetn) + "\n" +
                AvtoVseApplication.cx.resources
                    .getString(R.string.a_mobilinoe_prilozhenie_carnet__nezamenimyy_pomoschnik_kazhdomu_avtovladelitsun) +
                "https://mobile-app.example/app"
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "CarNet")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, title)
        startActivity(Intent.createChooser(
            sharingIntent, AvtoVseApplication.cx.resources
                .getString(R.string.a_podelitisya_s_pomoschiyu)
        )
        )
    }

    /**
     * Non-business profiles get the repository's menu unchanged; business profiles get a list
     * built here instead. Example: a business profile that is not isMe, with sell_parts_count 3,
     * services_count 0, sell_posts_count 0 and showWorkingDays false, yields parts with badge "3"
     * and reviews. Ids 21, 22, 23 and 25 match branches of the top-menu handler in loadProfile.
     */
    fun getTopMenu(it: ProfileData): List<TopMenuItem> {
        // The repository value is read with !!, so it must be non-null even for business profiles,
        // where it is then replaced.
        var topMenu = app.commonDataRepository.getProfileTopMenuItems(it).value!!

        // Parts, services and posts appear only with a positive count or on the user's own
        // profile; reviews always appear; working time appears only when showWorkingDays is set.
        if (it.type == ProfileType.BUSINESS) {
            topMenu = mutableListOf()
            if (it.sell_parts_count > 0 || it.isMe) {
                topMenu.add(
                    TopMenuItem(
                        AvtoVseApplication.cx.resources.getString(R.string.title_parts),
                        21, R.drawable.ic_profile_parts,
                        it.sell_parts_count.toString()
                    )
                )
            }
            if (it.services_count > 0 || it.isMe) {
                topMenu.add(
                    TopMenuItem(
                        AvtoVseApplication.cx.resources.getString(R.string.onboarding_uslugi),
                        23, R.drawable.ic_profile_services,
                        it.services_count.toString()
                    )
                )
            }
            if (it.sell_posts_count > 0 || it.isMe) {
                topMenu.add(
                    TopMenuItem(
                        AvtoVseApplication.cx.resources.getString(R.string.posts),
                        22, R.drawable.ic_profile_posts_outlined,
                        it.sell_posts_count.toString()
                    )
                )
            }
            topMenu.add(
                TopMenuItem(
                    AvtoVseApplication.cx.resources.getString(R.string.a_otzyvy),
                    25, R.drawable.ic_profile_reviews,
                    it.reviews_count.toString()
                )
            )
            if (it.showWorkingDays) {
                topMenu.add(
                    TopMenuItem(
                        AvtoVseApplication.cx.resources.getString(R.string.a_vremya_raboty),
                        27, R.drawable.ic_working_time, ""
                    )
                )
            }
        }

        return topMenu
    }

    /**
     * Loads the "profile" argument when present, refreshing showingProfile from it, and otherwise
     * loads the signed-in profile; then hides any open HUD.
     */
    fun initViews() {
        if (arguments != null && requireArguments().containsKey("profile")) {
            showingProfile = requireArguments().getSerializable("profile") as ProfileData
            loadProfile(showingProfile)
        } else {
            loadProfile(currentProfile)
        }
        triggerHud(false, "")
    }

    /**
     * Runs for each signed-in profile emitted through setupAuthGuard; the emitted object itself is
     * marked as the user's own and not subscribable before the view reloads.
     */
    fun loadAuthProfile(it: ProfileData) {
        currentProfile = it
        currentProfile.isMe = true
        currentProfile.canSubscribe = false
        initViews()
    }

    /**
     * Requires onViewCreated to have set app, kohii and manager, and currentProfile to be
     * initialized. When the adapter already exists and the profile type equals the ViewModel's
     * current profile type, only the header is pushed. In every other case the whole screen is
     * built and the profile is fetched.
     */
    fun loadProfile(it: ProfileData) {
        // Профиль, сменивший тип (личный стал бизнес-профилем), строится заново со своим меню
        if (feedAdapter != null && mViewModel.profile.type == it.type) {
            feedAdapter!!.updateProfileDataAndTopMenu(it, getTopMenu(it))
            return
        }

        val feedListener = FeedListListenerImpl(requireActivity())
        // Mute is toggled against the repository's stored timelineVolume, not the tapped player: a
        // stored mute of false gives mute true with volume 0f, and the next tap gives volume 1f.
        // The new value is stored, applied globally to the feed bucket, and mirrored on the
        // adapter.
        feedListener.setVideoVolumeListener { playerData, _ ->
            val volumeInfo = app.commonDataRepository.timelineVolume.value!!
            val mute = !volumeInfo.mute

            Log.i("volume: ", mute.toString() + " " + playerData)
            val receivedVolumeInfo = VolumeInfo(mute, if (mute) 0f else 1f)
            app.commonDataRepository.timelineVolume.value = receivedVolumeInfo
            manager.applyVolumeInfo(

                receivedVolumeInfo,
                requireView().findViewById<View>(R.id.recyclerViewFeed),
                Scope.GLOBAL
            )
            val rview =
                requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed)
            (rview.adapter as TimelineAdapter).volumeOn = !mute
            (rview.adapter as TimelineAdapter).toggleVolume(playerData, receivedVolumeInfo)
        }
        // For a guest, the item's canLike is flipped, the row is redrawn and registration is
        // requested. Otherwise toggleLike is sent with the negation of the item's current canLike,
        // and a false result flips canLike and redraws the row.
        feedListener.setLikeListener { position, data ->
            // Если пользователь гость, то чтобы поставить лайк нужно зарегистрироваться
            if (currentProfile.type == ProfileType.GUEST) {
                feedAdapter!!.items[position].feedPost!!.canLike =
                    !feedAdapter!!.items[position].feedPost!!.canLike
                feedAdapter!!.notifyItemChanged(position)
                needRegister()
                return@setLikeListener
            }

            val feedPost = data as FeedPost
            // A position past the end of the list, for example after rows were removed, is
            // ignored.
            if (position < feedAdapter!!.items.size) {
                val canLike = feedAdapter!!.items[position].feedPost!!.canLike
                mViewModel.toggleLike(feedPost, !canLike).addOnSuccessListener {
                    if (!it) {
                        feedAdapter!!.items[position].feedPost!!.canLike =
                            !feedAdapter!!.items[position].feedPost!!.canLike
                        feedAdapter!!.notifyItemChanged(position)
                    }
                }
            }
        }
        // публикация, на которую пожаловались, уходит из ленты профиля, как из общей ленты
        feedListener.setReportPostListener { _, data ->
            val index = feedAdapter!!.items.indexOfFirst { it.feedPost?.code == (data as FeedPost).code }
            if (index >= 0) {
                feedAdapter!!.items.removeAt(index)
                feedAdapter!!.notifyItemRemoved(index)
            }
        }
        // After confirmation, the post is deleted. On success it is looked up by equality in the
        // current items rather than by the given position, and removed if still present; a toast
        // reports either outcome.
        feedListener.setDeleteListener { position, data ->
            val post = data as FeedPost
            MaterialDialog.Builder(requireActivity())
                    .title(R.string.delete)
                    .content(
                            AvtoVseApplication.cx.resources
                                .getString(R.string.a_vy_deystvitelino_hotite_udaliti_post)
                    )
                    .positiveText(R.string.yes)
                    .onPositive { dialog, which ->
                        dialog.dismiss()
                        triggerHud(
                            true, AvtoVseApplication.cx.resources
                                .getString(R.string.a_udalyaem_vash_post)
                        )
                        mViewModel.deletePost(post).addOnSuccessListener {
                            // Hidden before the result is checked, so the HUD closes on both true
                            // and false results.
                            triggerHud(false, null)
                            if (it) {
                                val postPosition =
                                    feedAdapter!!.items.filter { it.feedPost == post }
                                if (postPosition.isNotEmpty()) {
                                    val index =
                                        feedAdapter!!.items.indexOf(postPosition.first())
                                    feedAdapter!!.items.removeAt(index)
                                    feedAdapter!!.notifyItemRemoved(index)
                                }
                                activity
                                    ?.showToast(AvtoVseApplication.cx.resources.getString(R.string.a_post_udalen))
                            } else {
                                activity?.showToast(
                                    AvtoVseApplication.cx.resources
                                        .getString(R.string.a_post_udaliti_ne_poluchilosi_poprobuyte_esche_raz)
                                )
                            }
                        }
                    }
                    .negativeText(R.string.no)
                    .onNegative { dialog, which ->
                        dialog.dismiss()
                    }
                    .show()
        }
        // The header's ProfileData is marked subscribed and its count raised by one before the
        // request, and a false result undoes both. On success the header is re-pushed with the
        // menu of loadProfile's own parameter, not of the mutated object.
        feedListener.setSubscribeListener { position, data ->
            // Если пользователь гость, то чтобы подписаться на профиль нужно зарегистрироваться
            if (currentProfile.type == ProfileType.GUEST) {
                needRegister()
                return@setSubscribeListener
            }

            val profileData = data as ProfileData
            profileData.canSubscribe = false
            profileData.subscriber_count = profileData.subscriber_count + 1
            triggerHud(true, "")
            mViewModel.subscribe(true).addOnSuccessListener { success ->
                triggerHud(false, "'")
                if (!success) {
                    profileData.subscriber_count = profileData.subscriber_count - 1
                    profileData.canSubscribe = true
                } else {
                    feedAdapter!!.updateProfileDataAndTopMenu(
                        profileData,
                        getTopMenu(it)
                    )
                }
            }
        }
        // Works like the subscribe handler in reverse: the count is lowered and canSubscribe set
        // before subscribe(false), and both are restored on a false result.
        feedListener.setUnsubscribeListener { _, item ->
            val pd = item as ProfileData
            pd.canSubscribe = true
            pd.subscriber_count = pd.subscriber_count - 1
            triggerHud(true, "")
            mViewModel.subscribe(false).addOnSuccessListener { success ->
                triggerHud(false, "'")
                if (!success) {
                    pd.subscriber_count = pd.subscriber_count + 1
                    pd.canSubscribe = false
                } else {
                    feedAdapter!!.updateProfileDataAndTopMenu(pd, getTopMenu(it))
                }
            }
        }

        // Runs in PROFILE mode and shares this fragment's Glide request manager and Kohii manager,
        // so video rows play inside the registered bucket.
        feedAdapter = TimelineAdapter(
            TimelineAdapter.TimelineType.PROFILE,
            Glide.with(this),
            kohii,
            manager
        ).apply {
            listener = feedListener
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed)
            .adapter = feedAdapter

        layManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed)
            .layoutManager = layManager
        // ViewModelProvider keyed to this fragment returns the stored ProfileViewModel on later
        // full builds, so the factory runs only once; init is still called with each new profile.
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return ProfileViewModel(
                        commonViewModel,
                        app.commonDataRepository, app.garageDataRepository, app.feedPostDataRepository
                ) as T
            }
        }

        mViewModel = ViewModelProvider(this, factory).get(ProfileViewModel::class.java)
        mViewModel.init(it, currentProfile)
        // On success the spinner is hidden, isMe is set, the adapter is cleared, page 1 is
        // requested and the header is filled. Business profiles also get a title and the top-menu
        // handler, and the posts observer is then attached.
        mViewModel.loadProfile().addOnSuccessListener { pd ->
            view?.findViewById<ProgressBar>(R.id.toolbar_progress_bar)?.visibility = View.GONE
            // True on the user's own screen, or when the loaded code equals the signed-in
            // profile's code.
            pd.isMe = this.isMyProfile || (currentProfile != null) && currentProfile.code == pd.code
            feedAdapter!!.resetItems()
            mViewModel.loadPosts(1)

            feedAdapter!!.updateProfileDataAndTopMenu(pd, getTopMenu(pd))

            if (pd.type == ProfileType.BUSINESS) {
                // State 10 shows the company-view title; any other state shows the argument
                // profile's nickname, and only if one was passed.
                if (pd.state == 10) {
                    view?.findViewById<TextView>(R.id.toolbar_title)?.text =
                        AvtoVseApplication.cx.resources.getString(R.string.a_prosmotr_kompanii)
                } else if (this::showingProfile.isInitialized) {
                    view?.findViewById<TextView>(R.id.toolbar_title)?.text =
                        showingProfile.nickname
                }

                // Installed only for business profiles. Each branch passes the loaded profile as
                // "profile", and on the user's own screen most branches add the MY_BUSINESS
                // referrer; an id with no branch, such as 27, does nothing.
                feedListener.setProfileTopMenuListener { where, data ->
                    when (where) {
                        22 -> { // Posts
                            val intent = Intent(activity, SNPostsListsActivity::class.java)
                            if (isMyProfile) {
                                intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
                            }
                            intent.putExtra("profile", pd)
                            intent.putExtra("form", true)
                            startActivity(intent)
                        }
                        21 -> { // Parts
                            val intent = Intent(context, SNPartsListActivity::class.java)
                            intent.putExtra("profile", pd)
                            if (isMyProfile) {
                                intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
                            }
                            requireActivity().startActivity(intent)
                        }
                        23 -> { // Services
                            val intent = Intent(activity, ServicesListActivity::class.java)
                            if (isMyProfile) {
                                intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
                            }
                            intent.putExtra("profile", pd)
                            intent.putExtra("isMe", pd.isMe)
                            startActivity(intent)
                        }
                        24 -> { // Phone
                            // Если это профиль авторизованного пользователя, то открыть экран
                            // редактирования данных профиля, иначе вызвать номер телефона
                            if (isMyProfile) {
                                val intent = Intent(activity, SNProfileContactsEditActivity::class.java)
                                intent.putExtra("profile", pd)
                                startActivity(intent)
                            } else {
                                feedListener.showCallClicked(pd.phones)
                            }
                        }
                        25 -> {
                            // Запустить экран с отзывами
                            val intent = Intent(requireContext(), SNReviewActivity::class.java)
                            intent.putExtra("profile", pd)
                            if (isMyProfile) {
                                intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
                            }
                            startActivity(intent)
                        }
                    }
                }
            }

            // The observer is removed before being added again, so repeated loads do not stack
            // observers on viewLifecycleOwner; any exception in this block is swallowed.
            try {
                // Observe profile posts
                mViewModel.feedPosts.removeObservers(viewLifecycleOwner)
                mViewModel.feedPosts.observe(viewLifecycleOwner) { list ->
                    if (list != null) {
                        // When the current page is 1, the items are cleared first so a fresh first
                        // page replaces the old list; later pages reach updatePosts without a
                        // reset.
                        if (mViewModel.currentFeedPostsPage == 1) {
                            feedAdapter!!.resetItems()
                        }
                        feedAdapter!!.updatePosts(list.map { TimelineItem(it.id, it) }
                            .toMutableList())
                    }
                }

                // Observe notifications count
                if ((pd.isMe && pd.type == ProfileType.PERSONAL)) {
                    app.commonDataRepository.notification_count.observe(viewLifecycleOwner) { count ->
                        val topMenu = app.commonDataRepository.getProfileTopMenuItems(pd).value!!
                        feedAdapter!!.updateTopMenu(topMenu)
                    }
                }
            } catch (e: Exception) {
            }
        }.addOnFailureListener {
            // On failure the header still gets the repository menu for the signed-in profile. It
            // shows that profile on the user's own screen, otherwise a default-constructed
            // ProfileData carrying only isMe, and the share button is hidden.
            view?.findViewById<ProgressBar>(R.id.toolbar_progress_bar)?.visibility = View.GONE

            val topMenu = app.commonDataRepository.getProfileTopMenuItems(currentProfile).value!!
            val pd = ProfileData()
            pd.isMe = this.isMyProfile
            feedAdapter!!.updateProfileDataAndTopMenu(
                if (this.isMyProfile) currentProfile else pd,
                topMenu
            )
            view?.findViewById<ImageButton>(R.id.toolbar_edit_icon_2)?.visibility = View.GONE
        }

        // Swipe refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)
                .setOnRefreshListener {
            // On the user's own screen, the signed-in profile is reloaded from the repository, the
            // header is refreshed, then the ViewModel profile is reloaded and the posts are reset.
            // Here the spinner stops after the repository reload. Other screens reset and refresh
            // at once, then stop the spinner when the profile result arrives.
            if (feedAdapter != null && this.isMyProfile) {
                // Refresh data source
                app.commonDataRepository.reloadProfileData()
                        .addOnSuccessListener { profileData ->
                            if (view == null) return@addOnSuccessListener
                            val topMenu =
                                    app.commonDataRepository.getProfileTopMenuItems(profileData).value!!
                            feedAdapter!!.updateProfileDataAndTopMenu(
                                    profileData,
                                    getTopMenu(profileData)
                            )
                            // Load profile
                            mViewModel.loadProfile().addOnSuccessListener { pd ->
                                if (view == null) return@addOnSuccessListener
                                pd.isMe = pd.code == currentProfile.code
                                // Remove old posts observer
                                mViewModel.feedPosts.removeObservers(viewLifecycleOwner)
                                // The posts are cleared before refresh and the observer is
                                // re-attached, so the refreshed list starts from empty.
                                feedAdapter!!.resetItems()
                                mViewModel.refresh()
                                mViewModel.feedPosts.observe(viewLifecycleOwner) { list ->
                                    if (list != null) {
                                        feedAdapter!!.updatePosts(
                                                list.map { TimelineItem(it.id, it) }.toMutableList()
                                        )
                                    }
                                }
                            }

                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)
                                    .isRefreshing = false
                        }.addOnFailureListener {
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)
                                    ?.isRefreshing = false
                        }
            } else {
                if (feedAdapter != null) {
                    feedAdapter!!.resetItems()
                    mViewModel.refresh()
                }
                mViewModel.loadProfile().addOnSuccessListener { pd ->
                    val root = view ?: return@addOnSuccessListener
                    root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)
                            .isRefreshing = false
                    pd.isMe = pd.code == currentProfile.code
                    mViewModel.feedPosts.removeObservers(viewLifecycleOwner)
                    mViewModel.feedPosts.observe(viewLifecycleOwner) { list ->
                        if (list != null) {
                            feedAdapter!!.updatePosts(
                                    list.map { TimelineItem(it.id, it) }.toMutableList()
                            )
                        }
                    }
                }.addOnFailureListener {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)
                            ?.isRefreshing = false
                }
            }
        }

        // Page numbers come from EndlessRecyclerViewScrollListener; page 1 itself is requested
        // explicitly after the profile loads.
        scrollListener = object : EndlessRecyclerViewScrollListener(layManager) {
            override fun onLoadMore(page: Int) {
                mViewModel.loadPosts(page)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed)
            .addOnScrollListener(scrollListener!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every view id looked up later in this fragment is expected in this layout.
        return inflater.inflate(R.layout.activity_profile, parent, false)
    }

  override fun onPause() {
    super.onPause()
    // The isInitialized checks cover calls made before onViewCreated, which can happen because
    // setMenuVisibility calls onPause directly.
    if (this::kohii.isInitialized && this::manager.isInitialized) {
      kohii.lockManager(manager)
    }
  }

  override fun onResume() {
    super.onResume()
    if (this::kohii.isInitialized && this::manager.isInitialized) {
      kohii.unlockManager(manager)
    }
  }

  /**
   * Kohii is registered first because loadProfile, reached through setupAuthGuard below, hands
   * kohii and manager to the adapter. With a "profile" argument, the back arrow is shown and the
   * title comes from state or nickname. Without one, the back arrow is hidden and the title and
   * settings button are shown.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      // Kohii
      kohii = Kohii[this]
      manager = kohii.register(this)
          .addBucket(requireView().findViewById(R.id.recyclerViewFeed))

        app = requireActivity().application as AvtoVseApplication

        super.onCreate(savedInstanceState)

        requireView().findViewById<TextView>(R.id.toolbar_title).text = ""
        requireView().findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.toolbar_title).setPadding(20, 0, 0, 0)

        if (arguments != null && requireArguments().containsKey("profile")) {
            isMyProfile = false
            showingProfile = requireArguments().getSerializable("profile") as ProfileData

            // Для профиля в состоянии 10 вывести заголовок просмотра компании
            // вместо заголовка с никнеймом
            if (showingProfile.state == 10) {
                requireView().findViewById<TextView>(R.id.toolbar_title).text =
                    AvtoVseApplication.cx.resources.getString(R.string.a_prosmotr_kompanii)
            } else {
                requireView().findViewById<TextView>(R.id.toolbar_title).text =
                    showingProfile.nickname
            }

            requireView().findViewById<ImageView>(R.id.toolbar_back_image).visibility = View.VISIBLE
        } else {
            isMyProfile = true
            requireView().findViewById<ImageView>(R.id.toolbar_back_image).visibility = View.GONE

            // Вывести заголовок "Мой профиль"
            requireView().findViewById<TextView>(R.id.toolbar_title).text =
                AvtoVseApplication.cx.resources.getString(R.string.a_moy_profili)

            requireView().findViewById<ImageButton>(R.id.toolbar_edit_icon_1).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.toolbar_edit_icon_1).setOnClickListener {
                val intent = Intent(activity, SettingsActivity::class.java)
                activity?.startActivity(intent)
            }
        }

        // Visible on every screen; the failure path of loadProfile hides it again.
        requireView().findViewById<ImageButton>(R.id.toolbar_edit_icon_2).visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.toolbar_edit_icon_2).setOnClickListener {
            share()
        }

        // Перезагрузить данные профиля и заполнить поля профиля данными из полученных данных
        setupAuthGuard {
            // The current value loads at once, and the observer then delivers it again when the
            // view starts. That second load takes the header-only path, because the adapter exists
            // and the type is unchanged.
            if (it.value != null) loadAuthProfile(it.value!!)
            it.observe(viewLifecycleOwner) { newPd -> loadAuthProfile(newPd) }
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Hiding the fragment calls onPause directly so the manager is locked; only a later
        // onResume unlocks it.
        if (!menuVisible) onPause()
    }

    /**
     * Shows or hides the single shared HUD; any exception during creation, show or dismiss is
     * swallowed.
     */
    fun triggerHud(loading: Boolean, text: String?) {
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
            } else {
                if (this::hud.isInitialized) {
                    hud.dismiss()
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    companion object {

        /**
         * Passes no arguments, so the fragment opens the signed-in user's own profile, with
         * isMyProfile true.
         */
        fun newInstance(): SNProfileFragment {
            return SNProfileFragment()
        }
    }
}

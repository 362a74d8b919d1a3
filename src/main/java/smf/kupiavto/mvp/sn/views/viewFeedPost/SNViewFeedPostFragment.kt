/*
 * Shows a feed post in a timeline list and lets the user like, delete or report it. onViewCreated
 * waits for the signed-in profile from setupAuthGuard, then takes the post from a serialized
 * argument or fetches it by its code, and passes it to loadViews. loadViews builds a
 * TimelineAdapter with Glide and a Kohii bucket for video playback, wires the list listeners,
 * creates FeedPostViewModel and pushes its post list into the adapter. triggerHud shows and hides
 * one shared progress overlay around the fetch and the delete request.
 */
package smf.kupiavto.mvp.sn.views.viewFeedPost

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.kaopiz.kprogresshud.KProgressHUD
import kohii.v1.exoplayer.Kohii
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.common.setupAuthGuard
import smf.kupiavto.mvp.sn.common.showToast
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.home.FeedListListenerImpl
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItem
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItemType

class SNViewFeedPostFragment: SNBaseFragment() {

    // profile data and settings
    lateinit var currentProfile: ProfileData
    /**
     * Created lazily on the first triggerHud(true, ...) call and reused afterwards, so it must be
     * checked with isInitialized before dismissing.
     */
    lateinit var hud: KProgressHUD

    // Feed
    private lateinit var feedAdapter: TimelineAdapter
    private lateinit var layManager: LinearLayoutManager
    private lateinit var mViewModel: FeedPostViewModel

    /**
     * Set from the arguments or from the repository fetch before loadViews runs.
     */
    lateinit var feedPost: FeedPost

    companion object {
        /**
         * Returns a fragment with no arguments. Unless the caller adds a "feedPost" or
         * "feedPost_code" argument, onViewCreated never calls loadViews and the list stays empty.
         */
        fun newInstance(): SNViewFeedPostFragment {
            return SNViewFeedPostFragment()
        }
    }

    /**
     * Runs once for each profile emission from the auth guard. Each run builds a new adapter and
     * registers this fragment with Kohii again.
     */
    fun loadViews(feedPost: FeedPost) {
        // Feed listener
        val baseActivity = requireActivity()
        val listener = FeedListListenerImpl(baseActivity)

        // exo
        val kohii = Kohii[this]
        val kohiiRx = kohii.register(this@SNViewFeedPostFragment)
        // The bucket ties Kohii playback to the feed RecyclerView, so the adapter can bind video
        // rows to it.
        val bucket = kohiiRx.addBucket(requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed))
        // feed
        feedAdapter = TimelineAdapter(
                TimelineAdapter.TimelineType.ONLY_FEED,
                Glide.with(this),
                kohii, bucket
        )
        feedAdapter.listener = listener

        listener.setVideoVolumeListener { volume, item ->

        }

        // The listeners below use mViewModel, which is only assigned further down. This works
        // because the lambdas run only on user taps, after loadViews has finished.
        listener.setLikeListener { position, item ->

            val post = item as FeedPost
            // Skips positions that are no longer in the list, because the list may have been
            // replaced after the tap.
            if(position < feedAdapter.items.size) {
                // The request gets the inverse of the row's current canLike flag. If the request
                // reports failure, canLike is inverted again and the row is redrawn.
                val isLike = !feedAdapter.items[position].feedPost!!.canLike
                mViewModel.toggleLike(post, isLike).addOnSuccessListener { isSuccess ->
                    // revert the local like state when the request fails
                    if (!isSuccess) {
                        feedAdapter.items[position].feedPost!!.canLike = !feedAdapter.items[position].feedPost!!.canLike
                        feedAdapter.notifyItemChanged(position)
                    }
                }
            }

        }

        // на публикацию пожаловались: жалоба открывается поверх, а экран публикации закрывается
        listener.setReportPostListener { _, _ -> activity?.finish() }

        listener.setDeleteListener { _, item ->
            val post = item as FeedPost

            // Asks for confirmation before deleting. Only the positive button starts the request.
            MaterialDialog.Builder(requireActivity())
                    .title(R.string.delete)
                    .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystvitelino_hotite_udaliti_post))
                    .positiveText(R.string.yes)
                    .onPositive { dialog: MaterialDialog, _: DialogAction ->
                        dialog.dismiss()

                        triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.a_udalyaem_vash_post))
                        // The overlay stays up until the repository answers. On success a toast is
                        // shown and the host activity closes. On failure a toast is shown and the
                        // screen stays open. activity?.let skips the toast if the fragment is
                        // already detached.
                        mViewModel.deletePost(post).addOnSuccessListener { success ->
                            triggerHud(false, null)

                            if (success) {
                                activity?.let { showToast(it, AvtoVseApplication.cx.resources.getString(R.string.a_post_udalen)) }
                                activity?.finish()
                            } else {
                                activity?.let { showToast(it, AvtoVseApplication.cx.resources.getString(R.string.a_post_udaliti_ne_poluchilosi_poprobuyte_esche_raz)) }
                            }
                        }


                    }
                    .negativeText(R.string.no)
                    .onNegative { dialogNo: MaterialDialog, _: DialogAction ->
                        dialogNo.dismiss()
                    }
                    .show()

        }

        view!!.findViewById<RecyclerView>(R.id.recyclerViewFeed).adapter = feedAdapter
        layManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewFeed).layoutManager = layManager

        // make view model
        val app = activity?.application as AvtoVseApplication
        // ViewModelProvider keeps one instance per fragment, so the factory runs only on the first
        // call and later calls of loadViews get the same view model.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return FeedPostViewModel(commonViewModel,app.commonDataRepository, app.garageDataRepository, app.feedPostDataRepository) as T
            }
        }).get(FeedPostViewModel::class.java)

        mViewModel.init(feedPost)

        // Ignores null lists. Each non-null list is wrapped as FEED_POST timeline items and
        // replaces the adapter's contents.
        mViewModel.feedPosts.observe(viewLifecycleOwner,{ items ->
            if(items != null){
                val timelineItems = items.map { item ->
                    TimelineItem(id = item.id, feedPost = item, type = TimelineItemType.FEED_POST)
                }

                feedAdapter.updatePosts(timelineItems.toMutableList())
            }
        })

        // Swipe to refresh
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome).setOnRefreshListener {
            // Pulling down only hides the spinner again. No reload is started here.
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome).isRefreshing = false
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.sn_activity_view_feed_post, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view.findViewById<TextView>(R.id.toolbar_title).setText(AvtoVseApplication.cx.resources.getString(R.string.a_prosmotr_zapisi))
        view.findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            activity?.finish()
        }

        // The body runs on every emission of the signed-in profile. It marks the profile with me =
        // true and canSubscribe = false, then loads the post.
        setupAuthGuard { authUser ->

            authUser.observe(viewLifecycleOwner) { profile ->

                currentProfile = profile

                // Me
                currentProfile.me = true
                currentProfile.canSubscribe = false;



                // A serialized post is used directly. A post code is looked up in the repository
                // first, with the overlay shown until the result arrives.
                if(arguments != null && requireArguments().containsKey("feedPost")) {

                    feedPost = requireArguments().getSerializable("feedPost") as FeedPost

                    loadViews(feedPost)


                } else if(arguments != null && requireArguments().containsKey("feedPost_code")) {

                    val postCode = requireArguments().getString("feedPost_code")!!

                    val app = requireActivity().application as AvtoVseApplication

                    triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))

                    app.feedPostDataRepository.getFeedPost(postCode).addOnSuccessListener { post ->

                        feedPost = post
                        triggerHud(false, "")
                        loadViews(feedPost)
                    }
                }


            }
        }

    }



    /**
     * Exceptions from creating, showing or dismissing the overlay are caught and ignored.
     */
    fun triggerHud(loading: Boolean, text: String?) {
        try {
            if (loading) {
                if (!this::hud.isInitialized) {
                    // The details label is set only when the overlay is first built. For example,
                    // if the first call passes the delete message, a later call with a different
                    // text still shows the delete message.
                    this.hud = KProgressHUD.create(context)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                            .setDetailsLabel(text)
                            .setCancellable(true)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                }
                this.hud.show()
            } else {
                if (this::hud.isInitialized) {
                    this.hud.dismiss()
                }
            }
        }catch (e: Exception){}


    }




}

/*
 * Turns taps on feed, profile, garage and menu items from TimelineAdapter into actions for one
 * host Activity. Most actions open another screen with an Intent, and some show a dialog or bottom
 * sheet first. A few events go back to the host through UniversalClickListener fields, which the
 * host fills in with the set... methods. Many actions first read the live profile from AuthGuard
 * and send guests to registration instead. The calls that delete a garage car and list SOS
 * categories run on a new thread and deliver their results on the main thread. Draft checks go
 * through the application's commonDataRepository, so the user can resume or discard an unfinished
 * sale post or parts ad before starting a new one.
 */
package smf.kupiavto.mvp.sn.views.home

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.stfalcon.frescoimageviewer.ImageViewer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.AvtoVseApplication.Companion.api
import smf.kupiavto.AvtoVseApplication.Companion.cx
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.FavouriteActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.adapter.DialogSosAdapter
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Car
import smf.kupiavto.model.CrudListModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Parts
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.model.Post
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.base.Navigator
import smf.kupiavto.mvp.companies.list.CompaniesListActivity
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarActivity
import smf.kupiavto.mvp.insurance.MainInsuranceActivity
import smf.kupiavto.mvp.penalty.sms_design.PenaltyPaymentsActivity
import smf.kupiavto.mvp.penalty.sn.SNPenaltyActivity
import smf.kupiavto.mvp.radar.mapbox.MapboxRadarActivity
import smf.kupiavto.mvp.search.SearchTagsAdapter
import smf.kupiavto.mvp.services.list.ServicesListActivity
import smf.kupiavto.mvp.sn.common.AuthGuard
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.models.FeedPostType
import smf.kupiavto.mvp.sn.models.Phone
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.views.CreateTabBarItem.FeedPartsAndServicesActivity
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardActivity
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardActivity
import smf.kupiavto.mvp.sn.views.carReview.list.CarReviewListActivity
import smf.kupiavto.mvp.sn.views.chat.conversation.SNChatConversationActivity
import smf.kupiavto.mvp.sn.views.comments.CommentsActivity
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileActivity
import smf.kupiavto.mvp.sn.views.createBusinessProfile.SNUpgradeBusinessProfileActivity
import smf.kupiavto.mvp.sn.views.createFeedPost.CreateFeedPostActivity
import smf.kupiavto.mvp.sn.views.createFeedPost.SNReportPostActivity
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileActivity
import smf.kupiavto.mvp.sn.views.home.videoPlay.CarQuestionFilterDto
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.home.viewCar.SNViewCarActivity
import smf.kupiavto.mvp.sn.views.home.viewCar.similarCarsDialog.SimilarProfilesAdapter
import smf.kupiavto.mvp.sn.views.parts.SNPartsListActivity
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsActivity
import smf.kupiavto.mvp.sn.views.posts.SNPostsListsActivity
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostActivity
import smf.kupiavto.mvp.sn.views.profile.SNNotificationsActivity
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity
import smf.kupiavto.mvp.sn.views.profile.editProfile.SNProfileContactsEditActivity
import smf.kupiavto.mvp.sn.views.profile.editProfile.SNProfileEditActivity
import smf.kupiavto.mvp.sn.views.profile.reviews.SNReviewActivity
import smf.kupiavto.mvp.sn.views.profile.subscriptions.SubscriptionsActivity
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity
import smf.kupiavto.mvp.sn.views.viewFeedPost.SNViewFeedPostActivity
import smf.kupiavto.mvp.sn.views.viewLikers.LikersActivity
import smf.kupiavto.mvp.vinCheck.HomeVinCheckActivity
import smf.kupiavto.mvp.vinCheck.myVinChecks.MyVinChecksActivity
import smf.kupiavto.utils.CommonUtils
import smf.kupiavto.utils.getFormattedText

/**
 * Implements TimelineAdapter.Listener for the given activity. That activity is the Context for
 * every Intent and dialog, and it starts every screen. Screens opened with startActivityForResult
 * report back to the activity's onActivityResult with the request codes in the companion object.
 */
class FeedListListenerImpl(val activity: Activity): TimelineAdapter.Listener {

    /**
     * Collects the subscription of the SOS category request made in showSosDialog.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Backing list shared with the DialogSosAdapter of the latest SOS dialog. It is cleared each
     * time the dialog opens and filled when the server answers. Item clicks read it by position,
     * so its order must match what the adapter shows.
     */
    private val crudListSosArray = ArrayList<Lists>()
    /**
     * Host callbacks, filled by the set... methods below or assigned directly because they are
     * public lateinit. Some call sites read their listener without an isInitialized check:
     * pickCity, changeFeedPostType, reportPost, deletePost, reportCommentClicked, subscribe and
     * unsubscribe. Those listeners must be set before the matching event can fire, or Kotlin
     * throws UninitializedPropertyAccessException. The remaining call sites check isInitialized
     * and skip the call when the listener is unset.
     */
    lateinit var pickCityListener: UniversalClickListener
    lateinit var profileTopMenuListener: UniversalClickListener
    lateinit var videoVolumeListener: UniversalClickListener
    lateinit var commentLikeListener: UniversalClickListener
    lateinit var likeListener: UniversalClickListener
    lateinit var changeFeedPostTypeListener: UniversalClickListener
    lateinit var reportPostListener: UniversalClickListener
    lateinit var deleteListener: UniversalClickListener
    lateinit var reportCommentListener: UniversalClickListener
    /**
     * No setter exists for this one, so a host that wants garage changes assigns it directly.
     */
    lateinit var garageChangedListener: UniversalClickListener
    lateinit var subscribeListener: UniversalClickListener
    lateinit var unsubscribeListener: UniversalClickListener

    /**
     * Kept as a field so createProfileClicked can tell whether its chooser is already on screen
     * and avoid opening a second one.
     */
    lateinit var createProfileMaterialDialog: MaterialDialog

    /**
     * Set only by setGarageScrollListener. getScrollListener returns null until then.
     */
    lateinit var garageScrollListener: RecyclerView.OnScrollListener

    /** A host screen's callback for one kind of action on a feed item. */
    interface IListener : (Int, Any) -> Unit {
        fun onCallBack(position: Int, item: Any?)
        /**
         * invoke forwards to onCallBack, so an IListener can be passed wherever a (Int, Any) ->
         * Unit is expected.
         */
        override fun invoke(position: Int, item: Any) = onCallBack(position, item)
    }

    /**
     * Each setter wraps the host's lambda in a UniversalClickListener, so events reach the lambda
     * as onListClick(position, item). Calling a setter again replaces the earlier listener. What
     * arrives depends on the caller: changeFeedPostType sends (0, type), subscribe sends (0,
     * profile) and reportPost sends (-1, post).
     */
    fun setPickCityListener(l: (Int, Any) -> Unit) { pickCityListener = UniversalClickListener { p, o -> l(p, o) } }
    fun setProfileTopMenuListener(l: (Int, Any?) -> Unit) { profileTopMenuListener = UniversalClickListener { p, o -> l(p, o) } }
    fun setVideoVolumeListener(l: (Int, Any) -> Unit) { videoVolumeListener = UniversalClickListener { p, o -> l(p, o) } }
    fun setCommentLikeListener(l: (Int, Any) -> Unit) { commentLikeListener = UniversalClickListener { p, o -> l(p, o) } }
    fun setLikeListener(l: (Int, Any) -> Unit) { likeListener = UniversalClickListener { p, o -> l(p, o) } }
    fun setChangeFeedPostTypeListener(l: (Int, Any) -> Unit) { changeFeedPostTypeListener = UniversalClickListener { p, o -> l(p, o) } }
    fun setReportPostListener(l: (Int, Any) -> Unit) { reportPostListener = UniversalClickListener { p, o -> l(p, o) } }
    fun setDeleteListener(l: (Int, Any) -> Unit) { deleteListener = UniversalClickListener { p, o -> l(p, o) } }
    fun setReportCommentListener(l: (Int, Any) -> Unit) { reportCommentListener = UniversalClickListener { p, o -> l(p, o) } }
    fun setSubscribeListener(l: (Int, Any) -> Unit) { subscribeListener = UniversalClickListener { p, o -> l(p, o) } }
    fun setUnsubscribeListener(l: (Int, Any) -> Unit) { unsubscribeListener = UniversalClickListener { p, o -> l(p, o) } }

    /** Tells [onCarSelected] the garage car that stays in view when the garage row stops scrolling. */
    fun setGarageScrollListener(onCarSelected: (Int) -> Unit) {
        // A new anonymous listener is created on every call. A host that attached the old one
        // through getScrollListener keeps the old instance until it attaches again.
        garageScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The layout manager is cast, so the garage RecyclerView must use a
                // LinearLayoutManager or a subclass. When no card is fully in view,
                // findFirstCompletelyVisibleItemPosition gives RecyclerView.NO_POSITION, which is
                // -1. The index >= 0 check then skips the callback.
                val index = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                // Fires only when the state becomes idle, so a fling reports one car when it stops
                // rather than one per frame. For example, stopping with card 2 fully visible calls
                // onCarSelected(2).
                if (newState == RecyclerView.SCROLL_STATE_IDLE && index >= 0) onCarSelected(index)
            }
        }
    }

    /**
     * Lets the host attach the garage listener only if one was created. The isInitialized check
     * avoids the exception that reading an unset lateinit would throw.
     */
    fun getScrollListener(): RecyclerView.OnScrollListener? {
        return if (this::garageScrollListener.isInitialized) {
            garageScrollListener
        } else null
    }

    companion object {
        /**
         * Request codes for startActivityForResult. 986 is used by openComments and openFeedPost.
         * 987 is used by the feed-post creator, the car review wizard in createCarReviewClicked,
         * and FeedPartsAndServicesActivity. The host's onActivityResult receives these codes to
         * tell which screen returned.
         */
        val createCommentResult = 986
        val createPostResult = 987
    }

    // Reads always return the live profile from AuthGuard
    var currentProfile: ProfileData = AuthGuard.currentProfile
        get() = AuthGuard.currentProfile

    /**
     * Only forwards the chosen type to the host as position 0. Any change to the feed happens in
     * the host.
     */
    override fun changeFeedPostType(type: FeedPostType) {
        changeFeedPostTypeListener.onListClick(0, type)
    }

    /**
     * Starts a sale post for one vehicle kind. For example, "AUTOMOBILE" uses the draft key
     * "post_AUTOMOBILE". With a stored draft, a non-cancelable dialog forces a choice: continue
     * editing it, or delete it and start over through the car picker. Without a draft, control
     * goes straight to the car picker. Every path opens SNCreatePostActivity with carType set to
     * the kind.
     */
    fun checkPostDraftAndNavigate(type: String) {
        val key = "post_${type}"
        val app = activity.application as AvtoVseApplication
        if (app.commonDataRepository.hasDraft(key)) {
            val alertDialogBuilder = AlertDialog.Builder(activity)
            // Assigned only in the positive-button handler. It stays null if the stored draft is
            // not a Post, and the create screen then opens without a "post" extra.
            var draftPost: Post? = null
            alertDialogBuilder.setTitle(cx.resources.getString(R.string.radar_warning))
                .setMessage(cx.resources.getString(R.string.a_u_vas_esti_chernovik_obiyavleniya))
                .setCancelable(false)
                .setPositiveButton(cx.resources.getString(R.string.a_prodolzhiti_redaktirovanie)) { dialog, which ->
                    val draft = app.commonDataRepository.getDraft(key)
                    if (draft is Post) {
                        draftPost = draft
                    }
                    val createPostIntent = Intent(activity, SNCreatePostActivity::class.java)
                    createPostIntent.putExtra("carType", type)
                    // The continue path sends "type" 3 and no "car". The two fresh paths send a
                    // picked "car" and no "type".
                    createPostIntent.putExtra("type", 3)
                    if (draftPost != null) {
                        createPostIntent.putExtra("post", draftPost)
                    }
                    activity.startActivity(createPostIntent)
                }
                .setNegativeButton(cx.resources.getString(R.string.a_sozdati_novoe_obiyavlenie)) { dialog, which ->
                    app.commonDataRepository.deleteDraft(key)
                    Navigator.pickCar(activity, activity.layoutInflater, {
                        val createPostIntent = Intent(activity, SNCreatePostActivity::class.java)
                        createPostIntent.putExtra("carType", type)
                        // The picker's callback value is cast to Car. Any other value would throw
                        // ClassCastException here.
                        createPostIntent.putExtra("car", it as Car)
                        activity.startActivity(createPostIntent)
                    }, type)
                }
            val alertD = alertDialogBuilder.create()
            alertD.show()
        } else Navigator.pickCar(activity, activity.layoutInflater, {
            val createPostIntent = Intent(activity, SNCreatePostActivity::class.java)
            createPostIntent.putExtra("carType", type)
            createPostIntent.putExtra("car", it as Car)
            activity.startActivity(createPostIntent)
        }, type)
    }

    /**
     * Guests go to registration. Other users open business-profile creation with isFromRegister
     * false, while the business option in createProfileClicked passes true.
     */
    override fun createBusinessProfile() {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            val intent = Intent(activity, CreateBusinessProfileActivity::class.java)
            intent.putExtra("isFromRegister", false)
            activity.startActivity(intent)
        }
    }

    /**
     * Same guest check as createReviewClicked, but this method starts the wizard for a result with
     * createPostResult. The host is told when it finishes. createReviewClicked starts the same
     * wizard without a result.
     */
    override fun createCarReviewClicked() {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            val intent = Intent(activity, CreateCarReviewWizardActivity::class.java)
            activity.startActivityForResult(intent, createPostResult)
        }
    }

    /**
     * Signed-in users open CreateFeedPostActivity for a result with createPostResult. That is the
     * same code used by the car review wizard, so the host cannot tell these two apart by request
     * code alone.
     */
    override fun createPostClicked() {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            val intent = Intent(activity, CreateFeedPostActivity::class.java)
            activity.startActivityForResult(intent, createPostResult)
        }
    }

    override fun createProfileClicked() {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            // Returns early while the previous chooser is still visible, so repeated taps don't
            // stack dialogs. The isInitialized test comes first because reading the field before
            // the first show would throw.
            if (this::createProfileMaterialDialog.isInitialized && createProfileMaterialDialog.isShowing) {
                return
            }
            // show() is called in the builder chain, so the dialog is already on screen when its
            // views are looked up and wired below.
            createProfileMaterialDialog = MaterialDialog.Builder(activity)
                .customView(R.layout.dialog_profile_types, false)
                .show()
            val dialogView = createProfileMaterialDialog.view
            val linearCreatePersonal = dialogView.findViewById<TextView>(R.id.linearLayoutProfilePersonal)
            val linearCreateBusiness = dialogView.findViewById<TextView>(R.id.linearLayoutProfileBusiness)
            val textViewCancel = dialogView.findViewById<TextView>(R.id.textViewPostTypesCancel)
            val lineView = dialogView.findViewById<View>(R.id.viewPostTypePokupkaLine)
            // The cancel text and its divider line are hidden, so this chooser offers only the
            // personal and business options.
            textViewCancel.visibility = View.GONE
            lineView.visibility = View.GONE
            // Each choice dismisses the dialog before starting the next screen. The chooser is
            // then gone when the user returns to this activity.
            linearCreatePersonal.setOnClickListener {
                createProfileMaterialDialog.dismiss()
                val intent = Intent(activity, CreateProfileActivity::class.java)
                activity.startActivity(intent)
            }
            linearCreateBusiness.setOnClickListener {
                createProfileMaterialDialog.dismiss()
                val intent = Intent(activity, CreateBusinessProfileActivity::class.java)
                // isFromRegister is true here and false in createBusinessProfile, so the same
                // screen is told which entry point was used.
                intent.putExtra("isFromRegister", true)
                activity.startActivity(intent)
            }
            textViewCancel.setOnClickListener {
                createProfileMaterialDialog.dismiss()
            }
        }
    }

    /**
     * Asks for a car first (the kind argument is null), then opens the question wizard with that
     * car. createQuestionClicked(car) skips the picker when the car is already known.
     */
    override fun createQuestionClicked() {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            Navigator.pickCar(activity, activity.layoutInflater, {
                val intent = Intent(activity, CreateCarQuestionWizardActivity::class.java)
                intent.putExtra("car", it as Car)
                activity.startActivity(intent)
            }, null)
        }
    }

    /**
     * Opens the car review wizard without a request code. Compare createCarReviewClicked, which
     * waits for a result.
     */
    override fun createReviewClicked() {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            val intent = Intent(activity, CreateCarReviewWizardActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Bottom sheet listing what can be put up for sale. Each option dismisses the sheet before the
     * guest check, so a guest ends up on registration with no sheet left open. Vehicle kinds go
     * through checkPostDraftAndNavigate; parts use their own draft flow below.
     */
    override fun createSellPost() {
        val mBottomSheetDialog = BottomSheetDialog(activity)
        // Same layout as garageAddCarClicked. Here all four rows stay visible and the title is set
        // for selling.
        val sheetView = activity.layoutInflater.inflate(R.layout.activity_post_types, null)
        mBottomSheetDialog.setContentView(
            sheetView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        sheetView.findViewById<TextView>(R.id.toolbar_title).text = cx.resources.getString(R.string.add_buy)
        val toolbarBack = sheetView.findViewById<ImageView>(R.id.toolbar_back_image)
        toolbarBack.setOnClickListener {
            mBottomSheetDialog.dismiss()
        }
        val linearLayoutAuto = sheetView.findViewById<LinearLayout>(R.id.linearLayoutAuto)
        linearLayoutAuto.setOnClickListener {
            mBottomSheetDialog.dismiss()
            if (currentProfile.type == ProfileType.GUEST) {
                needRegister()
            } else {
                checkPostDraftAndNavigate("AUTOMOBILE")
            }
        }
        val linearLayoutCommercial = sheetView.findViewById<LinearLayout>(R.id.linearLayoutCommercial)
        linearLayoutCommercial.setOnClickListener {
            mBottomSheetDialog.dismiss()
            if (currentProfile.type == ProfileType.GUEST) {
                needRegister()
            } else {
                checkPostDraftAndNavigate("COMMERCIAL")
            }
        }
        val linearLayoutMoto = sheetView.findViewById<LinearLayout>(R.id.linearLayoutMoto)
        linearLayoutMoto.setOnClickListener {
            mBottomSheetDialog.dismiss()
            if (currentProfile.type == ProfileType.GUEST) {
                needRegister()
            } else {
                checkPostDraftAndNavigate("MOTORBIKE")
            }
        }
        val linearParts = sheetView.findViewById<LinearLayout>(R.id.linearLayoutViewParts)
        linearParts.setOnClickListener {
            mBottomSheetDialog.dismiss()
            if (currentProfile.type == ProfileType.GUEST) {
                needRegister()
            } else {
                // Parts drafts use the fixed key "parts" rather than the "post_" prefix used for
                // vehicle kinds.
                val app = activity.application as AvtoVseApplication
                if (app.commonDataRepository.hasDraft("parts")) {
                    val alertDialogBuilder = AlertDialog.Builder(sheetView.context)
                    // Stays null unless the stored draft is a Parts. In that case the "parts"
                    // extra is put with a null value.
                    var draftParts: Parts? = null
                    alertDialogBuilder.setTitle(cx.resources.getString(R.string.radar_warning))
                        .setMessage(cx.resources.getString(R.string.a_u_vas_esti_chernovik_obiyavleniya))
                        .setCancelable(false)
                        .setPositiveButton(cx.resources.getString(R.string.a_prodolzhiti_redaktirovanie)) { dialog, which ->
                            val draft = app.commonDataRepository.getDraft("parts")
                            if (draft is Parts) {
                                draftParts = draft
                            }
                            // Uses the sheet view's context, which comes from the activity's
                            // layout inflater.
                            val createCompanyIntent = Intent(sheetView.context, SNCreatePartsActivity::class.java)
                            createCompanyIntent.putExtra("parts", draftParts)
                            sheetView.context.startActivity(createCompanyIntent)
                        }
                        .setNegativeButton(cx.resources.getString(R.string.a_sozdati_novoe_obiyavlenie)) { dialog, which ->
                            app.commonDataRepository.deleteDraft("parts")
                            val createCompanyIntent = Intent(sheetView.context, SNCreatePartsActivity::class.java)
                            sheetView.context.startActivity(createCompanyIntent)
                        }
                    val alertD = alertDialogBuilder.create()
                    alertD.show()
                } else {
                    val createCompanyIntent = Intent(sheetView.context, SNCreatePartsActivity::class.java)
                    sheetView.context.startActivity(createCompanyIntent)
                }
            }
        }
        // The sheet is shown only after every row is wired. Rows clicked later see the current
        // guest state, because currentProfile is read at click time.
        mBottomSheetDialog.show()
    }

    /**
     * Does not delete anything itself. It hands the post and its adapter position to the host's
     * deleteListener.
     */
    fun deletePost(post: FeedPost, position: Int) {
        deleteListener.onListClick(position, post)
    }

    /**
     * Picks the editor by post type. Questions and car reviews have their own wizards; every other
     * type goes to CreateFeedPostActivity. All three get the post as "feedPost".
     */
    fun editPost(post: FeedPost) {
        when (post.type) {
            FeedPostType.QUESTION -> {
                val intent = Intent(activity, CreateCarQuestionWizardActivity::class.java)
                intent.putExtra("feedPost", post)
                activity.startActivity(intent)
            }
            FeedPostType.CAR_REVIEW -> {
                val intent = Intent(activity, CreateCarReviewWizardActivity::class.java)
                intent.putExtra("feedPost", post)
                activity.startActivity(intent)
            }
            else -> {
                val intent = Intent(activity, CreateFeedPostActivity::class.java)
                intent.putExtra("feedPost", post)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Guests go to registration. Others open SNProfileEditActivity, which reads the profile on its
     * own because no extra is passed.
     */
    override fun editProfile() {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            val intent = Intent(activity, SNProfileEditActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Bottom sheet for choosing the vehicle kind to add to the garage. Unlike createSellPost, it
     * has no guest check.
     */
    override fun garageAddCarClicked() {


        val mBottomSheetDialog = BottomSheetDialog(activity)

        val sheetView = activity.layoutInflater.inflate(R.layout.activity_post_types, null)
        mBottomSheetDialog.setContentView(
            sheetView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Reuses activity_post_types with a garage title, and relabels the car row's text.
        sheetView.findViewById<TextView>(R.id.toolbar_title).text = cx.resources.getString(R.string.a_dobaviti_v_garazh)
        sheetView.findViewById<TextView>(R.id.textViewPartsTypesCreateCar).text = cx.resources.getString(R.string.a_legkovoy_avtomobili)
        val toolbarBack = sheetView.findViewById<ImageView>(R.id.toolbar_back_image)
        toolbarBack.setOnClickListener {
            mBottomSheetDialog.dismiss()
        }
        sheetView.findViewById<LinearLayout>(R.id.linearLayoutAuto).setOnClickListener {
            // Each kind opens SNCreateCarActivity with "type" "new" and its carType, then
            // dismisses the sheet.
            val autoIntent = Intent(activity, SNCreateCarActivity::class.java)
            autoIntent.putExtra("carType", "AUTOMOBILE")
            autoIntent.putExtra("type", "new")
            sheetView.context.startActivity(autoIntent)
            mBottomSheetDialog.dismiss()
        }
        sheetView.findViewById<LinearLayout>(R.id.linearLayoutCommercial).setOnClickListener {
            val autoIntent = Intent(activity, SNCreateCarActivity::class.java)
            autoIntent.putExtra("carType", "COMMERCIAL")
            autoIntent.putExtra("type", "new")
            sheetView.context.startActivity(autoIntent)
            mBottomSheetDialog.dismiss()
        }
        sheetView.findViewById<LinearLayout>(R.id.linearLayoutMoto).setOnClickListener {
            val autoIntent = Intent(activity, SNCreateCarActivity::class.java)
            autoIntent.putExtra("carType", "MOTORBIKE")
            autoIntent.putExtra("type", "new")
            sheetView.context.startActivity(autoIntent)
            mBottomSheetDialog.dismiss()
        }
        // The parts row is hidden, leaving only the three vehicle kinds.
        sheetView.findViewById<LinearLayout>(R.id.linearLayoutViewParts).visibility = View.GONE
        mBottomSheetDialog.show()
    }

    /**
     * The change is forwarded only if the host assigned garageChangedListener directly. Without it
     * the change is ignored.
     */
    override fun garageCarChanged(car: Car, position: Int) {
        if (this::garageChangedListener.isInitialized) {
            garageChangedListener.onListClick(position, car)
        }
    }

    /**
     * Two-step dialog. The first step chooses edit or delete. Edit opens SNCreateCarActivity in
     * "edit" mode with the car and its code. Delete asks a second yes/no question before reporting
     * stats and calling deleteCar.
     */
    override fun garageEditClicked(itemId: Int, car: Car) {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle(cx.resources.getString(R.string.edit_garage))
            .setMessage(cx.resources.getString(R.string.edit_garage_text))
            .setCancelable(false)
            .setPositiveButton(cx.resources.getString(R.string.edit_garage_edit_car)) { dialog, which ->
                dialog.dismiss()
                val autoIntent = Intent(activity, SNCreateCarActivity::class.java)
                autoIntent.putExtra("type", "edit")
                // carType is added only when subCarType is present. Otherwise the editor gets no
                // carType extra.
                if (car.subCarType != null) {
                    autoIntent.putExtra("carType", car.subCarType.type)
                }
                autoIntent.putExtra("code", car.code)
                autoIntent.putExtra("car", car)
                activity.startActivity(autoIntent)
            }
            .setNegativeButton(cx.resources.getString(R.string.edit_garage_delete_car)) { dialog, which ->
                dialog.dismiss()
                MaterialDialog.Builder(activity)
                    .title(R.string.delete)
                    .content(R.string.delete_content)
                    .positiveText(R.string.yes)
                    .onPositive { dialog, which ->
                        ReportStats.report("garage_delete_car").param("code", car.code).send()
                        deleteCar(car.code)
                        dialog.dismiss()
                    }
                    .negativeText(R.string.no)
                    .onNegative { dialog, which ->
                        dialog.dismiss()
                    }.show()
            }
        alertDialogBuilder.create().show()
    }

    /**
     * Opens the car's detail screen with the whole Car as an extra. itemId is not used.
     */
    override fun garageItemClicked(itemId: Int, car: Car) {
        val intent = Intent(activity, SNViewCarActivity::class.java)
        intent.putExtra("car", car)
        activity.startActivity(intent)
    }

    /**
     * A car with zero reviews opens the wizard to write the first one, and no car is passed.
     * Otherwise the review list opens, filtered by CarQuestionFilterDto to the car's generation,
     * brand and model.
     */
    override fun garageReviewClicked(itemId: Int, car: Car) {
        if (car.carReviewSummary.count == 0) {
            val intent = Intent(activity, CreateCarReviewWizardActivity::class.java)
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, CarReviewListActivity::class.java)
            val dto = CarQuestionFilterDto()
            dto.generationId = car.generation.identifier
            dto.generationTitle = car.generation.displayTitle
            dto.brandId = car.brand.identifier
            dto.brandTitle = car.brand.title
            dto.brandIcon = car.brand.icon
            dto.modelId = car.model.identifier
            dto.modelTitle = car.model.title
            intent.putExtra("carQuestionFilterDto", dto)
            activity.startActivity(intent)
        }
    }

    /**
     * Popup about other owners of the same model. It holds a title with the count, sample question
     * tags, a grid of similar profiles loaded asynchronously, and a button to ask a question. The
     * tags and the button both call createQuestionClicked(car), which repeats the guest check.
     */
    override fun garageSimilarPopup(car: Car) {
        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.similar_cars_popup, null)

        val popup = androidx.appcompat.app.AlertDialog.Builder(activity).create()
        popup.setView(dialogView)
        val similarCarsTitle = dialogView.findViewById<TextView>(R.id.similarCarsTitle)
        // The title is built from car fields alone, so it shows at once, before any profiles
        // arrive.
        similarCarsTitle.text = "Еще ${getFormattedText(car.similarCarsCount, arrayListOf(cx.resources.getString(R.string.a_vladelets), cx.resources.getString(R.string.a_vladelitsa), cx.resources.getString(R.string.a_vladelitsev)))} ${car.model.brand.title} ${car.model.title}"
        val questionTags = dialogView.findViewById<RecyclerView>(R.id.sampleQuestionTags)
        val questionTagsLM = LinearLayoutManagerWithSmoothScroller(activity, RecyclerView.HORIZONTAL, false)
        questionTags.layoutManager = questionTagsLM
        // Every tag leads to the same action. The tapped tag's text is not passed on.
        questionTags.adapter = SearchTagsAdapter(object : SearchTagsAdapter.Listener {
            override fun itemClick(tag: String) {
                createQuestionClicked(car)
            }
        }, arrayListOf(
            cx.resources.getString(R.string.a_kogda_chistiti_forsunki),
            cx.resources.getString(R.string.a_gde_kupiti_zapchasti),
            cx.resources.getString(R.string.a_esti_kontakty_horoshego_elektrika)
        ))

        val recyclerViewSimilarUsers = dialogView.findViewById<RecyclerView>(R.id.recyclerViewSimilarUsers)
        // This listener object is given to the adapter.
        val similarCarsAdapter = SimilarProfilesAdapter(this, 0)
        recyclerViewSimilarUsers.adapter = similarCarsAdapter
        // Two rows that scroll sideways.
        recyclerViewSimilarUsers.layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false)
        val app = activity.application as AvtoVseApplication
        // The result is applied asynchronously. If it arrives after the popup closes, it still
        // updates the detached adapter.
        app.garageDataRepository.getSimilarProfileByCar(car, 1).addOnSuccessListener {
            if (it?.profiles != null) {
                // Fills the grid only if more than 15 profiles came back, or at least
                // similarCarsCount of them. For example, 10 profiles for a count of 12 leave the
                // grid empty. 16 profiles for a count of 40 fill it, and so do 5 for a count of 5.
                // A null result or null profiles also leave it empty.
                if (it.profiles.size > 15 || it.profiles.size >= car.similarCarsCount) {
                    similarCarsAdapter.updateItems(it.profiles)
                }
            }
        }

        val addQuestionBtn = dialogView.findViewById<TextView>(R.id.startConversationBtn)
        addQuestionBtn.setOnClickListener {
            createQuestionClicked(car)
        }

        popup.show()
    }

    override fun hashTagClicked(text: String, position: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Only a BaseActivity host shows the "CREATEPOSTBLOCK" stories. Other hosts ignore the tap.
     */
    override fun helpBtnClicked() {
        if (activity is BaseActivity) {
            activity.loadStories("CREATEPOSTBLOCK")
        }
    }

    /**
     * When the host set commentLikeListener, the event goes only there and skips the guest check
     * below. Otherwise guests go to registration, and signed-in users like through the repository,
     * passing the negation of canLike.
     */
    override fun likeComment(postComment: FeedPostComment, position: Int) {
        if (this::commentLikeListener.isInitialized) {
            commentLikeListener.onListClick(position, postComment)
        } else {
            if (currentProfile.type == ProfileType.GUEST) {
                needRegister()
            } else {
                val app = activity.application as AvtoVseApplication
                app.feedPostDataRepository.likePostComment(postComment, !postComment.canLike)
            }
        }
    }

    /**
     * Opens the likers list for the post. LikersActivity gets "feedPost" here and
     * "feedPostComment" in viewCommentLikes.
     */
    override fun loadLikes(post: FeedPost, position: Int) {
        val intent = Intent(activity, LikersActivity::class.java)
        intent.putExtra("feedPost", post)
        activity.startActivity(intent)
    }

    /**
     * A mention only carries a name, so the profile screen receives a ProfileData built from that
     * name alone.
     */
    override fun mentionClicked(text: String, position: Int) {
        val intent = Intent(activity, SNProfileViewActivity::class.java)
        intent.putExtra("profile", ProfileData(name = text))
        activity.startActivity(intent)
    }

    /**
     * For signed-in users, shows a progress HUD and asks the chat repository for the conversation
     * with the profile. On success it hides the HUD and opens the chat with that conversation.
     */
    override fun message(profile: ProfileData) {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            if (activity != null) {
                if (activity is SNBaseActivity) {
                    activity.triggerHud(true, cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                }
                val app = activity.application as AvtoVseApplication
                val task = app.chatDataRepository.getConversation(profile).addOnSuccessListener {
                    if (activity is SNBaseActivity) {
                        activity.triggerHud(false)
                    }
                    val intent = Intent(activity, SNChatConversationActivity::class.java)
                    intent.putExtra("conversation", it)
                    activity.startActivity(intent)
                }
                // The activity itself becomes the failure listener, so failure handling exists
                // only for SNBaseActivity hosts.
                if (activity is SNBaseActivity) {
                    task.addOnFailureListener(activity)
                }
            }
        }
    }

    /**
     * Every guest check in this class ends here. It opens registration, and the action the guest
     * tried is not carried over to the registration screen.
     */
    fun needRegister() {
        val intent = Intent(activity, GenericRegisterActivity::class.java)
        activity.startActivity(intent)
    }

    override fun notificationsClicked() {
        val intent = Intent(activity, SNNotificationsActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * Opens comments for the post with createCommentResult, so the host is told when the user
     * returns.
     */
    override fun openComments(post: FeedPost) {
        val intent = Intent(activity, CommentsActivity::class.java)
        intent.putExtra("post_code", post.code)
        intent.putExtra("feedPost", post)
        activity.startActivityForResult(intent, createCommentResult)
    }

    /**
     * Same screen and request code as openComments, but with "disableScroll" true.
     */
    override fun openFeedPost(post: FeedPost) {
        val intent = Intent(activity, CommentsActivity::class.java)
        intent.putExtra("post_code", post.code)
        intent.putExtra("feedPost", post)
        intent.putExtra("disableScroll", true)
        activity.startActivityForResult(intent, createCommentResult)
    }

    /**
     * Shows the link in WebViewActivity, passing it under the "notification" extra with type
     * "notification".
     */
    override fun openLinkClicked(link: String) {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("type", "notification")
        intent.putExtra("notification", link)
        activity.startActivity(intent)
    }

    /**
     * Exactly one media item opens the full-screen viewer on its big image. Zero items or several
     * open the post screen instead.
     */
    override fun openMedia(position: Int, post: FeedPost) {
        if (post.media.size == 1) {
            var mediaUrls: ArrayList<String> = ArrayList()
            for (media in post.media) {
                mediaUrls.add(media.image.big)
            }
            ImageViewer.Builder(activity, mediaUrls)
                .setStartPosition(position)
                .show()
        } else {
            val intent = Intent(activity, SNViewFeedPostActivity::class.java)
            intent.putExtra("feedPost", post)
            activity.startActivity(intent)
        }
    }

    /**
     * Opens the post author's profile. position is not used.
     */
    override fun openProfileClicked(post: FeedPost, position: Int) {
        val intent = Intent(activity, SNProfileViewActivity::class.java)
        intent.putExtra("profile", post.creator)
        activity.startActivity(intent)
    }

    /**
     * Delete and Edit are removed unless the current profile created the post, so other users see
     * only Report and any other items the menu defines.
     */
    override fun optionsClicked(post: FeedPost, position: Int, view: View) {
        val popupMenu = PopupMenu(activity, view)
        popupMenu.inflate(R.menu.popup_feed_post_actions)
        if (currentProfile.code != post.creator.code) {
            popupMenu.menu.removeItem(R.id.mDelete)
            popupMenu.menu.removeItem(R.id.mEdit)
        }
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.mDelete -> deletePost(post, position)
                R.id.mEdit -> editPost(post)
                R.id.mReport -> reportPost(post)
            }
            // Returns false, so the click is not marked as consumed. The chosen action has already
            // run.
            false
        }
        popupMenu.show()
    }

    /**
     * Sends position 0 and no item. The host picks and applies the city.
     */
    override fun pickCity() {
        pickCityListener.onListClick(0, null)
    }


    /**
     * The host's listener, if set, is told first. Ids 1 to 6 also navigate here, so both the host
     * and this class react. Other ids reach only the host. Ids 3 and 4 open the same screens as
     * topMenuClicked ids 22 and 21.
     */
    override fun profileTopMenuClicked(itemId: Int) {
        if (this::profileTopMenuListener.isInitialized) {
            profileTopMenuListener.onListClick(itemId, null)
        }
        when (itemId) {
            1 -> {
                val intent = Intent(activity, SNNotificationsActivity::class.java)
                activity.startActivity(intent)
            }
            2 -> {
                val intent = Intent(activity, FavouriteActivity::class.java)
                activity.startActivity(intent)
            }
            3 -> {
                val intent = Intent(activity, SNPostsListsActivity::class.java)
                intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
                intent.putExtra("profile", currentProfile)
                intent.putExtra("form", true)
                activity.startActivity(intent)
            }
            4 -> {
                val intent = Intent(activity, SNPartsListActivity::class.java)
                intent.putExtra("profile", currentProfile)
                intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
                activity.startActivity(intent)
            }
            5 -> {
                val intent = Intent(activity, PenaltyPaymentsActivity::class.java)
                activity.startActivity(intent)
            }
            6 -> {
                val intent = Intent(activity, MyVinChecksActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Only forwards the comment and its position to the host's reportCommentListener.
     */
    override fun reportCommentClicked(postComment: FeedPostComment, position: Int) {
        reportCommentListener.onListClick(position, postComment)
    }

    /**
     * Opens the report screen first, then tells the host with position -1, because only the post
     * is known here.
     */
    fun reportPost(post: FeedPost) {
        val intent = Intent(activity, SNReportPostActivity::class.java)
        intent.putExtra("post", post)
        activity.startActivity(intent)
        reportPostListener.onListClick(-1, post)
    }

    /**
     * Formats each number once for the list and again before dialing. The user picks from the
     * formatted list.
     */
    override fun showCallClicked(phoneObjects: List<Phone>) {
        val phones = phoneObjects.map {
            it.phone
        }.map {
            CommonUtils.formatPhoneForDial(it)
        }.toList()
        MaterialDialog.Builder(activity)
            .title(R.string.choose_phone_number)
            .items(phones)
            .itemsCallback { dialog, view, which, text ->
                val phone: String = phones[which]
                try {
                    // ACTION_DIAL fills in the dialer without placing a call. If no app can handle
                    // it, startActivity throws, and any exception shows a toast instead.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ CommonUtils.formatPhoneForDial(phone)))
                    view.context.startActivity(intent)
                } catch (e: Exception) {
                    val toast = Toast.makeText(
                        view.context,
                        cx.resources.getString(R.string.a_oshibka_pri_nabore_nomera_poprobuyte_vruchnuyu),
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }
            .show()
    }

    /**
     * Opens FeedPartsAndServicesActivity for a result with createPostResult.
     */
    override fun showCarQuestionsClicked() {
        val intent = Intent(activity, FeedPartsAndServicesActivity::class.java)
        activity?.startActivityForResult(intent, createPostResult)
    }

    override fun showCarReviewsClicked() {
        CarReviewListActivity.start(activity, "")
    }

    /**
     * Opens comments with both the post code and the comment code. Unlike openComments, it passes
     * no feedPost object and no request code.
     */
    override fun showComment(postComment: FeedPostComment, position: Int, feedPost: FeedPost) {
        val intent = Intent(activity, CommentsActivity::class.java)
        intent.putExtra("post_code", feedPost.code)
        intent.putExtra("comment_code", postComment.code)
        activity.startActivity(intent)
    }

    override fun showCompanyClicked(url: String) {
        val intent = Intent(activity, AvtoClubActivity::class.java)
        intent.putExtra("company_url", url)
        activity.startActivity(intent)
    }

    /**
     * Lists the given profile's parts in MY_BUSINESS mode. This is the same screen as
     * topMenuClicked id 21, but for any profile.
     */
    override fun showMyParts(profile: ProfileData) {
        val intent = Intent(activity, SNPartsListActivity::class.java)
        intent.putExtra("profile", profile)
        intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
        activity.startActivity(intent)
    }

    /**
     * Lists the given profile's posts in MY_BUSINESS mode with "form" true, matching
     * topMenuClicked id 22.
     */
    override fun showMyPosts(profile: ProfileData) {
        val intent = Intent(activity, SNPostsListsActivity::class.java)
        intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
        intent.putExtra("profile", profile)
        intent.putExtra("form", true)
        activity.startActivity(intent)
    }

    /**
     * Opens the given profile's reviews in MY_BUSINESS mode.
     */
    override fun showMyReviews(profile: ProfileData) {
        val intent = Intent(activity, SNReviewActivity::class.java)
        intent.putExtra("profile", profile)
        intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
        activity.startActivity(intent)
    }

    /**
     * Lists the given profile's services in MY_BUSINESS mode. "isMe" is always sent as true,
     * whichever profile is passed.
     */
    override fun showMyServices(profile: ProfileData) {
        val intent = Intent(activity, ServicesListActivity::class.java)
        intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
        intent.putExtra("profile", profile)
        intent.putExtra("isMe", true)
        activity.startActivity(intent)
    }

    /**
     * Opens the full profile passed in, unlike mentionClicked, which has only a name.
     */
    override fun showProfile(profile: ProfileData) {
        val intent = Intent(activity, SNProfileViewActivity::class.java)
        intent.putExtra("profile", profile)
        activity.startActivity(intent)
    }

    /**
     * Lets the user pick one of the listed numbers, then opens a WhatsApp send link. Any exception
     * shows the same toast as showCallClicked.
     */
    override fun showWtspClicked(phoneObjects: List<Phone>) {
        val phones = phoneObjects.map {
            it.phone
        }.map {
            CommonUtils.formatPhoneForDial(it)
        }.toList()
        MaterialDialog.Builder(activity)
            .title(R.string.choose_phone_number)
            .items(phones)
            .itemsCallback { dialog, view, which, text ->
                val phone: String = phones[which]
                try {
                    var num = phone
                    val profile = (activity.application as AvtoVseApplication).commonDataRepository.profileData.value
                    if (profile != null && profile.supportPhone != null && profile.supportPhone.length > 0) {
                        num = CommonUtils.formatPhoneForWhatsapp(profile.supportPhone)
                    }
                    // The text parameter is a fixed, already URL-encoded string appended as is.
                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://api.whatsapp.com/send?phone=" + num
                                    + "&text=%D0%97%D0%B4%D1%80%D0%B0%D0%B2%D1%81%D1%82%D0%B2%D1%83%D0%B9%D1%82%D0%B5%21%20%D0%9F%D0%B8%D1%88%D1%83%20%D0%B2%D0%B0%D0%BC%20%D1%81%20%D0%BF%D1%80%D0%B8%D0%BB%D0%BE%D0%B6%D0%B5%D0%BD%D0%B8%D1%8F%20CarNet%5Cn"
                        )
                    )
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    val toast = Toast.makeText(
                        view.context,
                        cx.resources.getString(R.string.a_oshibka_pri_nabore_nomera_poprobuyte_vruchnuyu),
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }
            .show()
    }

    /**
     * Guests go to registration. Others hand the profile to the host's subscribeListener at
     * position 0.
     */
    override fun subscribe(profile: ProfileData) {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            subscribeListener.onListClick(0, profile)
        }
    }

    /**
     * Ignored when the host set no likeListener. There is no guest check here.
     */
    override fun toggleLike(post: FeedPost, position: Int) {
        if (this::likeListener.isInitialized) {
            likeListener.onListClick(position, post)
        }
    }

    /**
     * Forwards the muted flag as the item. It is ignored when no listener is set.
     */
    override fun toggleVideoVolume(muted: Boolean, position: Int) {
        if (this::videoVolumeListener.isInitialized) {
            videoVolumeListener.onListClick(position, muted)
        }
    }

    /**
     * Main menu ids. Ids with no branch do nothing, and the order of the branches does not matter
     * because each id is distinct.
     */
    override fun topMenuClicked(itemId: Int) {
        when (itemId) {
            0 -> {
                Navigator.showPosts(activity, activity.layoutInflater)
            }
            2 -> {
                Navigator.toParts(activity,
                    CommonFilterAdapter.Referrer.MAIN)
            }
            5 -> {
                val intent = Intent(activity, CompaniesListActivity::class.java)
                activity.startActivity(intent)
            }
            // Opens the SOS category dialog built in showSosDialog.
            6 -> {
                showSosDialog()
            }
            8 -> {
                val intent = Intent(activity, MapboxRadarActivity::class.java)
                activity.startActivity(intent)
            }
            7 -> {
                val intent = Intent(activity, HomeVinCheckActivity::class.java)
                activity.startActivity(intent)
            }
            3 -> {
                val intent = Intent(activity, MainInsuranceActivity::class.java)
                activity.startActivity(intent)
            }
            1 -> {
                val intent = Intent(activity, SNPenaltyActivity::class.java)
                activity.startActivity(intent)
            }
            // Ids 21 to 25 open the current user's own parts, posts, services, contact editor and
            // reviews. Each uses the profile read from AuthGuard at that moment.
            21 -> {
                val intent = Intent(activity, SNPartsListActivity::class.java)
                intent.putExtra("profile", currentProfile)
                intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
                activity.startActivity(intent)
            }
            22 -> {
                val intent = Intent(activity, SNPostsListsActivity::class.java)
                intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
                intent.putExtra("profile", currentProfile)
                intent.putExtra("form", true)
                activity.startActivity(intent)
            }
            23 -> {
                val intent = Intent(activity, ServicesListActivity::class.java)
                intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
                intent.putExtra("profile", currentProfile)
                intent.putExtra("isMe", true)
                activity.startActivity(intent)
            }
            24 -> {
                val intent = Intent(activity, SNProfileContactsEditActivity::class.java)
                intent.putExtra("profile", currentProfile)
                activity.startActivity(intent)
            }
            25 -> {
                val intent = Intent(activity, SNReviewActivity::class.java)
                intent.putExtra("profile", currentProfile)
                intent.putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Guests go to registration. Others hand the profile to the host's unsubscribeListener at
     * position 0.
     */
    override fun unsubscribe(profile: ProfileData) {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            unsubscribeListener.onListClick(0, profile)
        }
    }

    /**
     * Guests go to registration. Others open SNUpgradeBusinessProfileActivity with no extras.
     */
    override fun upgradeBusinessProfile() {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            val intent = Intent(activity, SNUpgradeBusinessProfileActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Opens the likers list for a comment. position is not used.
     */
    override fun viewCommentLikes(postComment: FeedPostComment, position: Int) {
        val intent = Intent(activity, LikersActivity::class.java)
        intent.putExtra("feedPostComment", postComment)
        activity.startActivity(intent)
    }

    /**
     * Opens SubscriptionsActivity for the profile. TYPE.SUBSCRIBERS here and TYPE.SUBCRIPTIONS in
     * viewSubscriptions pick which list it shows.
     */
    override fun viewSubscribers(profile: ProfileData) {
        val intent = Intent(activity, SubscriptionsActivity::class.java)
        intent.putExtra("profile", profile)
        intent.putExtra("type", SubscriptionsActivity.TYPE.SUBSCRIBERS)
        activity.startActivity(intent)
    }

    override fun viewSubscriptions(profile: ProfileData) {
        val intent = Intent(activity, SubscriptionsActivity::class.java)
        intent.putExtra("profile", profile)
        intent.putExtra("type", SubscriptionsActivity.TYPE.SUBCRIPTIONS)
        activity.startActivity(intent)
    }

    /**
     * Starts from a fixed fallback number. It is replaced by the profile's supportPhone when that
     * is present and non-empty. profileData.value can be null before the profile loads, and then
     * the fallback is used.
     */
    override fun writeToSupportClicked() {
        var num = CommonUtils.formatPhoneForWhatsapp("70000000000")
        val profile = (activity.application as AvtoVseApplication).commonDataRepository.profileData.value
        if (profile != null && profile.supportPhone != null && profile.supportPhone.length > 0) {
            num = CommonUtils.formatPhoneForWhatsapp(profile.supportPhone)
        }
        val intent = Intent(
            Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$num")
        )
        activity.startActivity(intent)
    }

    /**
     * Skips the car picker because the car is already known. The similar-cars popup uses it for
     * both its tags and its button.
     */
    fun createQuestionClicked(car: Car) {
        if (currentProfile.type == ProfileType.GUEST) {
            needRegister()
        } else {
            val intent = Intent(activity, CreateCarQuestionWizardActivity::class.java)
            intent.putExtra("car", car)
            activity.startActivity(intent)
        }
    }

    /**
     * Car-scoped menu. Only ids 1, 2, 3 and 5 act, and insurance (3) does not receive the car.
     * Other ids do nothing.
     */
    override fun topMenuClicked(itemId: Int, car: Car) {
        when (itemId) {
            1 -> {
                val intent = Intent(activity, SNPenaltyActivity::class.java)
                intent.putExtra("car", car)
                activity.startActivity(intent)
            }
            5 -> {
                val intent = Intent(activity, CompaniesListActivity::class.java)
                intent.putExtra("car", car)
                activity.startActivity(intent)
            }
            3 -> {
                val intent = Intent(activity, MainInsuranceActivity::class.java)
                activity.startActivity(intent)
            }
            2 -> {
                Navigator.toParts(activity, CommonFilterAdapter.Referrer.MAIN, null, null, car)
            }
        }
    }

    /**
     * Builds {"command":"removeCar","params":{"code":code}}. params is attached before the code is
     * put into it; JSONObject keeps a reference to the nested object, so the code still appears in
     * the string.
     */
    private fun deleteCar(code: String) {
        var jsonData = JSONObject()
        var params = JSONObject()
        try {
            jsonData.put("command", "removeCar")
            jsonData.put("params", params)
            params.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var str = jsonData.toString()

        // The request runs on a new thread, and the result comes back on the main thread, where
        // the toasts and the car reload run.
        api.getServerResult(str)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val serResult = result as ServerResponse
                // Only status 200 counts as success, and it reloads the garage cars so the list
                // drops the deleted car. Any other status shows the status and the server message.
                if (serResult.status == 200) {
                    BaseActivity.showToast(activity, cx.resources.getString(R.string.success_deleted))
                    val app = activity.application as AvtoVseApplication
                    app.garageDataRepository.loadCars()
                } else {
                    BaseActivity.showToast(activity, "${serResult.status} ${serResult.message}")
                }
            }, { Throwable ->
                try {
                    BaseActivity.showToast(activity, cx.resources.getString(R.string.try_again))
                } catch (e: NullPointerException) {
                    Log.e("ErrorNull", e.toString())
                } catch (e: Exception) {
                    Log.e("Error", e.toString())
                }
            })
    }

    /**
     * Builds the crudListSosCategory command with empty params. The dialog opens at once with an
     * empty list, and the server's categories are added when a 200 response arrives. An error or
     * any other status leaves the list empty.
     */
    private fun showSosDialog() {
        val jsonData = JSONObject()
        val params = JSONObject()
        try {
            jsonData.put("command", "crudListSosCategory")
            jsonData.put("params", params)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val crudListSosDataStr = jsonData.toString()
        BaseActivity.showLog("crudListSosDataStr", crudListSosDataStr)
        // Cleared before the new adapter wraps it, so opening the dialog again doesn't append a
        // second copy of the earlier categories.
        crudListSosArray.clear()
        val crudListSosAdapter = DialogSosAdapter(activity, crudListSosArray)
        compositeDisposable.add(
            api.getCrudListData(crudListSosDataStr)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val serResult = result
                    // Adds the whole server list and tells the adapter to redraw, because the
                    // adapter was created before the data existed.
                    if (serResult != null && serResult.status == 200) {
                        crudListSosArray.addAll(serResult.list)
                        crudListSosAdapter.notifyDataSetChanged()
                    }
                }, { Throwable -> })
        )
        val sosDialog = MaterialDialog.Builder(activity)
            .customView(R.layout.sos_list_dialog, false)
            .negativeText(activity.getString(R.string.cancel2))
            .onNegative { dialog, which ->
                dialog.dismiss()
            }
            .build()
        // customView can be null, so every lookup below uses safe calls. Missing views are then
        // skipped rather than crashing.
        val rootView = sosDialog.customView
        val callBtn = rootView?.findViewById<ImageView>(R.id.callBtn)
        callBtn?.setOnClickListener {
            // Opens the dialer with a fixed number. No call is placed until the user confirms in
            // the dialer.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:112"))
            activity.startActivity(callIntent)
        }
        val sosList = rootView?.findViewById<RecyclerView>(R.id.recyclerViewSosList)
        val sosBanner = rootView?.findViewById<ImageView>(R.id.imageViewSosBanner)
        val sosBannerLayout = rootView?.findViewById<RelativeLayout>(R.id.layoutSosBanner)
        sosList?.layoutManager = LinearLayoutManager(activity)
        sosList?.adapter = crudListSosAdapter
        crudListSosAdapter.setOnClickListener { pos, crudListSosItem ->
            val map = HashMap<Int, String>()
            map[9] = cx.resources.getString(R.string.a_evakuator)
            map[16] = cx.resources.getString(R.string.a_vskrytie_avto)
            map[24] = cx.resources.getString(R.string.a_trezvyy_voditeli)
            map[10] = cx.resources.getString(R.string.a_vyezdnoy_shinomontazh)
            map[17] = cx.resources.getString(R.string.a_podvoz_benzina)
            map[23] = cx.resources.getString(R.string.a_prikuriti_avto)
            map[19] = cx.resources.getString(R.string.a_yuridicheskaya_pomoschi)
            map[18] = cx.resources.getString(R.string.a_otogrev_avto)

            val companiesIntent = Intent(activity, CompaniesListActivity::class.java)
            // Builds a PartsCategory from the clicked entry, using the entry's identifier for both
            // identifier and id, plus its title. The companies list then opens filtered to that
            // category.
            val businessCategory = PartsCategory()
            businessCategory.identifier = crudListSosArray[pos].identifier
            businessCategory.id = crudListSosArray[pos].identifier
            businessCategory.title = crudListSosArray[pos].title
            companiesIntent.putExtra(
                "businessCategory",
                businessCategory
            )
            activity.startActivity(companiesIntent)
        }

        // Shown after all wiring. The server answer may arrive before or after this.
        sosDialog.show()
    }

}

/*
 * Shows the user's notifications in a two-tab screen and sends each tap to the screen its type
 * string names. The tabs are "main" and "recommendations", and both share one RecyclerView and one
 * list. onViewCreated wires up the toolbar, tabs, pager, list, endless scrolling and swipe
 * refresh, then calls checkInternet(1). checkInternet either shows the offline layout or calls
 * getData. getData posts a JSON command whose page comes from the caller and whose type comes from
 * the pager's current item, then appends the result to lists on the main thread. The
 * SwipeRefreshLayout's isRefreshing flag also serves as the in-flight guard between loads.
 * processNotification maps a notification's type to an Intent, and some types first fetch a feed
 * post behind a progress HUD.
 */
package smf.kupiavto.mvp.notification.withoutCategories

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.views.PerformActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.fragment.PostViewFragment
import smf.kupiavto.helpers.Config
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.helpers.WrapContentHeightViewPager
import smf.kupiavto.model.Car
import smf.kupiavto.model.Notification
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.base.Navigator
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarActivity
import smf.kupiavto.mvp.insurance.MainInsuranceActivity
import smf.kupiavto.mvp.list_company.ListCompanyActivity
import smf.kupiavto.mvp.news.bookmarks.BookmarksActivity
import smf.kupiavto.mvp.penalty.sms_design.CheckPenaltyActivity
import smf.kupiavto.mvp.penalty.sms_design.SubscribePenaltyActivity
import smf.kupiavto.mvp.penalty.sn.SNPenaltyActivity
import smf.kupiavto.mvp.post.post_data_collection.PostDataCollectionListActivity
import smf.kupiavto.mvp.sn.common.AuthGuard
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardActivity
import smf.kupiavto.mvp.sn.views.comments.CommentsActivity
import smf.kupiavto.mvp.sn.views.home.feedTab.TabLayoutHelper
import smf.kupiavto.mvp.sn.views.notification.SNNotificationSettingsActivity
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity
import smf.kupiavto.mvp.sn.views.profile.subscriptions.SubscriptionsActivity
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity
import smf.kupiavto.mvp.stock.coupon.CouponActivity
import smf.kupiavto.mvp.vinCheck.HomeVinCheckActivity
import smf.kupiavto.utils.CommonUtils
import smf.kupiavto.activity.BaseActivity

class SimpleNotificationFragment : Fragment() {
    /**
     * Built in onViewCreated over lists before the first checkInternet(1) call; getData calls
     * notifyItemRangeRemoved on it, so no load may start before it is assigned.
     */
    lateinit var adapter: SimpleNotificationsAdapter
    /**
     * Built lazily by triggerHud on its first show and reused afterwards; reading it earlier would
     * throw, so triggerHud checks isInitialized first.
     */
    lateinit var hud: KProgressHUD
    /**
     * Backing list for whichever tab is selected; it is handed to the adapter in onViewCreated,
     * and every change here is followed by a notify call so the RecyclerView matches it.
     */
    private val lists = ArrayList<Notification>()
    /**
     * Holds the endless-scroll listener built in onViewCreated, whose onLoadMore requests the page
     * it reports through checkInternet.
     */
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    private var image= ""

    /**
     * Every load goes through here except the pager's page change. Offline shows the no-connection
     * layout; online hides the offline and empty layouts, shows the progress bar and list, then
     * loads the page.
     */
    private fun checkInternet(page: Int) {
        if (!Config.newInstance(requireContext()).isNetworkAvailable(requireContext())) {
            noInternetConnection()
        } else {
            requireView().findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoNotification).visibility = View.GONE
            getData(page)
        }
    }

    private fun getData(page: Int){
        // isRefreshing acts as a lock: it is set true below before the request and cleared in both
        // the success and error callbacks, so a call made while a request is pending does nothing
        // and endless scrolling cannot append the same page twice.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing)
            return;

        // Both tab badges are refreshed on every load, whichever tab is showing.
        getCounts("main")
        getCounts("recommendations")

        var oldSize: Int
        // Page 1 starts the list over. With 20 items loaded, switching tabs removes range 0..20
        // and announces it before the request, so page 1's results are appended to an empty list.
        if (page == 1) {
            if (lists.isNotEmpty()) {
                oldSize = lists.size
                lists.clear()
                adapter.notifyItemRangeRemoved(0, oldSize)
            }
        }

        // Taking the lock here, before the asynchronous call, is what makes the early return above
        // block overlapping loads.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true

        val jsonCommand = JSONObject()
        val params = JSONObject()
        params.put("page", page)
        jsonCommand.put("params", params)
        jsonCommand.put("command", "myNotifications")

        // Pager item 1 asks for "recommendations" and any other item asks for "main", matching
        // getCounts, where tab 0 is main and tab 1 is recommendations. type is added after params
        // is already inside jsonCommand, which still works because the same JSONObject instance is
        // stored there.
        if (requireView().findViewById<WrapContentHeightViewPager>(R.id.feedTabViewPager).currentItem == 1) {
            params.put("type", "recommendations")
        }
        else {
            params.put("type", "main")
        }

        // For page 2 on the first tab, this string carries command myNotifications with params
        // page 2 and type main.
        val s_str = jsonCommand.toString()

        // The request runs on a new thread, and results return on the main thread because the
        // callbacks touch views.
        AvtoVseApplication.api.getNotificationItem(s_str)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    if (view == null) return@subscribe
                    // Reached only when the fragment still has a view; the guard above returns
                    // early otherwise, because requireView would throw.
                    requireView().findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = View.GONE
                    // The page is appended, never replaced, so later pages extend the list; a null
                    // model appends nothing but still releases the lock below.
                    model?.let { lists.addAll(it.notifications) }
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                    // Clearing the flag releases the guard at the top of getData, so the next
                    // scroll or tab load can run.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)?.apply { isRefreshing = false }
                    // The empty state is judged on the whole accumulated list, so an empty later
                    // page keeps the earlier items visible.
                    if (lists.size == 0) {
                        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoNotification).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    }
                    else {
                        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoNotification).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    }
                }, { e ->
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.apply { isRefreshing = false }
                })
    }

    /**
     * Hides both the list and the empty layout, shows the offline layout and also clears the
     * refresh lock. The retry button restarts from page 1, and its listener is replaced on each
     * call.
     */
    private fun noInternetConnection(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoNotification).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.refreshInternet).setOnClickListener { checkInternet(1) }
    }

    private fun openSettings(): Boolean {
        startActivity(Intent(context, BookmarksActivity::class.java))
        return true
    }

    /**
     * Dispatches on the type string with one branch per type. position is read only by the
     * postModerate branch, which indexes lists with it. A type that matches no branch does nothing
     * unless it is viewPenalty.
     */
    private fun processNotification(notification: Notification, position: Int) {
        val app = requireActivity().application as AvtoVseApplication
        val type = notification.type
        // Each feed-post branch shows the HUD, fetches the post by notification.code, hides the
        // HUD in the success listener and opens CommentsActivity with the fetched post.
        if(type == "sn_comment"){
            triggerHud(true, "")
            app.feedPostDataRepository.getFeedPost(notification.code).addOnSuccessListener { feedPost ->
                triggerHud(false, "")
                val intent = Intent(activity, CommentsActivity::class.java)
                intent.putExtra("feedPost", feedPost)
                intent.putExtra("post_code", notification.code)
                // comment_code is added only when present, so the extra is absent rather than null
                // for notifications without one.
                if  (notification.comment_code!=null) {
                    intent.putExtra("comment_code", notification.comment_code)
                }
                activity?.startActivity(intent)
            }
        }else if(type == "sn_post"){
            triggerHud(true, "")
            app.feedPostDataRepository.getFeedPost(notification.code).addOnSuccessListener { feedPost ->
                triggerHud(false, "")
                val intent = Intent(activity, CommentsActivity::class.java)
                intent.putExtra("feedPost", feedPost)
                // Unlike the comment branches, a post notification passes disableScroll true and
                // no comment_code.
                intent.putExtra("disableScroll", true)
                intent.putExtra("post_code", notification.code)
                activity?.startActivity(intent)
            }
        }else if(type == "sn_share_post"){
            triggerHud(true, "")
            app.feedPostDataRepository.getFeedPost(notification.code).addOnSuccessListener { feedPost ->
                triggerHud(false, "")
                val intent = Intent(activity, CommentsActivity::class.java)
                intent.putExtra("feedPost", feedPost)
                intent.putExtra("post_code", notification.code)
                activity?.startActivity(intent)
            }
        }else if(type == "sn_like"){
            triggerHud(true, "")
            app.feedPostDataRepository.getFeedPost(notification.code).addOnSuccessListener { feedPost ->
                triggerHud(false, "")
                val intent = Intent(activity, CommentsActivity::class.java)
                intent.putExtra("feedPost", feedPost)
                // Unlike the other feed-post branches, post_code here comes from the fetched post
                // rather than from notification.code.
                intent.putExtra("post_code", feedPost.code)
                activity?.startActivity(intent)
            }
        }else if(type == "webview"){
            val actionUrl : String? = notification.actionUrl
            // A null or empty actionUrl makes the tap do nothing; otherwise the URL goes to
            // WebViewActivity under the "notification" extra.
            if(actionUrl != null && actionUrl.isNotEmpty()) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("type", "notification")
                intent.putExtra("notification", notification.actionUrl)
                startActivity(intent)
            }
        }else if(type == "createQuestion"){
            // Guests are sent to registration instead of the car picker. Signed-in users pick a
            // car, and the picked item is cast to Car and passed to the question wizard.
            if(AuthGuard.currentProfile.type === ProfileType.GUEST) {
                needRegister()
                return
            }

            Navigator.pickCar(requireActivity(), requireActivity().layoutInflater, {
                val intent = Intent(activity, CreateCarQuestionWizardActivity::class.java)
                intent.putExtra("car", it as Car)
                requireActivity().startActivity(intent)
            }, null)
        }else if(type == "checkPenalty"){
            val intent = Intent(activity, SNPenaltyActivity::class.java)
            requireActivity().startActivity(intent)
        }else if(type == "vinCheck"){
            val intent = Intent(activity, HomeVinCheckActivity::class.java)
            requireActivity().startActivity(intent)
        }else if(type == "leaveFeedbackForApp"){
            // Tries the store app's market URI first; if no activity can handle it,
            // ActivityNotFoundException falls back to the web store page for the same package
            // name.
            val appPackageName = requireActivity().packageName
            try {
                startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$appPackageName")
                        )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        "https://play.google.com/store/apps/details?id=$appPackageName"
                                )
                        )
                )
            }
        }else if(type == "openInsurance"){
            startActivity(Intent(context, MainInsuranceActivity::class.java))
        }else if(type == "club") {
            // Always true inside this branch, so every club notification opens CouponActivity with
            // its code.
            if (notification.type == "club") {
                val intent = Intent(context, CouponActivity::class.java)
                intent.putExtra("code", notification.code)
                startActivity(intent)
            }
        }else if(type == "openPenalties"){
            val intent = Intent(context, SNPenaltyActivity::class.java)
            startActivity(intent)
        }else if(type == "openPenaltiesSubscription"){
            val intent = Intent(context, SubscribePenaltyActivity::class.java)
            startActivity(intent)
        }else if(type == "insuranceRequestsModerate"){
            val actionUrl : String? = notification.actionUrl
            if(actionUrl != null && actionUrl.isNotEmpty()) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("type", "notification")
                intent.putExtra("notification", notification.actionUrl)
                startActivity(intent)
            }
        }else if(type == "addCar"){
            val intent = Intent(activity, SNCreateCarActivity::class.java)
            activity?.startActivity(intent)
        }else if(type == "viewPerformerRequest"){
            // With no performerRequest the code extra is an empty string; otherwise it is that
            // request's code.
            val intent = Intent(context, PerformActivity::class.java)
            intent.putExtra("notification", true)
            if (notification.performerRequest == null) {
                intent.putExtra("code", "")
            } else {
                intent.putExtra("code", notification.performerRequest.code)
            }
            startActivity(intent)
        }else if(type == "performerResponse"){
            val intent = Intent(context, PerformActivity::class.java)
            intent.putExtra("notification", true)
            // The response's performerRequestCode wins when a performerResponse exists; without
            // one, the code is read from performerRequest.
            if (notification.performerResponse == null) {
                intent.putExtra("code", notification.performerRequest.code)
            } else {
                intent.putExtra("code", notification.performerResponse.performerRequestCode)
            }
            startActivity(intent)
        }else if(type == "requestModerate"){
            val intent = Intent(context, PerformActivity::class.java)
            intent.putExtra("notification", true)
            if (notification.type == "requestModerate") {
                if(notification.performerRequest == null){
                    intent.putExtra("code", "")
                }else{
                    intent.putExtra("code", notification.performerRequest.code)
                }
            }
            startActivity(intent)
        }else if(type == "postResponse"){
            try {
                // Reuses the dialog_edit_car layout: the first two rows are relabelled as offer
                // and show-listing actions, and the delete row and its divider are hidden.
                // Exceptions while building the dialog are swallowed, so the tap then does
                // nothing.
                val dialog = MaterialDialog.Builder(requireActivity())
                        .customView(R.layout.dialog_edit_car, false)
                        .show()
                val customView = dialog.view
                val textViewAddCar = customView.findViewById<TextView>(R.id.textViewAddCar)
                val textViewEditCar = customView.findViewById<TextView>(R.id.textViewEditCar)
                val textViewDeleteCar = customView.findViewById<TextView>(R.id.textViewDeleteCar)
                val textViewCarEditCancel = customView.findViewById<TextView>(R.id.textViewCarEditCancel)
                textViewAddCar.text = AvtoVseApplication.cx.resources.getString(R.string.a_sdelati_predlozhenie)
                textViewEditCar.text = AvtoVseApplication.cx.resources.getString(R.string.a_pokazati_obiyavlenie)
                textViewDeleteCar.visibility = View.GONE
                customView.findViewById<View>(R.id.textViewDeleteCarDivider).visibility = View.GONE
                // Builds a Post for the response form: maxResponse and price are parsed only when
                // non-blank, so a price of "15000" becomes 15000, while a blank price leaves the
                // Post default.
                textViewAddCar.setOnClickListener {
                    val post = Post()
                    if (notification.maxResponse != null && notification.maxResponse.isNotBlank()) {
                        post.maxResponse = Integer.parseInt(notification.maxResponse)
                    }
                    if (notification.price != null && notification.price.isNotBlank()) {
                        post.price = Integer.parseInt(notification.price)
                    }
                    post.code = notification.post.code
                    // The dialog is dismissed right after leaveResponse is called, without waiting
                    // for it; the success toast is shown from leaveResponse's callback.
                    PostViewFragment.leaveResponse(requireActivity(), post) {
                        BaseActivity.showToast(requireContext(), getString(R.string.success_added))
                    }
                    dialog.dismiss()
                }
                // Opens the listing in PostViewActivity and leaves the dialog open; only the offer
                // and cancel rows dismiss it.
                textViewEditCar.setOnClickListener {
                    val intent = Intent(context, PostViewActivity::class.java)
                    intent.putExtra("notification", true)
                    intent.putExtra("code", notification.post.code)
                    context?.startActivity(intent)
                }
                textViewCarEditCancel.setOnClickListener { dialog.dismiss() }
            } catch (ignored: Exception) {
            }
        }else if(type == "postModerate"){
            // Reads the item from lists by position rather than from the notification argument. A
            // postResponse's postCode overrides the post's code, and with neither set the code is
            // an empty string.
            var code: String? = if (lists[position].post != null) lists[position].post!!.code else ""
            if(lists[position].postResponse != null){
                code = lists[position].postResponse!!.postCode
            }
            val intent = Intent(context, PostViewActivity::class.java)
            intent.putExtra("notification", true)
            intent.putExtra("code", code)
            intent.putExtra("position", 0)
            startActivity(intent)
        }else if(type == "sn_subscription"){
            val intent = Intent(activity, SubscriptionsActivity::class.java)
            // Opens the subscriptions screen on its subscribers list.
            intent.putExtra("type", SubscriptionsActivity.TYPE .SUBSCRIBERS)
            activity?.startActivity(intent)
        }else if(type == "viewDataCollection"){
            // Only the serviceCompaniestech and posts collection types open a screen; any other
            // value makes the tap do nothing.
            if(notification.dataCollectionType == "serviceCompaniestech"){
                val intent = Intent(context, ListCompanyActivity::class.java)
                intent.putExtra("dataCollectionType", notification.dataCollectionType)
                intent.putExtra("dataCollectionCode", notification.dataCollectionCode)
                startActivity(intent)
            }else if(notification.dataCollectionType == "posts"){
                val intent = Intent(context, PostDataCollectionListActivity::class.java)
                intent.putExtra("dataCollectionType", notification.dataCollectionType)
                intent.putExtra("dataCollectionCode", notification.dataCollectionCode)
                startActivity(intent)
            }
        }else if(type == "sn_comment_like"){
            triggerHud(true, "")
            app.feedPostDataRepository.getFeedPost(notification.code).addOnSuccessListener { feedPost ->
                triggerHud(false, "")
                val intent = Intent(activity, CommentsActivity::class.java)
                intent.putExtra("feedPost", feedPost)
                intent.putExtra("post_code", notification.code)
                if  (notification.comment_code!=null) {
                    intent.putExtra("comment_code", notification.comment_code)
                }
                activity?.startActivity(intent)
            }
        }else if(type == "sn_comment_reply"){
            triggerHud(true, "")
            app.feedPostDataRepository.getFeedPost(notification.code).addOnSuccessListener { feedPost ->
                triggerHud(false, "")
                val intent = Intent(activity, CommentsActivity::class.java)
                intent.putExtra("feedPost", feedPost)
                intent.putExtra("post_code", notification.code)
                if  (notification.comment_code!=null) {
                    intent.putExtra("comment_code", notification.comment_code)
                }
                activity?.startActivity(intent)
            }
        }else{
            // Falls through here for every unmatched type, but only viewPenalty acts; it opens the
            // penalty screen marked as coming from a notification, on its garage fragment.
            if(notification.type == "viewPenalty"){
                val intent = Intent(context, SNPenaltyActivity::class.java)
                intent.putExtra("from", "notification")
                intent.putExtra("fragment", "garage")
                // When both are present, the BIN search type wins
                if (notification.iin != null && !notification.iin.isEmpty()) {
                    intent.putExtra("penalty_search_type", CheckPenaltyActivity.PENALTY_SEARCH_TYPE.IIN)
                    intent.putExtra("iin", notification.iin)
                }
                if (notification.bin != null && !notification.bin.isEmpty()) {
                    intent.putExtra("penalty_search_type", CheckPenaltyActivity.PENALTY_SEARCH_TYPE.BIN)
                    intent.putExtra("bin", notification.bin)
                }
                startActivity(intent)
            }
        }
    }

    /**
     * Loads the unread count for type from commonDataRepository. "main" updates tab 0's badge and
     * any other value updates tab 1's. A count of 0 hides the badge; otherwise the badge shows
     * CommonUtils.countSuffix of the count. The update is skipped when the view is gone, and the
     * badge is found only once the tab has its custom view.
     */
    fun getCounts(type: String) {
        (requireActivity().application as AvtoVseApplication).commonDataRepository.getNotification(type).addOnSuccessListener {
            view?.apply {
                findViewById<TabLayout>(R.id.feedTabs)?.apply {
                    val tab = if (type == "main") getTabAt(0)!! else getTabAt(1)!!
                    if(it == 0){
                        tab.customView?.findViewById<TextView>(R.id.tab_badge)?.visibility = View.GONE
                    }else{
                        tab.customView?.findViewById<TextView>(R.id.tab_badge)?.apply {
                            visibility = View.VISIBLE
                            text = CommonUtils.countSuffix(it)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated from the activity_notification layout; setHasOptionsMenu(true)
        // marks the fragment as taking part in the options menu.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.activity_notification, container, false)
        return view
    }

    /**
     * The order matters here: the adapter is assigned and every listener attached before the final
     * checkInternet(1), because getData uses the adapter and reads the pager's current item.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.toolbar_title).text = AvtoVseApplication.cx.resources.getString(R.string.notification)
        requireView().findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            activity?.finish()
        }

        // Shows the first toolbar icon, which opens the notification settings screen.
        requireView().findViewById<ImageButton>(R.id.toolbar_edit_icon_1).visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.toolbar_edit_icon_1).setOnClickListener {
            val intent = Intent(requireContext(), SNNotificationSettingsActivity::class.java)
            requireActivity().startActivity(intent)
        }

        // The pager's current item is what getData reads to choose the notification type;
        // setupWithViewPager creates the tabs from this adapter, and the code below reads tabs 0
        // and 1 from them.
        val pagerAdapter = NotificationsAdapter(requireContext())
        requireView().findViewById<WrapContentHeightViewPager>(R.id.feedTabViewPager).adapter = pagerAdapter
        requireView().findViewById<TabLayout>(R.id.feedTabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.feedTabViewPager))
        // Tab 0 is already selected before the listener below is added, and adding the listener
        // does not fire onTabSelected for it, so tab 0 is coloured red here.
        val startTab = requireView().findViewById<TabLayout>(R.id.feedTabs).getTabAt(0)!!
        TabLayoutHelper.setColor(startTab, resources, R.color.av_red)
        // Selected tabs turn red and unselected ones gray; reselecting a tab changes nothing.
        requireView().findViewById<TabLayout>(R.id.feedTabs)!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                run {
                    val tab1: TabLayout.Tab = requireView().findViewById<TabLayout>(R.id.feedTabs)!!.getTabAt(tab.position)!!
                    TabLayoutHelper.setColor(tab1, resources, R.color.av_red)
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tab1: TabLayout.Tab = requireView().findViewById<TabLayout>(R.id.feedTabs)!!.getTabAt(tab.position)!!
                TabLayoutHelper.setColor(tab1, resources, R.color.text_gray)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // A page change reloads page 1 of the newly selected type directly through getData,
        // without the connectivity check.
        requireView().findViewById<WrapContentHeightViewPager>(R.id.feedTabViewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                getData(1);
            }
        })

        val tab1 = requireView().findViewById<TabLayout>(R.id.feedTabs).getTabAt(0)!!
        // Replaces each tab's default view with tab_with_badge, whose tabTitle and tab_badge views
        // getCounts and the titles below rely on.
        tab1.setCustomView(R.layout.tab_with_badge)
        tab1.customView?.findViewById<TextView>(R.id.tabTitle)?.text = AvtoVseApplication.cx.resources.getString(R.string.a_osnovnye)
        val tab2 = requireView().findViewById<TabLayout>(R.id.feedTabs).getTabAt(1)!!
        tab2.setCustomView(R.layout.tab_with_badge)
        tab2.customView?.findViewById<TextView>(R.id.tabTitle)?.text = AvtoVseApplication.cx.resources.getString(R.string.a_rekomendatsii)

        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        // Vertical list with a divider_black drawable drawn between rows.
        val dividerItemDecoration = DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(activity!!, R.drawable.divider_black)
        dividerItemDecoration.setDrawable(dividerDrawable!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
        adapter = SimpleNotificationsAdapter(requireContext(), lists, image)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // A tapped mention opens the profile whose nickname is the clicked item, cast to String.
        adapter.setOnItemMentionClickListener { _, item ->
            val intent = Intent(activity, SNProfileViewActivity::class.java)
            intent.putExtra("profile", ProfileData(nickname = item as String))
            activity?.startActivity(intent)
        }
        // The action control dispatches the notification without toggling it or marking it viewed.
        adapter.setOnItemActionClickListener { position, item ->
            processNotification(item as Notification, position)
        }
        // A row tap flips the notification's toggled flag and sets viewed locally, then dispatches
        // it and rebinds the row so the new state is drawn.
        adapter.setOnItemClickListener { position, item ->
            val notification = item as Notification
            val toggled = !notification.toggled
            notification.toggled = toggled
            if (!notification.viewed)
                notification.viewed = true
            processNotification(notification, position)
            adapter.notifyItemChanged(position)
        }
        // Each load-more callback goes through checkInternet with the page the listener reports,
        // so scrolling while offline shows the offline layout.
        val scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int) {
                checkInternet(page)
            }
        }
        this.scrollListener = scrollListener
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(scrollListener)

        // SwipeRefreshLayout sets isRefreshing itself when the user pulls. The list is cleared
        // first and the flag is reset so getData's guard does not block the reload that
        // checkInternet(1) starts.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            lists.clear()
            adapter.notifyDataSetChanged()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            checkInternet(1)
        }
        // The button in the empty layout reloads from page 1.
        requireView().findViewById<TextView>(R.id.refreshNotification).setOnClickListener { checkInternet(1) }

        checkInternet(1);
    }

    /**
     * Opens the registration screen; processNotification calls it for guests who try to create a
     * question.
     */
    fun needRegister() {
        val intent = Intent(activity, GenericRegisterActivity::class.java)
        requireActivity().startActivity(intent)
    }

    /**
     * The HUD is built once and then shown again on later calls, so the details text is fixed by
     * the first call and later text arguments have no effect. Hiding does nothing if it was never
     * built, and any exception, such as one from a missing context, is swallowed.
     */
    fun triggerHud(loading: Boolean, text: String?) {
        try {
            if (loading) {
                if(!::hud.isInitialized) {
                    hud = KProgressHUD.create(context)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                            .setDetailsLabel(text)
                            .setCancellable(true)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                }
                hud.show()
            } else if (::hud.isInitialized) {
                hud.dismiss()
            }
        } catch (ignored: Exception) {

        }
    }
}

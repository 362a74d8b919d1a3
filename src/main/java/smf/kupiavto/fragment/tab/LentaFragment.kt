/*
 * Builds the main feed screen. When the view is created it fires independent requests for a popup
 * notification, stock tags and coupons, then loads five post sections in parallel into `lists`,
 * which `LentaParentAdapter` renders. The selected city, kept in preferences under "city_id" and
 * "city_name", drives every feed reload: from the region dialog, from swipe-to-refresh and from
 * the offline retry button. City-dependent requests go into `compositeDisposable`, which is
 * cleared before each reload, while per-view one-shot requests go into `viewDisposables`; both are
 * cleared when the view is destroyed. Banner auto-scrolling is driven by `handler`, `runnable` and
 * `viewListener` together, and stays inactive until a banner list has created the handler.
 */
package smf.kupiavto.fragment.tab

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.rd.PageIndicatorView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.IWantActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.adapter.CouponLentaAdapter
import smf.kupiavto.adapter.DialogSosAdapter
import smf.kupiavto.adapter.LentaParentAdapter
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.Config
import smf.kupiavto.helpers.WrapContentHeightViewPager
import smf.kupiavto.model.ClubSaleTag
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Notification
import smf.kupiavto.model.N_TYPE_CREATE_PERFORMER_REQUEST
import smf.kupiavto.model.N_TYPE_SERVICE_COMPANY
import smf.kupiavto.model.N_TYPE_VIEW_PENALTY
import smf.kupiavto.model.N_TYPE_VIEW_POST
import smf.kupiavto.model.N_TYPE_WEBVIEW
import smf.kupiavto.model.Post
import smf.kupiavto.model.PostDataModel
import smf.kupiavto.model.Widget
import smf.kupiavto.mvp.radar.mapbox.MapboxRadarActivity
import smf.kupiavto.mvp.stock.StockActivity
import smf.kupiavto.mvp.stock.StockAdapter

class LentaFragment : Fragment() {

    /**
     * Index of the banner slide currently shown. `viewListener` sets it on every page change and
     * `runnable` advances it for auto-scrolling.
     */
    private var page: Int = 0
    private lateinit var recyclerViewLenta: RecyclerView
    /**
     * Milliseconds between automatic banner slides. `runnable`, `viewListener` and `onResume` all
     * schedule with it.
     */
    private val delay: Int = 4000
    /**
     * Host activity, assigned in both `onCreate` and `onViewCreated` from `getActivity()` cast to
     * `BaseActivity`. The cast throws `ClassCastException` if the host is any other activity type.
     */
    lateinit var activity: Activity
    lateinit var couponAdapter: CouponLentaAdapter
    /**
     * Stays null until `getBanners` succeeds. Every use is null-safe, so before that the
     * scheduling calls in `onResume`, `onPause` and `viewListener` do nothing.
     */
    private var handler: Handler? = null
    /**
     * Backing list handed to `DialogSosAdapter` by reference. The SOS item click listener indexes
     * into it by adapter position, so it must stay in step with what the adapter shows.
     */
    val crudListSosArray = ArrayList<Lists>()
    /**
     * Total coupon count from the last coupon response. `getFullLenta` reads it to decide whether
     * to show the offers block; if the feed finishes before the coupons arrive, it is still 0 and
     * the block stays hidden.
     */
    private var countCoupons = 0
    lateinit var adapterLenta: LentaParentAdapter
    private var disposable: Disposable? = null
    /**
     * Holds requests that depend on the selected city. It is cleared, not disposed, before every
     * reload so an older response cannot land after a newer one, and the container stays usable
     * for the next request.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds the one-shot requests started once per view creation (popup, tags, coupons). It is
     * cleared in `onDestroyView` so their callbacks do not touch a destroyed view.
     */
    private val viewDisposables = CompositeDisposable()
    /**
     * Created in `getBanners`; `runnable` reads its `count` to decide when to wrap back to the
     * first slide.
     */
    private var sliderBannerAdapter: SliderBannerAdapter? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var mDots: Array<TextView>? = null

    /**
     * For `R.id.filter` a toast is shown, but the result still comes from `super`, the same as for
     * every other item.
     */
    override fun onOptionsItemSelected(item: MenuItem)
            = when (item.itemId) {
        R.id.filter -> {
            Toast.makeText(activity, "Search", Toast.LENGTH_SHORT).show()
            super.onOptionsItemSelected(item)
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Filled by `getTags`. Its click callback hands back the tapped position and the tag object.
     */
    lateinit var tagsAdapter: StockAdapter
    /**
     * Passed to `StockAdapter` as its second constructor argument; it can only be read from
     * outside.
     */
    var TAGS = 0
        private set
    /**
     * Feed sections shared by reference with `LentaParentAdapter`. `getFullLenta` clears and
     * refills it, while `getBanners` and `getWidgets` write into existing entries by index, so
     * those need the sections loaded first.
     */
    private val lists = ArrayList<PostDataModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's `onCreateOptionsMenu` and `onOptionsItemSelected` are
        // not invoked.
        setHasOptionsMenu(true)
        activity = getActivity() as BaseActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lenta, container, false)
    }

    /** Sets up the views and listeners and starts loading the feed
     * @param        view created view
     * @param        savedInstanceState state of fragment
     **/
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reads the host again each time a new view is created, using the same cast as `onCreate`.
        activity = getActivity() as BaseActivity
        // #=======  Start feed banner
        showBanner()
        bannerViewPager()
        // #=======  This is SwipeRefreshLayout
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer)
        recyclerViewLenta = view.findViewById(R.id.recyclerViewLenta)

        // #=======  This is Listener for Button open Activity IWant ! </>
        requireView().findViewById<FrameLayout>(R.id.toolbarLentaIwant).setOnClickListener {
            val intent = Intent(activity, IWantActivity::class.java)
            startActivity(intent)
        }

        // #=======  This is Listener for Btn SOS
        requireView().findViewById<FrameLayout>(R.id.toolbarLentaSos).setOnClickListener {
            showSosDialog()
        }

        // #=======  This is Listener for Strahoviki Button open CheckPenaltyActivity
        requireView().findViewById<FrameLayout>(R.id.btnPenalty).setOnClickListener {
            val intent = Intent(activity, CheckPenaltyActivity::class.java)
            intent.putExtra("lenta", "")
            activity.startActivity(intent)
        }
        recyclerViewLenta.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerViewLenta.hasFixedSize()
        recyclerViewLenta.isNestedScrollingEnabled = false

        // First feed load, using the stored city or 531 when none has been stored yet.
        checkInternet(PreferenceHelper.defaultPrefs(requireContext()).getInt("city_id", 531))

        // Clearing first cancels any feed request still in flight, so its late result cannot
        // append sections after the new load has cleared `lists`.
        swipeRefreshLayout.setOnRefreshListener {
            compositeDisposable.clear()
            checkInternet(PreferenceHelper.defaultPrefs(requireContext()).getInt("city_id", 531))
        }

        // Shows the stored city name, or a string resource when no name has been saved.
        requireView().findViewById<TextView>(R.id.city).text =
                PreferenceHelper.defaultPrefs(requireContext()).getString("city_name", AvtoVseApplication.cx.resources.getString(R.string.a_vesi_kazahstan))

        // #=======  Start btn radar
        requireView().findViewById<FrameLayout>(R.id.btnRadar).setOnClickListener {
            val intent = Intent(activity, MapboxRadarActivity::class.java)
            activity.startActivity(intent)
        }

        //  #======= Start init Tags for Stocks
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTags).layoutManager = layoutManager
        tagsAdapter = StockAdapter(activity, TAGS, null, 0)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewTags).adapter = tagsAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTags).isNestedScrollingEnabled = false

        // Position 0 is the synthetic first tag that `getTags` inserts. Tapping it opens
        // `StockActivity` without a "tag" extra; tapping position 2, for example, passes the
        // server's second tag.
        tagsAdapter.setOnClickListener { pos, obj ->
            obj as ClubSaleTag
            val intent = Intent(activity, StockActivity::class.java)
            if (pos != 0)  intent.putExtra("tag", obj)
            startActivity(intent)
        }

        // Only the first page of tags is requested.
        getTags(1)
        // #=======  End init Tags for Stocks

        // #=======  Start init Stock info in center block
        val layoutManager1 = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewStocks).layoutManager = layoutManager1
        requireView().findViewById<RecyclerView>(R.id.recyclerViewStocks).isNestedScrollingEnabled = false

        couponAdapter = CouponLentaAdapter(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewStocks).adapter = couponAdapter

        // Only the first page of coupons is requested; `CouponLentaAdapter.addStocks` receives the
        // result.
        getCoupons(1)
        // #=======  End Stock info

        requireView().findViewById<LinearLayout>(R.id.showAllStocks).setOnClickListener {
            val intent = Intent(activity, StockActivity::class.java)
            startActivity(intent)
        }

        // #=======  Start all Posts block
        adapterLenta = LentaParentAdapter(activity, lists, "recommended")
        recyclerViewLenta.adapter = adapterLenta
        // `obj` is a whole section and `pos` indexes its `posts`. The `!!` throws if that
        // section's `posts` is null; the single tapped `Post` is sent under `POST_LIST` together
        // with its position.
        adapterLenta.setOnItemPostCardListener { obj, pos ->
            obj as PostDataModel
            val post: Post = obj.posts!![pos]
            val intent = Intent(activity, PostViewActivity::class.java)
            intent.putExtra(BaseActivity.POSITION, pos)
            intent.putExtra(BaseActivity.POST_LIST, post)
            intent.putExtra(BaseActivity.POST_TYPE, post.type)
            startActivity(intent)
        }

        // Dispatches a feed banner tap by notification type, and types not listed here do nothing.
        // Each branch swallows any exception from building or starting its intent, and `context?`
        // skips the launch if the fragment is detached.
        adapterLenta.setOnBannerClickListener { pos, obj ->
            obj as Notification
            if (obj.type == N_TYPE_WEBVIEW) {
                try {
                    // The web view screen only opens when the banner carries a URL.
                    if (obj.actionUrl != null) {
                        val intent = Intent(context, WebViewActivity::class.java)
                        intent.putExtra("type", "url")
                        intent.putExtra("url", obj.actionUrl)
                        context?.startActivity(intent)
                    }
                } catch (e: Exception) {
                }
            } else if (obj.type == N_TYPE_VIEW_POST) {
                try {
                    val intent = Intent(context, PostViewActivity::class.java)
                    intent.putExtra("notification", true)
                    intent.putExtra("code", obj.post?.code)
                    context?.startActivity(intent)
                } catch (e: Exception) {
                }
            } else if (obj.type == N_TYPE_VIEW_PENALTY) {
                try {
                    val intent = Intent(context, CheckPenaltyActivity::class.java)
                    intent.putExtra("from", "notification")
                    intent.putExtra("fragment", "garage")
                    intent.putExtra("grnz", obj.grnz)
                    intent.putExtra("tp", obj.tp)
                    context?.startActivity(intent)
                } catch (e: Exception) {
                }
            } else if (obj.type == N_TYPE_CREATE_PERFORMER_REQUEST) {
                try {
                    val intent = Intent(context, CreatePerformActivity::class.java)
                    intent.putExtra("typeService", "strahovka")
                    intent.putExtra("serviceType", "services")
                    intent.putExtra("type", obj.requestType)
                    intent.putExtra("categoryId", obj.categoryId)
                    intent.putExtra("title", context?.getString(R.string.add_service))
                    context?.startActivity(intent)
                } catch (e: Exception) {
                }
            } else if (obj.type == N_TYPE_SERVICE_COMPANY) {
                try {
                    val intent = Intent(context, AvtoClubActivity::class.java)
                    intent.putExtra("object", obj.clubCompany)
                    context?.startActivity(intent)
                } catch (e: Exception) {
                }
            }
        }

        // #=======  Start menu for choose region
        requireView().findViewById<FrameLayout>(R.id.region).setOnClickListener {
            val args = Bundle()
            args.putString("command", "getCities")
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val dialogFragment = CrudListFragment()
            dialogFragment.arguments = args
            dialogFragment.show(transaction, "filter_brand")
            // Updates the label, stores the new city and reloads the feed for it. The clear comes
            // before `checkInternet` so a pending result for the previous city is dropped.
            dialogFragment.setOnItemPostCardListener { obj, _ ->

                obj as Lists
                requireView().findViewById<TextView>(R.id.city).text = obj.title
                val preference = PreferenceHelper.defaultPrefs(requireContext()).edit()
                // The same editor is applied twice; each `apply` commits what was put since the
                // previous one, so both `city_id` and `city_name` are saved.
                preference
                    .putInt("city_id", obj.identifier)
                    .apply()
                preference.putString("city_name", obj.title).apply()
                compositeDisposable.clear()
                checkInternet(obj.identifier)
            }
        }
    }

    /**
     * When the network is available it shows the spinner and the feed container, hides the offers
     * block and the offline panel, then loads. The offers block is shown again only after the feed
     * arrives and `countCoupons` is nonzero. Otherwise the offline panel is shown.
     */
    private fun checkInternet(identifier: Int) {
        if (Config.newInstance(activity).isNetworkAvailable(activity)) {
            swipeRefreshLayout.isRefreshing = true
            swipeRefreshLayout.visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clOffers).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.GONE
            getFullLenta(false, identifier)
        } else {
            noInternetConnection()
        }
    }

    /**
     * Loads the feed banner list, attaches the banners to feed sections by index, builds the
     * slider with its page indicator, creates `handler` and starts auto-scroll. Failures are
     * ignored and leave the slider empty.
     */
    private fun getBanners() {
        val data = JSONObject()
        val teamData = JSONObject()
        try {
            data.put("command", "banner_list")
            data.put("params", teamData)
            // `teamData` is filled after being put into `data`. This still reaches the request
            // because `data` holds a reference to it, and `toString` serialises the current
            // contents.
            teamData.put("type", "feed")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = data.toString()
        BaseActivity.showLog("DataRequestLenta", dataStr)
        val disposable = AvtoVseApplication.api.getNotificationItem(dataStr)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    Log.i("*******BannerFeed", result.toString())
                    Log.i("++++++++BANNER_Size", result.banners.size.toString())
                    // Banner i goes to section i; for example, two banners land on `lists[0]` and
                    // `lists[1]`, and any further sections keep their previous banner.
                    for (i in result.banners.indices) {
                        lists[i].banner = result.banners[i]
                        Log.i("++++++++BANNER in loop", result.banners[i] .toString())

                    }
                    // Created inside a main-thread callback, so it posts to the main looper, where
                    // the ViewPager may be touched.
                    handler = Handler()
                    sliderBannerAdapter = SliderBannerAdapter(activity, result.banners as ArrayList<Notification>)
                    requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPagerLentaBanner).adapter = sliderBannerAdapter
                    requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPagerLentaBanner).addOnPageChangeListener(viewListener)
                    requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorViewLenta).setViewPager(this.requireView().findViewById<ViewPager>(R.id.viewPagerLentaBanner))
                    requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorViewLenta).visibility = View.VISIBLE
                    // Calling the listener directly updates the indicator and schedules the first
                    // automatic slide after `delay`, because setting an adapter does not fire
                    // `onPageSelected` for page 0.
                    viewListener.onPageSelected(0)
                }, {  })
        compositeDisposable.add(disposable)
    }

    // #=======  Receiving coupons from the server and installing them in the adapter  </>
    private fun getCoupons(page: Int) {
        val teamData = JSONObject()
        val data = JSONObject()
        try {
            data.put("params", teamData)
            teamData.put("page", page)
            data.put("command", "club_list")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = data.toString()
        viewDisposables.add(AvtoVseApplication.api.getStocks(dataStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                    if (result.status == 200) {
                        couponAdapter.addStocks(result.clubSaleJsons)
                        countCoupons = result.totalCount
                        if (result.totalCount == 0) {
                            requireView().findViewById<ConstraintLayout>(R.id.clOffers).visibility = View.GONE
                        }
                    }
                }, { error ->
                    BaseActivity.showToast(activity, error.message ?: activity.getString(R.string.try_later))
                    Log.e("Error", "Error get coupons")
                }))
    }

    // #=======    Receiving the posts of every post type from the server  </>
    private fun getFullLenta(isFromStart: Boolean, identifier: Int) {
        lists.clear()
        if (::adapterLenta.isInitialized) adapterLenta.notifyDataSetChanged()
        val disposable = Observable.just("go")
                .doOnNext { BaseActivity.showLog("getPosts = ", "start") }
                .concatMap {
                    val listOfPosts: ArrayList<Observable<PostDataModel>> = ArrayList()
                    // Requests are made in type order 0, 3, 4, 1, 2, which is the order the
                    // sections appear on screen, minus any empty ones that get skipped.
                    listOfPosts.add(getRequest("post_list", 0, identifier))
                    listOfPosts.add(getRequest("post_list", 3, identifier))
                    listOfPosts.add(getRequest("post_list", 4, identifier))
                    listOfPosts.add(getRequest("post_list", 1, identifier))
                    listOfPosts.add(getRequest("post_list", 2, identifier))
                    // The combiner returns the raw `Array<Any>` unchanged; the next step casts
                    // each element.
                    Observable.zip(listOfPosts) { objects -> objects }
                }
                .concatMap { result ->
                    val listPost: ArrayList<PostDataModel> = ArrayList()
                    for (i in result) {
                        listPost.add(i as PostDataModel)
                    }
                    // `fromArray` gets a single argument here, the whole list, so exactly one item
                    // is emitted downstream.
                    Observable.fromArray(listPost)
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                        swipeRefreshLayout.isRefreshing = false
                        if (result != null) {
                            // `zip` always yields five results, so index 0 is the type-0 response,
                            // and only its `needUpdate` flag is checked.
                            if (result[0].needUpdate) {
                                (activity as BaseActivity).showUpdateNewVersion()
                            }
                        }
                    // Sections with an empty `posts` list are skipped, but a null `posts` is still
                    // added. For the five listed types `bannerIsHiden` is set to false; other
                    // types keep the model's value. For example, if type 3 comes back empty,
                    // `lists` ends up with four entries and later sections move up one index.
                    for (i in result.indices) {
                        // If data from server from selected city is empty => do nothing (continue)
                        if (result[i].posts != null && result[i].posts!!.size == 0) continue
                        when (result[i].posts?.get(0)?.type) {
                            AvtoVseApplication.AUCTION -> {
                                result[i].bannerIsHiden = false
                            }
                            AvtoVseApplication.BUY -> {
                                result[i].bannerIsHiden = false
                            }
                            AvtoVseApplication.PRODAM -> {
                                result[i].bannerIsHiden = false
                            }
                            AvtoVseApplication.OBMEN -> {
                                result[i].bannerIsHiden = false
                            }
                            AvtoVseApplication.NEW_CAR -> {
                                result[i].bannerIsHiden = false
                            }
                        }
                        lists.add(result[i])
                    }
                    adapterLenta.notifyDataSetChanged()
                    // The offers block is shown only when the coupon response reported at least
                    // one coupon before this point.
                    if (countCoupons != 0) {
                        requireView().findViewById<ConstraintLayout>(R.id.clOffers).visibility = View.VISIBLE
                    }
                }, { error ->
                    swipeRefreshLayout.isRefreshing = false
                    BaseActivity.showToast(activity, getString(R.string.try_later))
                })
        compositeDisposable.add(disposable)
    }

    private fun bannerViewPager() {
    }

    /**
     * Asks for a popup notification. If it has a title, a dialog shows its URL in an embedded
     * WebView with JavaScript and DOM storage enabled. Failures are ignored.
     */
    private fun showBanner() {
        val data = JSONObject()
        val teamData = JSONObject()
        try {
            data.put("command", "getNotificationBanner")
            data.put("params", teamData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = data.toString()
        BaseActivity.showLog("DataStrBanner", dataStr)

        viewDisposables.add(AvtoVseApplication.api.getNotificationBanner(dataStr)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->

                    if (result.status == 200) {

                        if ((result.notificationBanner != null)) {
                            if ((result.notificationBanner.title != null)) {

                                val dialog = MaterialDialog.Builder(requireActivity())
                                        .title(result.notificationBanner.title)
                                        .customView(R.layout.web_view_layout, false)
                                        .positiveText(getString(R.string.ok))
                                        .onPositive { dialog, which ->
                                            dialog.dismiss()
                                        }.show()

                                // The dialog was built with `customView`, so the `!!` holds here.
                                val customView = dialog.customView!!
                                val webView = customView.findViewById<WebView>(R.id.webView)
                                webView.loadUrl(result.notificationBanner.url)
                                webView.settings.domStorageEnabled = true
                                webView.settings.javaScriptEnabled = true
                                // Loading each link in the same view and returning true keeps
                                // navigation inside the dialog instead of handing the URL to
                                // another app.
                                webView.webViewClient = object : WebViewClient() {
                                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                        view.loadUrl(url)
                                        return true
                                    }
                                }

                                dialog.show()
                            }

                        }
                    }
                    BaseActivity.showLog("******Result", result.toString())

                }, { error -> }))

    }

    /**
     * Builds one feed section request: always page 1 with 15 items, the given type, the city id,
     * and `search` false only when the id is 531. For example, `(post_list, 3, 531)` sends
     * `command` post_list with params page 1, perPage 15, type 3, search false, city_id 531. The
     * returned Observable is not subscribed here; `getFullLenta` subscribes to it through `zip`.
     */
    private fun getRequest(query: String, type: Int, identifier: Int): Observable<PostDataModel> {
        val teamData = JSONObject()
        val data = JSONObject()
        try {
            data.put("command", query)
            data.put("params", teamData)
            teamData.put("page", 1)
            teamData.put("perPage", 15)
            teamData.put("type", type)
            if (identifier == 531) teamData.put("search", false) else teamData.put("search", true)
            teamData.put("city_id", identifier)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = data.toString()
        BaseActivity.showLog("DataRequestLenta", dataStr)
        return AvtoVseApplication.api.getLastPostData(dataStr)
    }

    /**
     * Auto-scroll step: it advances `page`, moves the pager with animation and schedules itself
     * again after `delay`. If anything throws, for example `requireView` once the view is gone,
     * the exception is logged and the loop is not rescheduled, so it stops.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            // Goes back to 0 when `page` equals the adapter count, otherwise adds one. Before a
            // slider adapter exists it just increments.
            page = if (sliderBannerAdapter != null) {
                if (sliderBannerAdapter!!.count == page) {
                    0
                } else {
                    page + 1
                }
            } else page + 1

            try {
                requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPagerLentaBanner).setCurrentItem(page, true)
                handler?.postDelayed(this, delay.toLong())

            } catch (ex: Exception) {
                Log.e("Error", "Exception view pager ${ex.message}")
            }
        }
    }

    // #=======  Added listener for viewpager banner  </>
    var viewListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float,
                                    positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            page = position
            requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorViewLenta).selection = position
            handler?.removeCallbacks(runnable)
            handler?.postDelayed(runnable, delay.toLong())
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    // #=======  Triggered once for receiving information about available tags  </>
    private fun getTags(page: Int) {
        val teamData = JSONObject()
        val data = JSONObject()
        try {
            data.put("params", teamData)
            teamData.put("page", page)
            data.put("command", "club_list_tags")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = data.toString()
        viewDisposables.add(AvtoVseApplication.api.getTags(dataStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                    if (result.status == 200) {
                        val clubSaleTagsArray: ArrayList<ClubSaleTag> = ArrayList()
                        val clubSaleTag = ClubSaleTag()
                        clubSaleTag.title = AvtoVseApplication.cx.resources.getString(R.string.a_goryachie)
                        clubSaleTagsArray.add(clubSaleTag)
                        clubSaleTagsArray.addAll(result.clubSaleTags)
                        tagsAdapter.addTags(clubSaleTagsArray)
                    }
                }, { error ->
                    BaseActivity.showToast(activity, error.message ?: activity.getString(R.string.try_later))
                }))
    }

    /**
     * Loads the feed widgets, assigns widget i to section i of `lists`, then redraws the feed.
     * Errors are ignored.
     */
    private fun getWidgets() {
        val data = JSONObject()
        val teamData = JSONObject()
        try {
            data.put("command", "widgets")
            teamData.put("type", "feed")
            data.put("params", teamData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = data.toString()
        BaseActivity.showLog("DataRequestLenta", dataStr)

        val disposable = AvtoVseApplication.api.getWidgets(dataStr)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->

                    for (i in result.widgets.indices) {
                        lists[i].widget = result.widgets[i]

                    }
                    adapterLenta.notifyDataSetChanged()

                }, { })
        compositeDisposable.add(disposable)

    }

    /**
     * Hides the feed and shows the offline panel. The retry button re-runs `checkInternet` with
     * the currently stored city; each call replaces the previous listener rather than adding
     * another.
     */
    private fun noInternetConnection() {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.refreshInternet).setOnClickListener {
            checkInternet(PreferenceHelper.defaultPrefs(requireContext()).getInt("city_id", 531))
        }
    }

    /**
     * Fetches SOS banners and shows only the first one, loading its small image with Glide and
     * wiring the tap by notification type, like the feed banners but without exception handling.
     * With no banners the block is hidden; request errors are ignored.
     */
    private fun showSosBanner(layoutViewSos: RelativeLayout?, imageViewSos: ImageView?) {
        val jsonObject = JSONObject()
        val data2 = JSONObject()
        try {
            jsonObject.put("command", "banner_list")
            jsonObject.put("params", data2)
            data2.put("type", "sos")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = jsonObject.toString()
        BaseActivity.showLog("DataStrBanner", dataStr)
        AvtoVseApplication.api.getNotificationItem(dataStr)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    Log.i("*******BannerFeed", result.toString())
                    Log.i("++++++++BANNER_Size", result.banners.size.toString())
                    if (!result.banners.isEmpty()) {
                        layoutViewSos?.visibility = View.VISIBLE
                        if (imageViewSos != null) {
                            Glide.with(activity)
                                    .load(result.banners[0].banner.image.small)
                                    .into(imageViewSos)
                        }
                        layoutViewSos?.setOnClickListener {
                            // The banner is read from the captured result at tap time, so it
                            // matches what was shown.
                            val ns = result.banners[0]
                            BaseActivity.showLog("*******BannerType", ns.type)
                            if (ns.type == N_TYPE_WEBVIEW) {
                                val intent = Intent(activity, WebViewActivity::class.java)
                                intent.putExtra("type", "url")
                                intent.putExtra("url", ns.actionUrl)
                                startActivity(intent)
                            } else if (ns.type == N_TYPE_VIEW_POST) {
                                val intent = Intent(activity, PostViewActivity::class.java)
                                intent.putExtra("notification", true)
                                intent.putExtra("code", ns.post.code)
                                startActivity(intent)
                            } else if (ns.type == N_TYPE_VIEW_PENALTY) {
                                val intent = Intent(activity, CheckPenaltyActivity::class.java)
                                intent.putExtra("from", "notification")
                                intent.putExtra("fragment", "garage")
                                intent.putExtra("grnz", ns.grnz)
                                intent.putExtra("tp", ns.tp)
                                startActivity(intent)
                            } else if (ns.type == N_TYPE_CREATE_PERFORMER_REQUEST) {
                                val intent = Intent(activity, CreatePerformActivity::class.java)
                                intent.putExtra("typeService", "strahovka")
                                intent.putExtra("serviceType", "services")
                                intent.putExtra("type", ns.requestType)
                                intent.putExtra("categoryId", ns.categoryId)
                                intent.putExtra("title", getString(R.string.add_service))
                                startActivity(intent)
                            } else if (ns.type == N_TYPE_SERVICE_COMPANY) {
                                val intent = Intent(activity, AvtoClubActivity::class.java)
                                intent.putExtra("object", ns.clubCompany)
                                startActivity(intent)
                            }
                        }


                    } else {
                        layoutViewSos?.visibility = View.GONE
                    }
                }, { })
    }

    /**
     * Builds the SOS dialog: a call button, a two-column grid of SOS categories loaded from the
     * server, and an optional banner. Category and banner requests run in parallel with showing
     * the dialog; the grid fills in when `notifyDataSetChanged` runs on arrival.
     */
    private fun showSosDialog() {
        val jsonObject = JSONObject()
        val data2 = JSONObject()
        try {
            jsonObject.put("command", "crudListSosCategory")
            jsonObject.put("params", data2)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = jsonObject.toString()
        BaseActivity.showLog("crudListSosDataStr", dataStr)
        // Cleared before the adapter is created, so categories from a previous opening do not show
        // or get appended to.
        crudListSosArray.clear()
        val adapter = DialogSosAdapter(activity, crudListSosArray)
        AvtoVseApplication.api.getCrudListData(dataStr)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ crudModel ->
                    if (crudModel != null) {
                        if (crudModel.status == 200) {
                            crudListSosArray.addAll(crudModel.list)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }, { })
        val dialog = MaterialDialog.Builder(activity)
                .customView(R.layout.sos_list_dialog, false)
                .negativeText(getString(R.string.cancel2))
                .onNegative { dialog, which -> dialog.dismiss() }
                .build()
        val customView = dialog.customView
        val layoutCall = customView?.findViewById<LinearLayout>(R.id.linearLayoutSos)
        layoutCall?.setOnClickListener {
            // `ACTION_DIAL` only opens the dialer with the number filled in; the user still has to
            // place the call.
            val call = Intent(Intent.ACTION_DIAL, Uri.parse("tel:112"))
            startActivity(call)
        }
        val recyclerViewSos = customView?.findViewById<RecyclerView>(R.id.recyclerViewSosList)
        val imageViewSos = customView?.findViewById<ImageView>(R.id.imageViewSosBanner)
        var layoutViewSos: RelativeLayout? = null
        if (customView != null) {
            layoutViewSos = customView.findViewById<RelativeLayout>(R.id.layoutSosBanner)
        }
        recyclerViewSos?.layoutManager = GridLayoutManager(activity, 2)
        recyclerViewSos?.adapter = adapter

        adapter.setOnClickListener { pos, _ ->
            val intent = Intent(activity, CreatePerformActivity::class.java)
            intent.putExtra("title", getString(R.string.sos))
            // `pos` indexes the same list the adapter displays, so the id and title match the
            // tapped tile.
            intent.putExtra("sos_id", crudListSosArray[pos].identifier)
            intent.putExtra("sos_title", crudListSosArray[pos].title)
            intent.putExtra("type", "sos")
            startActivity(intent)
        }
        showSosBanner(layoutViewSos, imageViewSos)

        dialog.show()
    }

    /**
     * Resumes auto-scroll only if a banner list has already created `handler`; `onPause` removes
     * the pending step so no slides run while the fragment is paused.
     */
    override fun onResume() {
        super.onResume()
        handler?.postDelayed(runnable, delay.toLong())
    }

    override fun onPause() {
        super.onPause()
        handler?.removeCallbacks(runnable)
    }

    /**
     * Both containers are cleared before the view goes away, so pending feed, banner, tag and
     * coupon callbacks never call `requireView` on a destroyed view.
     */
    override fun onDestroyView() {
        compositeDisposable.clear()
        viewDisposables.clear()
        super.onDestroyView()
    }

    /**
     * Disposes the single `disposable` field only if one was ever assigned.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null) disposable!!.dispose()
    }

    companion object {
        fun newInstance(): LentaFragment {
            return LentaFragment()
        }
    }

    /**
     * Inflates `menu_lenta` through the host activity's inflater rather than the one passed in;
     * `R.id.filter` taps are handled in `onOptionsItemSelected`.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        activity.menuInflater.inflate(R.menu.menu_lenta, menu)
    }
}

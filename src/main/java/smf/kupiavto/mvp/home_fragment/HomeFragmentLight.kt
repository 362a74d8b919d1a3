/*
 * Runs the app's home screen: a pager of the user's garage cars, an auto-rotating banner slider,
 * coupon tags, reminder notifications for the selected car, exchange offers that match that car,
 * and counters for the user's posts and requests. onViewCreated wires the listeners and adapters
 * and sends the first requests; most requests are JSON command strings sent through the
 * application's API on a background scheduler, with results applied on the main thread. The garage
 * response sets selectedCar, the shared state that the notifications, exchange posts, average
 * price and many button intents read. A Handler created when banners arrive drives the slider and
 * a delayed garage reload; onResume starts both and onPause removes them. Subscriptions kept in
 * compositeDisposable or disposable are released in onDestroy.
 */
package smf.kupiavto.mvp.home_fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kaopiz.kprogresshud.KProgressHUD

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.text.MessageFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_home_light.*

import org.jetbrains.anko.selector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.AddCarGarageActivity
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.BaseActivity.Companion.showCarQr
import smf.kupiavto.activity.BaseActivity.Companion.showLog
import smf.kupiavto.activity.BaseActivity.Companion.showToast
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.MyAds
import smf.kupiavto.activity.MyPerfomsActivity
import smf.kupiavto.activity.ServiceBookActivity
import smf.kupiavto.activity.SessionEndActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.adapter.CouponCategoryLentaAdapter
import smf.kupiavto.adapter.DialogSosAdapter
import smf.kupiavto.adapter.GarageCarsPagerAdapter
import smf.kupiavto.adapter.GarageHorizontalCarsAdapter
import smf.kupiavto.adapter.GarageNotificationsAdapter
import smf.kupiavto.adapter.PostListAdapter
import smf.kupiavto.api.CacheProviders
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.fragment.tab.SliderBannerAdapter
import smf.kupiavto.helpers.Config
import smf.kupiavto.model.Car
import smf.kupiavto.model.CarAvgPriceModel
import smf.kupiavto.model.ClubSaleTag
import smf.kupiavto.model.CounterModel
import smf.kupiavto.model.CrudListModel
import smf.kupiavto.model.GarageModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Notification
import smf.kupiavto.model.NotificationItemModel
import smf.kupiavto.model.Post
import smf.kupiavto.model.Post2
import smf.kupiavto.model.PostDataModel
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.model.TagsModel
import smf.kupiavto.model.Widget
import smf.kupiavto.modelData.dto.filters.CompanyFilterDto
import smf.kupiavto.mvp.companies.list.CompaniesListActivity
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarActivity
import smf.kupiavto.mvp.insurance.MainInsuranceActivity
import smf.kupiavto.mvp.list_company.ListCompanyActivity
import smf.kupiavto.mvp.parts.list.PartsListActivity
import smf.kupiavto.mvp.penalty.PenaltyActivity
import smf.kupiavto.mvp.penalty.sms_design.SubscribePenaltyActivity
import smf.kupiavto.mvp.penalty.sn.SNPenaltyActivity
import smf.kupiavto.mvp.radar.mapbox.MapboxRadarActivity
import smf.kupiavto.mvp.requests.wizard.CreateRequestActivity
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostActivity
import smf.kupiavto.mvp.stock.StockActivity
import smf.kupiavto.mvp.vinCheck.MainVinCheckActivity

/**
 * Also serves as the click listener for the views registered in clickListeners, and onClick
 * dispatches by view id. The host must be a BaseActivity, because onCreate casts activity to that
 * type.
 */
class HomeFragmentLight : Fragment(), View.OnClickListener {

    /**
     * Replaced on every banner response; runnable reads its count to decide when to wrap back to
     * the first slide.
     */
    private var sliderBannerAdapter: SliderBannerAdapter? = null
    /**
     * Holds the banner, tag, SOS and exchange-post subscriptions, so onDestroy can clear them
     * together.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Garage pager adapter; lateinit, so initGaragePager must run before anything that touches it,
     * which is why reloadStuff and checkInternet test isInitialized first.
     */
    lateinit var carAdapterGarageList: GarageCarsPagerAdapter
    /**
     * Backing list for the SOS dialog adapter; cleared and refilled each time the dialog opens,
     * and indexed by position when a category is tapped.
     */
    private val crudListSosArray = ArrayList<Lists>()
    private val lists = ArrayList<PostDataModel>()
    lateinit var hud: KProgressHUD
    var widget: Widget? = null
    var widget1: Widget? = null
    private var cache: CacheProviders? = null

    /**
     * Milliseconds between banner slides, and also the wait before reloadStuff runs after a
     * resume.
     */
    private val delay: Int = 4000
    /**
     * Cars from the last garage response, in server order. Pager positions 0..size-1 show these
     * cars. The pager can also sit at position size, one past the last car, where the next-car
     * button opens car creation.
     */
    private var arrayListGarage = ArrayList<Car>()
    /**
     * Last result of checkInternet.
     */
    var hasInternet: Boolean = true
    lateinit var baseActivity: Activity
    /**
     * Null until the first banner response arrives, so the postDelayed calls in onResume do
     * nothing before then.
     */
    private var handler: Handler? = null
    private var currentPos: Int = 0
    lateinit var couponAdapter: CouponCategoryLentaAdapter

    private var disposable: Disposable? = null
    /**
     * When true, the tech review button opens a date picker; when false, it opens a service
     * request instead.
     */
    var setDateStrahovka = true
    var setDateTechosmotr = true
    var checkPenalty = true
    /**
     * Set in initDataPickers; both listeners write the shared calendar field before saving the
     * date.
     */
    var dateSetTechListener: DatePickerDialog.OnDateSetListener? = null
    var dateSetInsuranceListener: DatePickerDialog.OnDateSetListener? = null
    /**
     * Shared by both date pickers: it seeds the picker's initial date and receives the chosen one.
     */
    var calendar: Calendar = Calendar.getInstance()
    /**
     * Car shown in the garage pager, or null when the garage is empty. The notifications, exchange
     * posts, average price and many button intents read it.
     */
    var selectedCar: Car? = null

    private var countCoupons: Int = 0

    /**
     * Prefix of the per-car preference key that stores dismissed notification types as JSON; an
     * underscore and the car code complete it.
     */
    val notifications_key: String = "GARAGE_NOTIFICATIONS"
    /**
     * Prefix of the per-car key that holds the millisecond time of the last dismissal.
     */
    val notifications_cleared_key: String = "GARAGE_NOTIFICATIONS_CLEARED"
    /**
     * Notifications shown for selectedCar. notificationsAdapter receives this same list instance,
     * so the list must be changed in place, never reassigned.
     */
    var garage_notifications: ArrayList<GarageNotificationType> = ArrayList<GarageNotificationType>()

    /**
     * Types loaded from preferences for the current car; when the list is non-empty it alone
     * decides which notifications are suppressed.
     */
    var dismissed_garage_notifications: ArrayList<GarageNotificationType> = ArrayList<GarageNotificationType>()


    lateinit var adapterGarageList: GarageHorizontalCarsAdapter

    lateinit var notificationsAdapter: GarageNotificationsAdapter

    /**
     * Total number of matching exchange posts from the last response. Pages of 10 are derived from
     * it, e.g. 25 gives 25/10+1 = 3 pages.
     */
    var totalExchangeCount: Int = 0
    /**
     * 1-based number of the exchange-post page last requested.
     */
    var exchagePostsPage: Int = 1

    lateinit var postListAdapter: PostListAdapter

    /**
     * Backing list shared with postListAdapter; every change must be followed by the matching
     * notifyItem call.
     */
    var exchange_cars = ArrayList<Post2>()

    /**
     * Passed to PostListAdapter as its banner list.
     */
    private val listBanner = ArrayList<Notification>()

    var isExchangePostsLoading = false

    /**
     * Banner auto-rotation: moves page forward by one and reschedules itself after delay ms, so
     * once posted it keeps looping until onPause or viewListener removes it.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {

            // wrap the banner slider back to the first page after the last one
            if (sliderBannerAdapter?.count == page) {
                page = 0
            } else {
                page++
            }

            // postDelayed comes after setCurrentItem inside the try. If the pager view is gone and
            // setCurrentItem throws, the loop stops instead of rescheduling.
            try {
                viewPagerHomeBanner.setCurrentItem(page, true)
                handler?.postDelayed(this, delay.toLong())
            } catch (e: Exception) {
                Log.e("Error", "Exception view pager " + e.message)
            }
        }
    }

    /**
     * Runs delay ms after a resume to reload the garage. It builds the pager adapter first if
     * initGaragePager has not run, because getGarageList uses carAdapterGarageList.
     */
    var reloadStuff: Runnable = object : Runnable {
        override fun run() {
            if (!this@HomeFragmentLight::carAdapterGarageList.isInitialized) {
                initGaragePager()
            }
            getGarageList(true)
        }
    }

    /**
     * Kinds of reminder shown for the selected car. Gson stores these in preferences by name, so
     * entries saved under an old name no longer match a renamed constant.
     */
    enum class GarageNotificationType {
        INSURANCE_NOT_SET,
        TECHREVIEW_NOT_SET,
        IIN_OR_BIN_NOT_SET,
        SMS_NOTIFICATION_NOT_SET
    }

    companion object {
        fun newInstance(
        ): HomeFragmentLight {
            return HomeFragmentLight()
        }
    }

    /**
     * Builds the garage pager. The arrows move one page; the refresh link reloads banners, tags
     * and garage; selecting a page updates selectedCar, the notification card and the prev/next
     * labels. Must run before getGarageList and initNotificationsView, which use
     * carAdapterGarageList.
     */
    private fun initGaragePager() {
        pageIndicatorView.visibility = View.VISIBLE
        // fragmentManager!! expects the fragment to be attached, which is the case when this runs
        // from onViewCreated or from a resumed fragment.
        carAdapterGarageList = GarageCarsPagerAdapter(fragmentManager!!)
        carAdapterGarageList.setOnLeftClickListener { i: Int, o: Any? ->
            viewPagerGarageCars.setCurrentItem(viewPagerGarageCars.currentItem - 1)
        }
        carAdapterGarageList.setOnRightClickListener { i: Int, o: Any? ->
            viewPagerGarageCars.setCurrentItem(viewPagerGarageCars.currentItem + 1)
        }
        carAdapterGarageList.setOnRefreshInternerLink { i: Int, o: Any? ->

            getBanners()
            getTags(1)
            getGarageList(true)

        }
        viewPagerGarageCars.adapter = carAdapterGarageList

        viewPagerGarageCars.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Positions up to arrayListGarage.size are reachable, but only real car positions
            // change selectedCar, so the extra last page keeps the previous car. E.g. with 2 cars,
            // position 2 leaves selectedCar as arrayListGarage[1] and sets the next label to the
            // support_car_sklad text.
            override fun onPageSelected(position: Int) {
                pageIndicatorView.selection = position
                if (position < arrayListGarage.size) {
                    selectedCar = arrayListGarage[position]
                    initNotifications()
                }
                // The first page has no previous car, so its label is blanked.
                if (position == 0) {
                    textViewHomePrevCar.text = ""
                } else {
                    textViewHomePrevCar.text = AvtoVseApplication.cx.resources.getString(R.string.a_predyduschee_avto)
                }
                if (position == arrayListGarage.size) {
                    textViewHomeNextCar.text = AvtoVseApplication.cx.resources.getString(R.string.support_car_sklad)
                } else {
                    textViewHomeNextCar.text = AvtoVseApplication.cx.resources.getString(R.string.a_sleduyuschee_avto)
                }
            }

        })

        // Tapping an indicator dot jumps the pager to that page with animation.
        pageIndicatorView.setClickListener { position: Int ->
            viewPagerGarageCars.setCurrentItem(position, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the host is not a BaseActivity; later code also calls
        // BaseActivity members through this reference.
        baseActivity = activity as BaseActivity

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_light, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        compositeDisposable.clear()
    }

    override fun onPause() {
        super.onPause()

        // Stops the slider and the pending garage reload while the fragment is not in front;
        // onResume posts both again.
        handler?.removeCallbacks(runnable)
        handler?.removeCallbacks(reloadStuff)
    }

    override fun onResume() {
        super.onResume()
        // Restarts the slider and schedules a garage reload delay ms later. Both are skipped while
        // handler is still null.
        handler?.postDelayed(runnable, delay.toLong())
        checkInternet()
        handler?.postDelayed(reloadStuff, delay.toLong())
    }

    /**
     * Order matters here. initGaragePager runs before getGarageList and initNotificationsView,
     * which use carAdapterGarageList, and initCouponRecyclerView runs before getTags, which uses
     * couponAdapter. getBanners is called first, but its result arrives later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        clickListeners()

        getBanners()
        initGaragePager()
        getGarageList(false)
        initCouponRecyclerView()
        getTags(1)
        initDataPickers()

        initNotificationsView()
        initExchangePostsView()

        // Pull-to-refresh reruns every loader through refreshAll.
        swipeRefreshLayoutHome.setOnRefreshListener {
            refreshAll()
        }

        loadMyPostAndRequestsCount()
    }

    /**
     * Listener for the banner pager. Any page change, manual or from runnable, restarts the
     * rotation timer, so the next automatic slide comes delay ms after the latest change.
     */
    private var viewListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            // Syncing page makes runnable continue from the page the user swiped to.
            page = position
            pageIndicatorViewHome.selection = position
            handler?.removeCallbacks(runnable)
            handler?.postDelayed(runnable, delay.toLong())

        }
    }
    /**
     * Current banner page used by runnable; loadExchangePosts also writes it.
     */
    private var page: Int = 0

    /**
     * Wires the views. Most of them route through onClick; the VIN banners, the my-posts and
     * my-requests cards and the prev/next labels use inline lambdas.
     */
    private fun clickListeners() {

        vinCheckBanner.setOnClickListener {
            val intent = Intent(baseActivity, MainVinCheckActivity::class.java)
            baseActivity.startActivity(intent)

        }
        linearLayoutVinCheck.setOnClickListener {
            val intent = Intent(baseActivity, MainVinCheckActivity::class.java)
            baseActivity.startActivity(intent)
        }

        // COUPONS
        showAllStocksHomeFragment.setOnClickListener(this)

        // SERVICES
        imageViewSos.setOnClickListener(this)
        imageViewAntiRadar.setOnClickListener(this)


        linearLayoutInsurance.setOnClickListener(this)
        linearLayoutParts.setOnClickListener(this)
        linearLayoutServices.setOnClickListener(this)

        linearLayoutCirclePenalty.setOnClickListener(this)
        linearLayoutPostsCircle.setOnClickListener(this)

        textViewHomeFragmentCarEdit.setOnClickListener(this)
        constraintLayoutFragmentHomeCarServiceBook.setOnClickListener(this)
        linearLayoutHomeFragmentSetGovNumber.setOnClickListener(this)

        cardViewHomeMyPosts.setOnClickListener {
            val intent = Intent(baseActivity, MyAds::class.java)
            baseActivity.startActivity(intent)
        }
        cardViewHomeMyRequests.setOnClickListener {
            val intent = Intent(baseActivity, MyPerfomsActivity::class.java)
            baseActivity.startActivity(intent)
        }
        // Moves back only when the pager is not on the first page.
        textViewHomePrevCar.setOnClickListener {
            if (viewPagerGarageCars.currentItem > 0) {
                viewPagerGarageCars.setCurrentItem(viewPagerGarageCars.currentItem - 1)
            }
        }
        // Below size, moves to the next page. At size, the page past the last car, it opens car
        // creation in new mode instead.
        textViewHomeNextCar.setOnClickListener {
            if (viewPagerGarageCars.currentItem < arrayListGarage.size) {
                viewPagerGarageCars.setCurrentItem(viewPagerGarageCars.currentItem + 1)
            } else if (viewPagerGarageCars.currentItem == arrayListGarage.size) {
                val intent = Intent(baseActivity, SNCreateCarActivity::class.java)
                intent.putExtra("type", "new")
                startActivity(intent)
            }
        }


    }

    /**
     * Checks connectivity through Config, stores the result in hasInternet, tells the garage
     * adapter when it exists, and switches between the garage views and the offline panel. Returns
     * the new hasInternet.
     */
    private fun checkInternet(): Boolean {
        if (!Config.newInstance(baseActivity).isNetworkAvailable(baseActivity)) {
            if (this::carAdapterGarageList.isInitialized)
                carAdapterGarageList.setHasNoInterner(true)
            hasInternet = false
            noInternetConnection()
        } else {
            if (this::carAdapterGarageList.isInitialized)
                carAdapterGarageList.setHasNoInterner(false)
            hasInternet = true
            swipeRefreshLayout?.isRefreshing = false
            linearLayoutAllGarage?.visibility = View.VISIBLE
            recyclerViewGarageList?.visibility = View.VISIBLE
            linearLayoutNoInternetConnection?.visibility = View.GONE
        }
        return hasInternet
    }

    /**
     * Hides the garage views, shows the offline panel and gives its retry button a handler that
     * reloads everything once the network is back. The null checks skip any of these views that
     * resolve to null.
     */
    private fun noInternetConnection() {
        swipeRefreshLayout?.isRefreshing = false
        linearLayoutAllGarage?.visibility = View.GONE
        recyclerViewGarageList?.visibility = View.GONE
        linearLayoutNoInternetConnection?.visibility = View.VISIBLE
        if (refreshInternet != null)
            refreshInternet.setOnClickListener {
                val internetTemp = checkInternet()
                if (internetTemp) {
                    refreshAll()
                }
            }
    }

    /**
     * Loads the first garage page of up to 10 cars. Offline, it clears the garage and pushes the
     * empty list to the pager. Online, it shows the refresh spinner, fetches the cars, refills
     * arrayListGarage, picks selectedCar and rebuilds the notifications.
     */
    @SuppressLint("SetTextI18n")
    private fun getGarageList(update: Boolean) {

        val internetTemp = checkInternet()
        if (!internetTemp) {
            BaseActivity.showToast(baseActivity, getString(R.string.no_internet))
            swipeRefreshLayoutHome?.isRefreshing = false
            // Clearing the list and reloading the adapter makes the pager show an empty garage
            // instead of stale cars while offline.
            arrayListGarage.clear()
            carAdapterGarageList.onLoadGarageCarData(arrayListGarage)
        } else {
            swipeRefreshLayoutHome?.isRefreshing = true
            val jsonCommand: JSONObject = JSONObject()
            val jsonParams: JSONObject = JSONObject()

            try {
                jsonCommand.put("command", "myGarage")
                jsonCommand.put("params", jsonParams)
                jsonParams.put("page", 1)
                jsonParams.put("perPage", 10)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val dataRequestGetLenta = jsonCommand.toString()

            // Stored in disposable so that onDestroy can dispose it.
            disposable = AvtoVseApplication.getApi().getGarageList(dataRequestGetLenta)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { result: GarageModel ->
                        swipeRefreshLayoutHome?.isRefreshing = false
                        showLog("----GarageResult----", result.toString())
                        showLog("----GarageTotalCount----", result.cars.size.toString())
                        if(result.status==200){
                            // Server flag that opens the host's update prompt.
                            if (result.needUpdate) {
                                (baseActivity as BaseActivity).showUpdateNewVersion()
                            }
                            arrayListGarage.clear()
                            if (!result.cars.isEmpty()) {
                                triggerTopNav(false)
                                arrayListGarage.addAll(result.cars)
                                showLog("----Garage----", arrayListGarage.size.toString() + "")
                                // Keeps the car at the current pager position. If the pager is on
                                // the page past the last car, or the list got shorter, it falls
                                // back to the last car; e.g. with 3 cars and currentItem 3 it
                                // selects arrayListGarage[2].
                                if (viewPagerGarageCars.currentItem < arrayListGarage.size) {
                                    selectedCar = arrayListGarage[viewPagerGarageCars.currentItem]
                                } else {
                                    selectedCar = arrayListGarage[arrayListGarage.size - 1]
                                }
                                if (selectedCar == null && !arrayListGarage.isEmpty()) {
                                    selectedCar = arrayListGarage[0]
                                }

                                textViewHomeNextCar.text = AvtoVseApplication.cx.resources.getString(R.string.a_sleduyuschee_avto)
                            } else {
                                // No cars: show the circle buttons, blank the next label and clear
                                // selectedCar, so the sections that need a car hide themselves.
                                triggerTopNav(true)
                                textViewHomeNextCar.text = ""
                                selectedCar = null
                            }
                            showLog("----Garage----", "pager.visibility: " + viewPagerGarageCars.visibility)
                            showLog("----Garage----", "pager.height: " + viewPagerGarageCars.height)

                            carAdapterGarageList.onLoadGarageCarData(arrayListGarage)
                            // One indicator dot per car, capped at 6; e.g. 9 cars show 6 dots.
                            if (arrayListGarage.size <= 6) {
                                pageIndicatorView.count = arrayListGarage.size
                            } else {
                                pageIndicatorView.count = 6
                            }


                            // Rebuilds the notifications for the new selectedCar, which also
                            // reloads exchange posts from page 1.
                            initNotifications()
                        }else if(result.status==401){
                            // Status 401 sends the user to SessionEndActivity.
                            startActivity(Intent(baseActivity, SessionEndActivity::class.java))
                        }
                    }
                ) { error: Throwable? ->
                    swipeRefreshLayoutHome?.isRefreshing = false
                    // Rechecks the network so that a failure caused by lost connectivity shows the
                    // offline panel.
                    val status = checkInternet()

                }
        }
    }

    /**
     * Sends removeCar for the given car code. On status 200 it reloads the garage and asks the
     * application's garageDataRepository to reload its cars; otherwise it toasts the status and
     * message.
     */
    private fun deleteCar(code: String) {
        val jsonCommand: JSONObject = JSONObject()
        val jsonParams: JSONObject = JSONObject()

        try {
            jsonCommand.put("command", "removeCar")
            jsonCommand.put("params", jsonParams)
            jsonParams.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataRequestGetLenta = jsonCommand.toString()
        AvtoVseApplication.getApi().getServerResult(dataRequestGetLenta)
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { response: ServerResponse ->
                    if (response.status == 200) {
                        showToast(baseActivity, getString(R.string.success_deleted))
                        getGarageList(true)
                        (baseActivity.application as AvtoVseApplication).garageDataRepository.loadCars()
                    } else {
                        showToast(baseActivity, response.status.toString() + " " + response.message)
                    }
                }
            ) { error: Throwable? ->
                try {
                    // getString throws when the fragment is detached, so the try keeps the error
                    // handler itself from crashing.
                    showToast(baseActivity, getString(R.string.try_again))
                } catch (e: NullPointerException) {
                    Log.e("ErrorNull", e.toString())
                } catch (e: Exception) {
                    Log.e("Error", e.toString())
                }
            }
    }

    /**
     * Requests the feed banners. On success it builds a new Handler and slider adapter, attaches
     * viewListener and starts rotation by calling onPageSelected(0), which posts runnable.
     * Failures at any step are swallowed.
     */
    private fun getBanners() {
        val jsonCommand: JSONObject = JSONObject()
        val jsonParams: JSONObject = JSONObject()

        try {
            jsonCommand.put("command", "banner_list")
            jsonCommand.put("params", jsonParams)
            jsonParams.put("type", "feed")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataRequestGetLenta = jsonCommand.toString()
        showLog("DataRequestLenta", dataRequestGetLenta)
        val disposable =
            AvtoVseApplication.getApi().getNotificationItem(dataRequestGetLenta)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { result: NotificationItemModel ->
                        Log.i("*******BannerFeed", result.toString())
                        Log.i("++++++++BANNER_Size", result.banners.size.toString())

                        try {
                            // Created here on the main thread, where observeOn delivers results.
                            // From this point on, onResume and onPause start and stop the slider.
                            handler = Handler()
                            sliderBannerAdapter = SliderBannerAdapter(baseActivity, result.banners as ArrayList<Notification>)
                            viewPagerHomeBanner.adapter = sliderBannerAdapter
                            viewPagerHomeBanner.addOnPageChangeListener(viewListener)

                            pageIndicatorViewHome.viewPager = viewPagerHomeBanner
                            // The dot indicator is bound to the banner pager but kept hidden.
                            pageIndicatorViewHome.visibility = View.GONE
                            // This direct call resets page to 0 and posts the first rotation.
                            viewListener.onPageSelected(0)



                            if (!result.banners.isEmpty()) {
                                val listCount = result.banners.size
                            }
                        } catch (e: Exception) {
                        }

                    }
                ) { error: Throwable? ->
                }
        compositeDisposable.add(disposable)
    }

    /**
     * Requests one page of coupon tags and shows them after a local "new" entry. removeStocks
     * empties the adapter before the request, so a refresh does not append to the old tags.
     * couponAdapter must already exist, so initCouponRecyclerView must have run.
     */
    private fun getTags(page: Int) {
        val jsonCommand: JSONObject = JSONObject()
        val jsonParams: JSONObject = JSONObject()
        try {
            jsonCommand.put("params", jsonParams)
            jsonParams.put("page", page)
            jsonCommand.put("command", "club_list_tags")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        couponAdapter.removeStocks()
        val dataRequestGetLenta = jsonCommand.toString()
        compositeDisposable.add(AvtoVseApplication.getApi().getTags(dataRequestGetLenta)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { result: TagsModel ->
                    if(result.status==200){
                        // The local tag with code new and count 3 always comes first, followed by
                        // the server tags in response order.
                        var list: ArrayList<ClubSaleTag> = ArrayList()
                        var tag = ClubSaleTag()
                        tag.title = AvtoVseApplication.cx.resources.getString(R.string.a_novye)

                        tag.code = "new"
                        tag.count = 3
                        list.add(tag)
                        list.addAll(result.clubSaleTags)
                        couponAdapter.addStocks(list)
                    }
                }
            ) { error: Throwable ->
                showToast(baseActivity, error.message ?: getString(R.string.try_again))
            })
    }

    /**
     * Creates couponAdapter, which getTags needs, so this must run before any tag request.
     */
    private fun initCouponRecyclerView() {
        val firstLayoutManager = LinearLayoutManager(
            baseActivity, LinearLayoutManager.HORIZONTAL,
            false
        )
        recyclerViewStocksHomeFragment.layoutManager = firstLayoutManager
        recyclerViewStocksHomeFragment.isNestedScrollingEnabled = false
        couponAdapter = CouponCategoryLentaAdapter(baseActivity)

        recyclerViewStocksHomeFragment.adapter = couponAdapter
    }


    /**
     * Creates the two date-set listeners. Each writes the picked year, the month as
     * DatePickerDialog reports it (0-based) and the day into calendar, then saves the matching
     * expiry date for selectedCar.
     */
    private fun initDataPickers() {
        dateSetTechListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = monthOfYear
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            updateTehnicalDateInView()
        }

        dateSetInsuranceListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = monthOfYear
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            updateInsuranceDateInView()
        }


    }

    /**
     * Parses a dd.MM.yyyy date and computes the whole days from now until that date, truncated
     * toward zero: a date 10 days and 5 hours ahead gives 10. If parsing fails, d1 stays at the
     * current time, so the difference comes out near zero.
     */
    private fun getDiffInsuranceDate(insuranceDate: String, isInsurance: Boolean) {
        val format = SimpleDateFormat("dd.MM.yyyy")
        var d1: Date = Date()
        try {
            d1 = format.parse(insuranceDate)!!
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val d2 = Calendar.getInstance().time
        println(d1)
        println(d2)

        // difference in seconds, then in whole days
        val diff = (d1.time - d2.time) / 1000
        val result = diff / 60 / 60 / 24
    }

    /**
     * Formats calendar as dd.MM.yyyy with Locale.US, so the digits do not depend on the device
     * locale. Sends the result as insuranceExpireDate for selectedCar's code through
     * BaseActivity.addCarGarage and toasts on status 200. With no selected car the code value is
     * null, and JSONObject.put with null removes the key.
     */
    private fun updateInsuranceDateInView() {
        val myFormat = "dd.MM.yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        val dateBirth = sdf.format(calendar.time)
        getDiffInsuranceDate(dateBirth, true)

        val params = JSONObject()
        params.put("insuranceExpireDate", dateBirth)
        params.put("code", selectedCar?.code)

        BaseActivity.addCarGarage(
            baseActivity, params
        ) { result ->
            if (result is ServerResponse) {

                if (result.status == 200) {

                    // Exceptions from the adapter update are swallowed, so the success toast still
                    // shows.
                    try {
                        adapterGarageList.techDateChanged(dateBirth, currentPos)
                    } catch (e: Exception) {
                    }
                    Toast.makeText(
                        baseActivity,
                        getString(R.string.success_edited),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }


    }


    /**
     * Same flow as updateInsuranceDateInView, but sends technicalReviewExpireDate.
     */
    private fun updateTehnicalDateInView() {
        val myFormat = "dd.MM.yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        val dateBirth = sdf.format(calendar.time)
        getDiffInsuranceDate(dateBirth, false)

        val params = JSONObject()
        params.put("technicalReviewExpireDate", dateBirth)
        params.put("code", selectedCar?.code)

        BaseActivity.addCarGarage(
            baseActivity, params
        ) { result ->
            if (result is ServerResponse) {

                if (result.status == 200) {

                    try {
                        adapterGarageList.techDateChanged(dateBirth, currentPos)
                    } catch (e: Exception) {
                    }
                    Toast.makeText(
                        baseActivity,
                        getString(R.string.success_edited),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }


    }

    /**
     * Dispatches clicks by view id. Branches that read selectedCar without a check pass null
     * extras when no car is selected.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            // СОЗДАТЬ ЗАКАЗ ЗАПЧАСТИ

            //            CREATE A REQUEST FOR PARTS
            R.id.relativeLayoutHomeFragmentZakazatZapchast -> {
                val intent = Intent(baseActivity, CreatePerformActivity::class.java)
                intent.putExtra("title", getString(R.string.iwant_find_part))
                intent.putExtra("type", "parts")
                intent.putExtra("action", "create")

                // The car and city extras are added only when a car is selected.
                if (selectedCar != null) {
                    intent.putExtra("car", selectedCar)
                    intent.putExtra("city", selectedCar?.city)
                }
                startActivity(intent)
            }

            //            RELATIVE LAYOUT SERVICES
            R.id.relativeLayoutHomeFragmentNaitiUslugi -> {
                val intent = Intent(baseActivity, CreatePerformActivity::class.java)
                intent.putExtra("title", getString(R.string.iwant_find_service))
                intent.putExtra("type", "services")
                intent.putExtra("serviceType", "services")
                intent.putExtra("action", "create")
                if (selectedCar != null) {
                    intent.putExtra("car", selectedCar)
                }
                startActivity(intent)
            }

            //            GARAGE LAYOUT
            R.id.constraintLayoutFragmentHomeCarServiceBook -> {
                val intent = Intent(baseActivity, ServiceBookActivity::class.java)
                intent.putExtra("code", selectedCar?.code)
                intent.putExtra("car", selectedCar)
                intent.putExtra("serviceBookCode", selectedCar?.serviceBookCode)
                startActivity(intent)
            }

//            CIRCLE TECH OSMOTR
            R.id.linearLayoutTechOsmotr -> {
                // The picker opens at calendar's date, and the chosen date flows through
                // dateSetTechListener.
                if (setDateTechosmotr) {
                    val picker = DatePickerDialog(
                        baseActivity, dateSetTechListener, calendar[Calendar.YEAR],
                        calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
                    )
                    // minDate is the current time, so past dates cannot be picked.
                    picker.datePicker.minDate = Date().time
                    picker.show()
                } else {
                    val intent = Intent(baseActivity, CreatePerformActivity::class.java)
                    intent.putExtra("title", AvtoVseApplication.cx.resources.getString(R.string.a_sozdati_zayavku_tehosmotra))
                    intent.putExtra("type", "services")
                    intent.putExtra("action", "garage")
                    intent.putExtra("typeService", "techosmotr")
                    intent.putExtra("serviceType", "services")
                    intent.putExtra("car", this.selectedCar)
                    startActivity(intent)
                }
            }

//            LINEAR CIRCLE LAYOUT PENALTIES

            R.id.linearLayoutCirclePenalty -> {
                if (checkPenalty) {
                    val intent = Intent(baseActivity, PenaltyActivity::class.java)
                    intent.putExtra("grnz", selectedCar?.govNumber)
                    intent.putExtra("tp", selectedCar?.techPassport)
                    intent.putExtra("iin", selectedCar?.iin)
                    intent.putExtra("carCode", selectedCar?.code)
                    intent.putExtra("mCurrentSelectedCarCode", selectedCar?.code)
                    intent.putExtra("allowPenaltyPush", selectedCar?.notifyNewPenalties)
                    startActivity(intent)
                } else {
                    val intent = Intent(baseActivity, PenaltyActivity::class.java)
                    intent.putExtra("grnz", selectedCar?.govNumber)
                    intent.putExtra("tp", selectedCar?.techPassport)
                    intent.putExtra("iin", selectedCar?.iin)
                    intent.putExtra("carCode", selectedCar?.code)
                    intent.putExtra("mCurrentSelectedCarCode", selectedCar?.code)
                    intent.putExtra("allowPenaltyPush", selectedCar?.notifyNewPenalties)
                    startActivity(intent)
                }
            }

            R.id.linearLayoutCirclePenalty -> {
                startActivity(Intent(baseActivity, SNPenaltyActivity::class.java))
            }

//            LINEAR LAYOUT POSTS
            R.id.linearLayoutPostsCircle -> {
                // Opens post creation for the selected car.
                showPosts()
            }

            2131363076 -> {
                val intent = Intent(baseActivity, SNCreatePostActivity::class.java)
                intent.putExtra("postType", AvtoVseApplication.PRODAM)
                intent.putExtra("carType", "AUTOMOBILE")
                startActivity(intent)
            }

//            LINEAR LAYOUT SOS
            R.id.imageViewSos -> {
                showSosDialog()
            }


            R.id.imageViewAntiRadar -> {
                val intent = Intent(baseActivity, MapboxRadarActivity::class.java)
                baseActivity.startActivity(intent)
            }

//            LINEAR LAYOUT INSURANCE
            R.id.linearLayoutInsurance -> {
                val intent = Intent(baseActivity, MainInsuranceActivity::class.java)
                baseActivity.startActivity(intent)
            }

//            PARTS SHOW DIALOG
            R.id.linearLayoutParts -> {
                showPartsDialog()
            }

//            BTN LAYOUT PARTS
            R.id.llPartsListing -> {
                showPartsDialog()
            }
//            BTN LAYOUT SERVICES
            R.id.llUslugaListing -> {
                showServicesDialog()
            }

//            LINEAR LAYOUT SERVICES
            R.id.linearLayoutServices -> {
                showServicesDialog()
            }


//                CREATE LISTINGS IN FRAGMENT
            R.id.createHomeFragmentListings -> {
                val intent = Intent(baseActivity, CreatePerformActivity::class.java)
                intent.putExtra("type", "parts")
                startActivity(intent)
            }

            // Acts only when widget1 is set. The region name and id come from preferences, falling
            // back to the a_vesi_kazahstan string and 531.
            R.id.lentaShowAllPartsServiceHomeFragment -> {
                if (widget1 != null) {
                    val intent = Intent(context, ListCompanyActivity::class.java)
                    intent.putExtra("dataCollection_code", widget1!!.dataCollection.code)
                    intent.putExtra(
                        "region",
                        PreferenceHelper.defaultPrefs(baseActivity)
                            .getString("city_name", AvtoVseApplication.cx.resources.getString(R.string.a_vesi_kazahstan))
                    )
                    intent.putExtra("regionId", PreferenceHelper.defaultPrefs(baseActivity).getInt("city_id", 531))
                    startActivity(intent)
                }
            }
            R.id.lentaShowAllListingServiceHomeFragment -> {
                if (widget != null) {
                    val intent = Intent(context, ListCompanyActivity::class.java)
                    intent.putExtra("dataCollection_code", widget!!.dataCollection.code)
                    intent.putExtra(
                        "region",
                        PreferenceHelper.defaultPrefs(baseActivity)
                            .getString("city_name", AvtoVseApplication.cx.resources.getString(R.string.a_vesi_kazahstan))
                    )
                    intent.putExtra("regionId", PreferenceHelper.defaultPrefs(baseActivity).getInt("city_id", 531))
                    startActivity(intent)
                }
            }

            //                CREATE SERVICES IN SERVICESFRAGMENT
            R.id.createHomeFragmentListingsService -> {
                val intent = Intent(baseActivity, CreatePerformActivity::class.java)
                intent.putExtra("type", "services")
                startActivity(intent)
            }

//                EDIT SELECT GOV NUMBER
            R.id.linearLayoutHomeFragmentSetGovNumber -> {
                val intent = Intent(baseActivity, AddCarGarageActivity::class.java)
                intent.putExtra("type", "edit")
                intent.putExtra("code", selectedCar?.code)
                startActivity(intent)
            }

            R.id.textViewHomeFragmentAddCarGarage -> {
                val intent = Intent(baseActivity, SNCreateCarActivity::class.java)
                intent.putExtra("type", "new")
                startActivity(intent)
            }
//            EDIT GARAGE
            R.id.textViewHomeFragmentCarEdit -> {
                // Car actions dialog: add a car, edit (only when a car is selected), delete after
                // confirmation, or cancel.
                val dialog =
                    MaterialDialog.Builder(baseActivity).customView(
                        R.layout.dialog_edit_car,
                        false
                    )
                        .show()
                val view = dialog.view
                val tvAddCar = view.findViewById<TextView>(R.id.textViewAddCar)
                val tvEditCar = view.findViewById<TextView>(R.id.textViewEditCar)
                val tvDeleteCar = view.findViewById<TextView>(R.id.textViewCarDelete)
                val tvCancel = view.findViewById<TextView>(R.id.textViewCarEditCancel)
                tvAddCar.setOnClickListener {
                    val intent = Intent(baseActivity, SNCreateCarActivity::class.java)
                    intent.putExtra("type", "new")
                    startActivity(intent)
                    dialog.dismiss()
                }
                tvEditCar.setOnClickListener {
                    if (selectedCar != null) {
                        showEditCar()
                        dialog.dismiss()
                    }
                }
                tvDeleteCar.setOnClickListener {
                    dialog.dismiss()
                    // With no selection but exactly one car in the garage, that car becomes the
                    // delete target.
                    if (selectedCar == null && !arrayListGarage.isEmpty() && arrayListGarage.size == 1) {
                        selectedCar = arrayListGarage[0]
                    }
                    if (selectedCar == null) {
                    } else {
                        MaterialDialog.Builder(baseActivity)
                            .title(R.string.delete)
                            .content(R.string.delete_content)
                            .positiveText(R.string.yes)
                            .onPositive { dialogQuestion: MaterialDialog, which: DialogAction? ->
                                deleteCar(
                                    selectedCar!!.code
                                )
                                // deleteCar reloads the garage again once the server confirms, so
                                // the list is fetched both now and after the deletion.
                                getGarageList(true)
                                dialogQuestion.dismiss()
                            }
                            .negativeText(R.string.no)
                            .onNegative { dialogQuestion: MaterialDialog, which: DialogAction? ->
                                dialogQuestion.dismiss()
                            }
                            .show()
                    }
                }
                tvCancel.setOnClickListener { dialog.dismiss() }
            }
//            BUTTONS COUPONS
            R.id.showAllStocksHomeFragment -> {
                val intent = Intent(baseActivity, StockActivity::class.java)
                startActivity(intent)
            }


            R.id.imageViewAddMyCar -> {
                val intent = Intent(baseActivity, SNCreateCarActivity::class.java)
                intent.putExtra("type", "new")
                startActivity(intent)
            }

            2131363025 -> {
                val intent = Intent(baseActivity, SNCreateCarActivity::class.java)
                intent.putExtra("type", "new")
                startActivity(intent)
            }

            // Shows the QR only when selectedCarQr holds a value.
            R.id.constraintLayoutFragmentHomeCarQR -> {
                if (selectedCarQr != null) {
                    showCarQr(baseActivity, selectedCarQr!!)
                }
            }
        }

    }

    /**
     * Services chooser. The create-request row and its label both open CreateRequestActivity with
     * the same extras, and the companies row opens CreatePerformActivity in garage mode. Each one
     * dismisses the dialog first and passes selectedCar when there is one.
     */
    fun showServicesDialog() {
        val dialog =
            MaterialDialog.Builder(baseActivity).customView(
                R.layout.dialog_services_types,
                false
            )
                .show()
        val view = dialog.view
        val linearLayoutCreateRequest =
            view.findViewById<LinearLayout>(R.id.linearLayoutServicesTypesCreateRequest)
        val textViewCreateRequest = view.findViewById<TextView>(R.id.textViewServicesTypesCreateRequest)
        val linearLayoutViewCompanies =
            view.findViewById<LinearLayout>(R.id.linearLayoutServicesTypesViewCompanies)
        val textViewCancel = view.findViewById<TextView>(R.id.textViewPostTypesCancel)
        linearLayoutCreateRequest.setOnClickListener { v: View? ->
            dialog.dismiss()
            val intent = Intent(view.context, CreateRequestActivity::class.java)
            intent.putExtra("title", AvtoVseApplication.cx.resources.getString(R.string.iwant_find_service))
            intent.putExtra("type", "services")
            intent.putExtra("action", "create")
            if (selectedCar != null) {
                intent.putExtra("car", this.selectedCar)
            }
            view.context.startActivity(intent)
        }
        textViewCreateRequest.setOnClickListener { v: View? ->
            dialog.dismiss()
            val intent = Intent(view.context, CreateRequestActivity::class.java)
            intent.putExtra("title", AvtoVseApplication.cx.resources.getString(R.string.iwant_find_service))
            intent.putExtra("type", "services")
            intent.putExtra("action", "create")
            if (selectedCar != null) {
                intent.putExtra("car", this.selectedCar)
            }
            view.context.startActivity(intent)
        }
        linearLayoutViewCompanies.setOnClickListener { v: View? ->
            dialog.dismiss()
            val intent = Intent(view.context, CreatePerformActivity::class.java)
            intent.putExtra("type", "services")
            intent.putExtra("action", "garage")
            if (selectedCar != null) {
                intent.putExtra("car", this.selectedCar)
            }
            view.context.startActivity(intent)
        }
        textViewCancel.setOnClickListener { v: View? -> dialog.dismiss() }
    }

    /**
     * Opens a garage-mode service request with typeService strahovka for selectedCar.
     */
    fun showInsurance() {
        val intent = Intent(baseActivity, CreatePerformActivity::class.java)
        intent.putExtra("title", getString(R.string.iwant_find_service))
        intent.putExtra("type", "services")
        intent.putExtra("action", "garage")
        intent.putExtra("typeService", "strahovka")
        intent.putExtra("serviceType", "services")
        intent.putExtra("car", selectedCar)
        startActivity(intent)
    }

    /**
     * Parts chooser. Unlike the services dialog, these rows leave the dialog open when they start
     * the next screen. requireContext throws if the fragment is detached.
     */
    fun showPartsDialog() {
        val dialog =
            MaterialDialog.Builder(requireContext()).customView(
                R.layout.dialog_parts_types,
                false
            )
                .show()
        val view = dialog.view
        val linearLayoutCreateRequest =
            view.findViewById<LinearLayout>(R.id.linearLayoutPartsTypesCreateRequest)
        val linearLayoutViewCompanies =
            view.findViewById<LinearLayout>(R.id.linearLayoutPartsTypesViewCompanies)
        val linearLayoutViewParts = view.findViewById<LinearLayout>(R.id.linearLayoutPartsTypesViewParts)
        val textViewCancel = view.findViewById<TextView>(R.id.textViewPostTypesCancel)
        linearLayoutCreateRequest.setOnClickListener { v: View ->
            val intent = Intent(context, CreateRequestActivity::class.java)
            intent.putExtra("title",
                AvtoVseApplication.cx.resources.getString(R.string.iwant_find_part)
            )
            intent.putExtra("type", "parts")
            intent.putExtra("action", "create")
            requireContext().startActivity(intent)
        }
        linearLayoutViewCompanies.setOnClickListener { v: View? ->
            val intent = Intent(baseActivity, CreatePerformActivity::class.java)
            intent.putExtra("title", getString(R.string.iwant_find_part))
            intent.putExtra("type", "parts")
            intent.putExtra("action", "create")
            startActivity(intent)
        }
        linearLayoutViewParts.setOnClickListener { v: View? ->
            val intent = Intent(context, PartsListActivity::class.java)
            requireContext().startActivity(intent)
        }
        textViewCancel.setOnClickListener { v: View? -> dialog.dismiss() }
    }

    /**
     * Opens the SOS dialog right away with an empty grid and fills it when crudListSosCategory
     * returns. The adapter shares crudListSosArray, so addAll plus notifyDataSetChanged updates
     * the dialog while it is open. A failed request leaves the grid empty.
     */
    private fun showSosDialog() {
        val jsonCommand: JSONObject = JSONObject()
        val jsonParams: JSONObject = JSONObject()

        try {
            jsonCommand.put("command", "crudListSosCategory")
            jsonCommand.put("params", jsonParams)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataRequestGetLenta = jsonCommand.toString()
        showLog("crudListSosDataStr", dataRequestGetLenta)
        // Cleared before the adapter is built, so reopening the dialog does not repeat the old
        // categories.
        crudListSosArray.clear()

        val adapter = DialogSosAdapter(baseActivity, crudListSosArray)
        compositeDisposable.add(
            AvtoVseApplication.getApi().getCrudListData(dataRequestGetLenta)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { result: CrudListModel ->
                        if (result != null && result.status == 200) {
                            crudListSosArray.addAll(result.list)
                            adapter.notifyDataSetChanged()
                        }
                    }
                ) { error: Throwable? -> })

        val dialog =
            MaterialDialog.Builder(baseActivity).customView(R.layout.sos_list_dialog, false)
                .negativeText(getString(R.string.cancel2))
                .onNegative { dialog1: MaterialDialog, which: DialogAction? -> dialog1.dismiss() }
                .build()
        val view = dialog.customView
        val btnCall = view?.findViewById<ImageView>(R.id.imageViewSos)
        btnCall?.setOnClickListener {
            // ACTION_DIAL opens the dialer with 112 filled in; the user still places the call, so
            // no call permission is needed.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:112")))
        }
        val recyclerview = view?.findViewById<RecyclerView>(R.id.recyclerViewSosList)
        val imageViewSosBanner = view?.findViewById<ImageView>(R.id.imageViewSosBanner)
        val layoutSosBanner = view?.findViewById<RelativeLayout>(R.id.layoutSosBanner)
        // Two-column grid of categories.
        recyclerview?.layoutManager = GridLayoutManager(baseActivity, 2)
        recyclerview?.adapter = adapter
        // Position i indexes crudListSosArray. supportMap translates the category's identifier
        // into the services category id for the company list, and the category title becomes both
        // the search text and the filter title.
        adapter.setOnClickListener { i: Int, o: Any? ->
            // SOS category identifier -> companies services category id
            val supportMap = HashMap<Int, Int>()
            supportMap[1] = 54
            supportMap[7] = 53
            supportMap[8] = 52
            supportMap[3] = 41
            supportMap[5] = 39
            supportMap[6] = 38
            supportMap[12] = 62
            supportMap[9] = 55

            val dto = CompanyFilterDto()

            dto.services_category_id = supportMap[crudListSosArray[i].identifier]!!
            dto.searchText = crudListSosArray[i].title
            dto.services_categoryTitle = crudListSosArray[i].title


            val intent = Intent(baseActivity, CompaniesListActivity::class.java)
            intent.putExtra("companyListFilter", dto)
            startActivity(intent)
        }
        dialog.show()
    }

    /**
     * Started for a result with request code 100, carrying the selected car and the PRODAM post
     * type.
     */
    fun showPosts() {
        val intent = Intent(baseActivity, SNCreatePostActivity::class.java)
        intent.putExtra("car", selectedCar)
        intent.putExtra("postType", AvtoVseApplication.PRODAM)

        startActivityForResult(intent, 100)
    }

    /**
     * Requires selectedCar to be non-null, and its callers check this first. The carType extra is
     * added only when the car has a subCarType.
     */
    fun showEditCar() {
        val intent = Intent(baseActivity, SNCreateCarActivity::class.java)
        intent.putExtra("type", "edit")
        if (selectedCar!!.subCarType != null)
            intent.putExtra("carType", selectedCar!!.subCarType!!.type)
        intent.putExtra("code", selectedCar!!.code)
        intent.putExtra("car", selectedCar!!)
        startActivity(intent)
    }


    /**
     * isFavorite true sends addToFavorite and false sends removeFromFavorite. Callers pass
     * post.canLike, so a post that can still be liked gets added. The success toast appears only
     * while the fragment has a context, and errors are ignored.
     */
    private fun addToFavourite(isFavorite: Boolean, code: String) {

        val jsonCommand: JSONObject = JSONObject()
        val jsonParams: JSONObject = JSONObject()

        try {
            if (isFavorite) {
                jsonCommand.put("command", "addToFavorite")
            } else {
                jsonCommand.put("command", "removeFromFavorite")
            }
            jsonCommand.put("params", jsonParams)
            jsonParams.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val dataRequest = jsonCommand.toString()

        AvtoVseApplication.getApi().getServerResult(dataRequest)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { result: ServerResponse? ->
                    if (result?.status == 200) {
                        BaseActivity.showLog("-------Success", result.toString())
                        context?.let {
                            Toast.makeText(
                                it,
                                AvtoVseApplication.cx.resources.getString(R.string.a_uspeshno),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            ) { throwable: Throwable? -> }

    }


    /**
     * Decides whether a type may be added. When dismissals are stored for the car, that list alone
     * decides; otherwise the check prevents duplicates in garage_notifications. E.g. with nothing
     * dismissed, once the IIN check has added SMS_NOTIFICATION_NOT_SET, the later SMS check finds
     * it present and skips it.
     */
    fun shouldCheckNotification(garageNotificationType: GarageNotificationType): Boolean {
        if (dismissed_garage_notifications.isNotEmpty()) {
            return !dismissed_garage_notifications.contains(garageNotificationType)
        }

        return !garage_notifications.contains(garageNotificationType)
    }

    /**
     * Rebuilds garage_notifications for selectedCar: loads the dismissals, clears the list, runs
     * the four checks in order, refreshes the adapter and sets the card's visibility from whether
     * anything was added. Ends by reloading exchange posts from page 1, so every car switch also
     * refreshes the offers.
     */
    fun initNotifications() {
        loadDismissedNotifications()

        if (selectedCar != null) {
            cardViewHomeFragmentGarageNotifications.visibility = View.VISIBLE
            garage_notifications.clear()


            var checkIIN = GarageNotificationType.IIN_OR_BIN_NOT_SET
            if (shouldCheckNotification(checkIIN)) {
                // Both flags are true when their field has text. The reminder is added only when
                // iin and bin are both missing or empty, and in that case the SMS reminder is
                // queued too.
                var isPersonEmpty: Boolean = selectedCar!!.iin != null && selectedCar!!.iin!!.isNotEmpty()
                var isCompanyEmpty = selectedCar!!.bin != null && selectedCar!!.bin!!.isNotEmpty()
                if (!isPersonEmpty && !isCompanyEmpty) {
                    garage_notifications.add(checkIIN)
                    garage_notifications.add(GarageNotificationType.SMS_NOTIFICATION_NOT_SET)
                }
            }


            var checkInsuranceDate = GarageNotificationType.INSURANCE_NOT_SET
            if (shouldCheckNotification(checkInsuranceDate)) {
                // An insurance date of two or more characters counts as set; a null or shorter
                // value adds the reminder.
                if (selectedCar?.insuranceDate != null && selectedCar!!.insuranceDate!!.length >= 2) {
                } else {
                    garage_notifications.add(checkInsuranceDate)
                }
            }

            var checkSmsNotificationEnabled = GarageNotificationType.SMS_NOTIFICATION_NOT_SET
            if (shouldCheckNotification(checkSmsNotificationEnabled)) {
                if (selectedCar!!.smsPenaltyNotificationsEnabled) {
                } else {
                    garage_notifications.add(checkSmsNotificationEnabled)
                }
            }

            var checkTechreviewNotSet = GarageNotificationType.TECHREVIEW_NOT_SET
            if (shouldCheckNotification(checkTechreviewNotSet)) {
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                // Only cars at least 7 model years old get the tech review reminder: a car of year
                // Y qualifies in year Y+7 but not in year Y+6.
                if ((currentYear - selectedCar!!.year) >= 7) {
                    if (selectedCar!!.techServiceDate != null && selectedCar!!.techServiceDate!!.length >= 2) {
                    } else {
                        garage_notifications.add(checkTechreviewNotSet)
                    }
                }
            }

            notificationsAdapter.notifyDataSetChanged()
        } else {
            cardViewHomeFragmentGarageNotifications.visibility = View.GONE
        }
        // Final visibility follows the list, which overrides the VISIBLE set above when every
        // check passed or was dismissed.
        if (garage_notifications.isEmpty()) {
            cardViewHomeFragmentGarageNotifications.visibility = View.GONE
        } else {
            cardViewHomeFragmentGarageNotifications.visibility = View.VISIBLE
        }

        loadExchangePosts(1)

    }

    /**
     * Saves the types now shown as the car's dismissed list, together with the current time, then
     * rebuilds, so those types disappear until the dismissal expires. Preference errors are
     * swallowed and the rebuild still runs.
     */
    fun dismissNotifications() {
        try {
            if (selectedCar != null) {
                // Per-car key, GARAGE_NOTIFICATIONS_ followed by the car code, so each car keeps
                // its own dismissals.
                val key = notifications_key + "_" + selectedCar!!.code

                val cleared_key = notifications_cleared_key + "_" + selectedCar!!.code

                val gson = Gson()
                val json = gson.toJson(garage_notifications)
                PreferenceHelper.defaultPrefs(requireContext()).edit().putString(key, json).apply()
                // Timestamp that loadDismissedNotifications compares against its 14-day window.
                PreferenceHelper.defaultPrefs(requireContext()).edit().putLong(cleared_key, System.currentTimeMillis()).apply()

            }
        } catch (e: Exception) {
        }
        initNotifications()
    }


    /**
     * Sets up the notification list on garage_notifications and routes taps: insurance and tech
     * review call actions on the pager's current car fragment when it is a GarageCarFragment, a
     * missing IIN/BIN opens car editing, and SMS opens the penalty subscription screen. Requires
     * initGaragePager to have run.
     */
    fun initNotificationsView() {
        val layoutManager = LinearLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false)

        recyclerViewGarageNotifications.layoutManager = layoutManager
        recyclerViewGarageNotifications.isNestedScrollingEnabled = false
        notificationsAdapter = GarageNotificationsAdapter(baseActivity, garage_notifications)
        recyclerViewGarageNotifications.adapter = notificationsAdapter
        notificationsAdapter.setOnClickListener { i: Int, o: Any? ->
            if (o == GarageNotificationType.INSURANCE_NOT_SET) {
                // currentFragment comes from the pager adapter; the type check below makes sure
                // insuranceAction and techOsmotrAction exist on it.
                val fragment = carAdapterGarageList.currentFragment

                if (fragment != null) {
                    if (fragment is GarageCarsPagerAdapter.GarageCarFragment) {
                        fragment.insuranceAction()
                    }
                }

            } else if (o == GarageNotificationType.TECHREVIEW_NOT_SET) {
                val fragment = carAdapterGarageList.currentFragment

                if (fragment != null) {
                    if (fragment is GarageCarsPagerAdapter.GarageCarFragment) {
                        fragment.techOsmotrAction()
                    }
                }
            } else if (o == GarageNotificationType.IIN_OR_BIN_NOT_SET) {
                if (selectedCar != null) {
                    showEditCar()
                }
            } else if (o == GarageNotificationType.SMS_NOTIFICATION_NOT_SET) {
                startActivity(Intent(context, SubscribePenaltyActivity::class.java))
            }
        }


        // When the car page reports a changed insurance or tech review date, the matching reminder
        // is dropped from the list without a full rebuild. Other types are ignored.
        carAdapterGarageList.setOnNotificationDataChangedListener { i: Int, o: Any? ->
            if (o is GarageNotificationType) {
                when (o) {
                    GarageNotificationType.INSURANCE_NOT_SET, GarageNotificationType.TECHREVIEW_NOT_SET -> {
                        if (garage_notifications.contains(o)) {
                            garage_notifications.remove(o)
                            notificationsAdapter.notifyDataSetChanged()
                        }
                    }
                    else -> {}
                }
            }
        }



        // This button dismisses every notification currently shown.
        showAllGarageNotifications.setOnClickListener {
            dismissNotifications()
        }
    }


    /**
     * Reads the car's dismissed types into dismissed_garage_notifications. If the stored dismissal
     * time is too old, it returns early and leaves the field as it was. A missing or zero time
     * skips the age check. Parsing and preference errors are swallowed.
     */
    fun loadDismissedNotifications() {
        try {
            if (selectedCar != null) {
                val key = notifications_key + "_" + selectedCar!!.code

                val pref = PreferenceHelper.defaultPrefs(requireContext())

                val hasDismissed = pref.contains(key)
                if (hasDismissed) {
                    val prevTime = pref.getLong(notifications_cleared_key + "_" + selectedCar!!.code, 0)
                    // Age check: if the list was cleared 20 days ago, now minus 14 days is after
                    // the clear time, so the stored list is ignored; if it was cleared 10 days
                    // ago, the list is loaded.
                    if (prevTime > 0) {
                        val time_sub_30 = Calendar.getInstance()
                        time_sub_30.add(Calendar.DAY_OF_MONTH, -14)

                        val time_clear = Calendar.getInstance()
                        time_clear.timeInMillis = prevTime

                        // dismissed notifications expire after 14 days
                        if (time_sub_30.after(time_clear)) {
                            return
                        }
                    }

                    val json = pref.getString(key, "")
                    // The TypeToken keeps the element type for Gson, so the JSON array decodes
                    // into enum values.
                    val type = object : TypeToken<ArrayList<GarageNotificationType?>?>() {}.type

                    val arrayList: ArrayList<GarageNotificationType> = Gson().fromJson<ArrayList<GarageNotificationType>>(json, type)

                    dismissed_garage_notifications = arrayList
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Builds the exchange list on exchange_cars, with a load-more button and handlers for opening,
     * sharing, adding and liking posts.
     */
    fun initExchangePostsView() {
        val layoutManager = LinearLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false)

        recyclerViewGarageExchangePosts.layoutManager = layoutManager
        recyclerViewGarageExchangePosts.isNestedScrollingEnabled = false


        val tenge = AvtoVseApplication.cx.resources.getString(R.string.a_tenge)

        // The adapter keeps exchange_cars and listBanner as its data, so loadExchangePosts changes
        // those lists and then calls the notify methods.
        postListAdapter = PostListAdapter(
            baseActivity as FragmentActivity, exchange_cars, false,
            listBanner, null, "₸", tenge
        )
        recyclerViewGarageExchangePosts.adapter = postListAdapter

        textViewLoadMoreBtn.setOnClickListener {


            // Loads more only while pages remain. With 25 posts pagesCount is 3, so taps on page 1
            // and page 2 load pages 2 and 3, and further taps do nothing. The HUD stays up until
            // the response arrives.
            val pagesCount: Int = (totalExchangeCount / 10) + 1

            if (exchagePostsPage < pagesCount) {
                exchagePostsPage++
                triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.a_zagruzhaem_podhodyaschie_varianty))
                loadExchangePosts(exchagePostsPage)
            }
        }

        // Opens the tapped post; the size check skips positions no longer in the list.
        postListAdapter.setOnPostClickListener { i, type ->

            if (exchange_cars.size > i) {
                showLog("PostTypeClicked", type.toString())
                val intent = Intent(baseActivity, PostViewActivity::class.java)
                intent.putExtra(BaseActivity.POSITION, i)
                intent.putExtra(BaseActivity.POST_LIST, exchange_cars[i].post)
                intent.putExtra(BaseActivity.POST_TYPE, type)
                startActivity(intent)
            }

        }

        postListAdapter.setOnPostMoreClickListener { i: Int, o: Any? ->
            val post = o as Post

            // Index 1, share, sends post.code as plain text through a chooser.
            val list = arrayListOf(getString(R.string.report), getString(R.string.share))
            baseActivity.selector("", list) { _, index ->
                if (index == 1) {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, post.code)
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
                }
            }
        }
        // Fixed to AUTOMOBILE for the add-post handler below.
        val carType = "AUTOMOBILE"
        postListAdapter.setOnAddPostClickListener { i: Int, o: Any? ->
            if (carType == "AUTOMOBILE") {
                val dialog = MaterialDialog.Builder(baseActivity).customView(
                    R.layout.dialog_post_types,
                    false
                )
                    .show()
                val view = dialog.view
                val linearLayoutProdam =
                    view.findViewById<LinearLayout>(R.id.linearLayoutPostTypesProdam)
                val linearLayoutBuy = view.findViewById<LinearLayout>(R.id.linearLayoutPostTypesBuy)
                val textViewCancel = view.findViewById<TextView>(R.id.textViewPostTypesCancel)
                // Each row starts post creation with its own type value, and the dialog stays
                // open.
                linearLayoutBuy.setOnClickListener { v: View? ->
                    val intent = Intent(baseActivity, SNCreatePostActivity::class.java)
                    intent.putExtra("type", 1)

                    startActivity(intent)
                }
                linearLayoutProdam.setOnClickListener { v: View? ->
                    val intent = Intent(baseActivity, SNCreatePostActivity::class.java)
                    intent.putExtra("type", 3)

                    startActivity(intent)
                }
                textViewCancel.setOnClickListener { v: View? -> dialog.dismiss() }
            } else {
                val intent = Intent(baseActivity, SNCreatePostActivity::class.java)
                intent.putExtra("type", 3)

                intent.putExtra("carType", carType)
                startActivity(intent)

            }
        }
        // Toggles the favourite using the post's canLike flag.
        postListAdapter.setOnAddFavouritePostClickListener { i: Int, o: Any? ->
            val post = o as Post
            addToFavourite(post.canLike, post.code)
        }

    }

    /**
     * Loads one page of exchange offers that match selectedCar's brand and model. Page 1 clears
     * the list and refreshes the average price, and pages past pagesCount are ignored. The
     * response appends the posts, or a single empty-list placeholder when none came back, and
     * shows the load-more button while pages remain. Without a selected car the card is hidden.
     */
    fun loadExchangePosts(page: Int) {
        if (selectedCar != null) {
            cardViewHomeFragmentExchangePosts.visibility = View.VISIBLE
            val pagesCount: Int = (totalExchangeCount / 10) + 1

            // Cleared right away, so the previous car's offers disappear while the new page loads.
            if (page == 1) {

                if (!exchange_cars.isEmpty()) {
                    val size = exchange_cars.size
                    exchange_cars.clear()
                    postListAdapter.notifyItemRangeRemoved(0, size)
                }

                updateAvgPrice()
            } else {
                // E.g. totalExchangeCount 25 gives 3 pages, so page 4 returns without sending a
                // request.
                if (page > pagesCount) {
                    return
                }
            }
            isExchangePostsLoading = true

            // Hidden during the request; the response shows it again when more pages remain.
            textViewLoadMoreBtn.visibility = View.GONE
            exchagePostsPage = page

            val jsonCommand = JSONObject()
            val jsonParams = JSONObject()

            jsonCommand.put("command", "post_list")
            jsonCommand.put("params", jsonParams)

            // filter posts by the selected car's brand and model
            val filterParams = PostFilterParams()
            filterParams.brand.id = selectedCar!!.model.brand.id
            filterParams.model.id = selectedCar!!.model.id

            // Adds only the non-zero filter fields (here brand_id and model_id), plus the types
            // array.
            fillFilterParams(jsonParams, filterParams)

            jsonParams.put("searchInCars", true)

            jsonParams.put("page", page)
            jsonParams.put("perPage", 10)
            jsonParams.put("search", true)

            val dataRequestGetLenta = jsonCommand.toString()
            compositeDisposable.add(AvtoVseApplication.getApi().getLastPostData(dataRequestGetLenta)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { result: PostDataModel ->

                        run {
                            triggerHud(false, null)

                            if (result.status != null && result.status!! == 200) {

                                try {
                                    if (!result.banners.isNullOrEmpty()) {
                                    }
                                } catch (e: Exception) {
                                }

                                this.page = page
                                // Cleared again when the response arrives. initNotifications and
                                // refreshAll can each request page 1, and without this second
                                // clear two page-1 responses would both append.
                                if (page == 1) {
                                    val removed = exchange_cars.size
                                    exchange_cars.clear()
                                    postListAdapter.notifyItemRangeRemoved(0, removed)
                                }
                                if (!result.posts.isNullOrEmpty()) {
                                    val size = exchange_cars.size
                                    run {
                                        // Wraps each post in a Post2 that carries the post's own
                                        // type for the adapter.
                                        result.posts.forEach { post ->
                                            exchange_cars.add(Post2(post?.type!!, post, null, null, 0))
                                        }
                                    }

                                    totalExchangeCount = result.totalCount!!

                                    // Notifies only the appended range, which starts at the old
                                    // size: 10 existing posts plus 10 new ones insert positions 10
                                    // to 19.
                                    postListAdapter.notifyItemRangeInserted(size, result.posts.size)
                                    isExchangePostsLoading = false

                                    // Same page formula as the load-more button: with 25 posts in
                                    // total, page 2 shows the button and page 3 hides it.
                                    if (page < (totalExchangeCount / 10) + 1) {
                                        textViewLoadMoreBtn.visibility = View.VISIBLE
                                    } else {
                                        textViewLoadMoreBtn.visibility = View.GONE
                                    }
                                } else {
                                    val size = exchange_cars.size
                                    // A placeholder row of type EMPTY_POST_LIST tells the adapter
                                    // that nothing matched.
                                    exchange_cars.add(Post2(AvtoVseApplication.EMPTY_POST_LIST, null, null, null, 0))
                                    postListAdapter.notifyItemRangeInserted(size, 1)
                                }
                                Log.i("Result Success", result.toString())
                            } else {
                                // Shows the server message; any failure to format or toast it is
                                // ignored.
                                try {
                                    showToast(
                                        baseActivity,
                                        MessageFormat.format(
                                            AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_resultmessage),
                                            result.message
                                        )
                                    )
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                ) { error: Throwable ->
                    triggerHud(false, null)

                    // Toasts only when the error carries a message.
                    try {
                        if (error.message != null) {
                            showToast(
                                baseActivity,
                                MessageFormat.format(
                                    AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_errormessage),
                                    error.message
                                )
                            )
                        }
                    } catch (e: Exception) {
                    }
                })
        } else {
            cardViewHomeFragmentExchangePosts.visibility = View.GONE
        }
    }

    /**
     * Copies each filter field into the request only when it is non-zero, so unset fields add no
     * key; e.g. brand 5 with model 0 sends only brand_id 5. types is always set to a one-element
     * array.
     */
    private fun fillFilterParams(jsonParams: JSONObject, filterParams: PostFilterParams) {
        if (filterParams.brand.id != 0) {
            jsonParams.put("brand_id", filterParams.brand.id)
        }
        if (filterParams.model.id != 0) {
            jsonParams.put("model_id", filterParams.model.id)
        }
        if (filterParams.year.start != 0) {
            jsonParams.put("year_start", filterParams.year.start)
        }
        if (filterParams.year.end != 0) {
            jsonParams.put("year_end", filterParams.year.end)
        }
        if (filterParams.city.id != 0) {
            jsonParams.put("city_id", filterParams.city.id)
        }
        if (filterParams.price.start != 0) {
            jsonParams.put("price_start", filterParams.price.start)
        }
        if (filterParams.price.end != 0) {
            jsonParams.put("price_end", filterParams.price.end)
        }
        if (filterParams.carState.id != 0) {
            jsonParams.put("carState_id", filterParams.carState.id)
        }
        if (filterParams.gasolineType.id != 0) {
            jsonParams.put("gasolineType_id", filterParams.gasolineType.id)
        }
        if (filterParams.transmissionType.id != 0) {
            jsonParams.put("transmissionType_id", filterParams.transmissionType.id)
        }
        if (filterParams.wheelType.id != 0) {
            jsonParams.put("wheelType_id", filterParams.wheelType.id)
        }
        if (filterParams.carBody.id != 0) {
            jsonParams.put("carBody_id", filterParams.carBody.id)
        }


        val arrayTypes = JSONArray()
        arrayTypes.put(2)
        jsonParams.put("types", arrayTypes)
    }

    /**
     * Asks the penalty API for the average price of selectedCar's model and year. A positive price
     * shows the panel with the price text and a brand, model and year description; zero, a
     * negative value or an error hides and blanks it. The response checks selectedCar again
     * because it can become null while the request runs.
     */
    fun updateAvgPrice() {
        if (selectedCar == null) {
            return
        }
        val jsonCommand = JSONObject()
        val jsonParams = JSONObject()

        try {
            jsonCommand.put("command", "car_averagePrice")
            jsonCommand.put("params", jsonParams)
            jsonParams.put("modelId", selectedCar!!.model.id)
            jsonParams.put("year", selectedCar!!.year)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val dataRequest = jsonCommand.toString()
        showLog("DataRequestLenta", dataRequest)

        AvtoVseApplication.getPenaltyApi().getCarAvgPrice(dataRequest)
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { result: CarAvgPriceModel ->
                    if (result.averagePrice > 0 && selectedCar != null) {
                        linearLayoutExchangeInfo.visibility = View.VISIBLE

                        textViewCarAvgPrice.text = result.averagePriceStr
                        textViewCarAvgPriceDescription.text = selectedCar!!.model.brand.title + " " + selectedCar!!.model.title + " " + selectedCar!!.year + AvtoVseApplication.cx.resources.getString(R.string.a__goda)
                    } else {
                        linearLayoutExchangeInfo.visibility = View.GONE

                        textViewCarAvgPrice.text = ""
                        textViewCarAvgPriceDescription.text = ""
                    }
                },
                { error: Throwable? ->

                    linearLayoutExchangeInfo.visibility = View.GONE

                    textViewCarAvgPrice.text = ""
                    textViewCarAvgPriceDescription.text = ""
                })
    }


    /**
     * Sends both count commands independently. Each callback compares its captured command to
     * choose the label it fills, so the two responses can arrive in any order. The labels are
     * blanked first and stay blank if a request fails. E.g. totalCount 4 shows the active prefix
     * followed by 4, and 0 shows the "none" text.
     */
    fun loadMyPostAndRequestsCount() {
        val yamwScripts = arrayOf("myPostsAndRequestsCount", "myPerformerRequestsCount")

        textViewMyPostsCount.text = ""
        textViewMyRequestsCount.text = ""

        for (command in yamwScripts) {

            val jsonCommand = JSONObject()
            val jsonParams = JSONObject()
            try {
                jsonCommand.put("params", jsonParams)
                jsonCommand.put("command", command)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val request = jsonCommand.toString()

            AvtoVseApplication.getApi().getCount(request).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { result: CounterModel ->
                        if (result.status == 200) {

                            val isForMyPosts = command == "myPostsAndRequestsCount"
                            if (isForMyPosts) {
                                if (result.totalCount > 0) {
                                    textViewMyPostsCount.text =
                                        AvtoVseApplication.cx.resources.getString(R.string.a_aktivnyh_) + result.totalCount
                                } else {
                                    textViewMyPostsCount.text =
                                        AvtoVseApplication.cx.resources.getString(R.string.a_u_vas_net_obiyavleniy)
                                }
                            } else if (command == "myPerformerRequestsCount") {
                                if (result.totalCount > 0) {
                                    textViewMyRequestsCount.text =
                                        AvtoVseApplication.cx.resources.getString(R.string.a_aktivnyh_) + result.totalCount
                                } else {
                                    textViewMyRequestsCount.text =
                                        AvtoVseApplication.cx.resources.getString(R.string.a_u_vas_net_zayavok)
                                }
                            }
                        }
                    }
                ) { throwable: Throwable? -> }
        }
    }

    /**
     * Read by the QR branch in onClick; the QR is shown only while this is non-null.
     */
    private var selectedCarQr: String? = null
    /**
     * show true is the empty-garage layout, with the circle buttons visible and the edit link
     * hidden. false is the layout used when there are cars, which also reveals the SOS and
     * antiradar row.
     */
    fun triggerTopNav(show: Boolean) {
        if (show) {
            constraintLayoutFragmentHomeCircleButtons.visibility = View.VISIBLE
            textViewHomeFragmentCarEdit.visibility = View.GONE
        } else {
            linearLayoutSosAndAntiradar.visibility = View.VISIBLE
            constraintLayoutFragmentHomeCircleButtons.visibility = View.GONE
            textViewHomeFragmentCarEdit.visibility = View.VISIBLE
        }
    }

    /**
     * Shows or hides a single progress HUD that is created on the first show. Its details label is
     * set only at creation, so later calls keep the first text. Exceptions, such as a missing
     * context, are swallowed.
     */
    fun triggerHud(loading: Boolean, text: String?) {
        try {
            if (loading) {
                if (!this::hud.isInitialized) {
                    hud = KProgressHUD.create(context)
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
        } catch (e: Exception) {
        }
    }

    /**
     * Reloads banners, tags, the garage, the counters, the notifications and the exchange posts.
     * The garage reload finishes later, so initNotifications and loadExchangePosts here still use
     * the previous selectedCar; the garage response then rebuilds the notifications again.
     */
    fun refreshAll() {
        getBanners()
        getTags(1)
        getGarageList(true)
        loadMyPostAndRequestsCount()
        initNotifications()
        loadExchangePosts(1)
    }

}

/*
 * Shows a searchable, paginated list of service companies, filtered by category, rubric, tags,
 * city, car and nearness. The search filter lives in `viewModel.companyListFilter`: each picker,
 * callback and back handler changes a field there and then calls `getPostData(1)`. That call asks
 * the view model for a block page or a search page, and results come back through the `companies`
 * LiveData observer, which merges them into the adapter. `onViewCreated` builds the view model
 * before it registers observers, creates the adapter, and last runs whichever preset search
 * (category, rubric or text) a caller set on the fragment beforehand. Company rows call back here
 * through `CompaniesListAdapter.Listener` for dialing, profile and map screens, and for subscribe
 * changes.
 */
package smf.kupiavto.mvp.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.auto_club.AvtoClubMapboxActivity
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.model.Car
import smf.kupiavto.model.City
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.model.Rubric
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.model.ServiceCompanyResponse
import smf.kupiavto.model.ServiceContainer
import smf.kupiavto.modelData.dto.filters.CompanyFilterDto
import smf.kupiavto.mvp.post.list.PostListActivity
import smf.kupiavto.mvp.sn.common.CustomUpdateCallback
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.common.setupAuthGuard
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.common.PickCityFragment
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity
import smf.kupiavto.utils.CommonUtils

class CompaniesBlockFragment : SNBaseFragment(), View.OnClickListener, CompaniesListAdapter.Listener {

    /**
     * Set by the caller before the view is created; when initialized, `onViewCreated` runs a
     * category search and ignores any preset rubric or text.
     */
    lateinit var businessCategory: PartsCategory
    var car: Car? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Both location permissions are requested together, though `setupLocation` checks only the
     * fine one to decide whether to ask.
     */
    private var permissions = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
    private var lastLocation: Location? = null
    /**
     * Each success and failure listener in `getPostData` resets this to false.
     */
    var isLoading = false
    private val lists = ArrayList<ServiceContainer>()
    private lateinit var adapter: CompaniesListAdapter
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Sent by `getCountPost`; `getPostData` takes its page as a parameter instead of reading this
     * field.
     */
    var page = 1
    /**
     * Preset rubric, used only when `businessCategory` was not initialized.
     */
    lateinit var rubric: Rubric
    /**
     * Preset search text, used only when neither `businessCategory` nor `rubric` was initialized.
     */
    lateinit var searchText: String

    /**
     * Read only by `getTitleByCarType`, so it must be set before `onViewCreated` to affect the
     * toolbar title.
     */
    var carType = "AUTOMOBILE"

    lateinit var mActivity: Activity
    private var mFilterData = ArrayList<DataInfoModel>()


    lateinit var viewModel: SearchViewModel

    /**
     * `getCountPost` fills its request from this fragment-level filter, whereas every other search
     * path reads and writes `viewModel.companyListFilter`.
     */
    var companyListFilter = CompanyFilterDto()

    /**
     * Sends a favorite add or remove command for the given code; a toast appears only for a
     * status-200 response while the fragment still has a context, and errors are dropped.
     */
    private fun addToFavourite(isFavorite: Boolean, code: String) {
        val jsonCommand = JSONObject()
        val jsonParams = JSONObject()

        try {
            if (isFavorite) jsonCommand.put("command", "parts_addToFavorite") else jsonCommand.put("command", "parts_removeFromFavorite")
            // `params` is attached before `code` is put into it; `JSONObject` keeps the nested
            // object by reference, so the serialized request still contains `code`.
            jsonCommand.put("params", jsonParams)
            jsonParams.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val requestJson = jsonCommand.toString()
        val call = AvtoVseApplication.api.getServerResult(requestJson)
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (response != null && response.status == 200) {
                        BaseActivity.showLog("-------Success", response.toString())
                        context?.let {
                            Toast.makeText(
                                it,
                                AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_zapchasti_dobavlena_v_vashi_izbrannye_obiyavleniya),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            ) { throwable ->
            }

    }


    @Throws(JSONException::class)
    private fun getCountPost() {
        val jsonCommand = JSONObject()
        val jsonParams = JSONObject()
        jsonCommand.put("command", "searchCompanies")
        jsonCommand.put("params", jsonParams)
        jsonParams.put("page", page)
        companyListFilter.fillParams(jsonParams)
        jsonCommand.put("params", jsonParams)
        Log.i("PAGINATION_PAGE", "" + page.toString())
        jsonParams.put("perPage", 1)
        val requestJson = jsonCommand.toString()
        val call = AvtoVseApplication.api.getLastPostData(requestJson)
        call.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { paginationData ->
                    val countPost = paginationData.totalCount
                    adapter.notifyItemChanged(0)
                }
            ) { throwable ->
            }
    }


    private fun getPostData(page: Int) {
        // With no category chosen (identifier 0 or below) and blank text, the block page is
        // loaded; otherwise a filtered search page is loaded. For example, category 5 with text ""
        // goes to `loadPage`, while category 0 with text "" goes to `loadBlockPage`.
        if (viewModel.companyListFilter.searchBusinessCategory.identifier <= 0 && viewModel.companyListFilter.searchText.isBlank())
            viewModel.loadBlockPage(page).addOnSuccessListener { paginationData: ServiceCompanyResponse? ->
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutServicesList)?.isRefreshing =
                    false
                isLoading = false
            }.addOnFailureListener {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutServicesList)?.isRefreshing =
                    false
                isLoading = false
            }
        else
            viewModel.loadPage(page).addOnSuccessListener { paginationData: ServiceCompanyResponse? ->
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutServicesList)?.isRefreshing =
                    false
                isLoading = false
            }.addOnFailureListener {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutServicesList)?.isRefreshing =
                    false
                isLoading = false
            }
    }

    private fun initDataFilter() {
        mFilterData.addAll(BaseActivity.getDataInfoFilterParts(requireContext()))
    }

    /**
     * Must run before the `companies` observer first delivers data, because that observer uses
     * `adapter`.
     */
    private fun initRVPosts() {
        Log.i("parts_fragment", "starting CreatePartsActivity")
        val layoutManager = LinearLayoutManagerWithSmoothScroller(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewServicesList).layoutManager = layoutManager
        adapter = CompaniesListAdapter(requireActivity(), this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewServicesList).adapter = adapter
        // Paging on scroll is handled by this closure, which receives the layout manager and this
        // fragment.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewServicesList).addOnScrollListener(CompaniesBlockFragmentInitRVPostsClosure(layoutManager, this))
        // Pull-to-refresh always restarts from page 1 with the current filter.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutServicesList).setOnRefreshListener { getPostData(1) }
    }

    /**
     * Reads the last known location only if permission was already granted; otherwise it just
     * requests permission, and no location is read here afterwards.
     */
    private fun setupLocation() {
        if (ContextCompat.checkSelfPermission(requireContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            // Location permission is missing, request it
            ActivityCompat.requestPermissions(requireActivity(), permissions, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            fusedLocationClient.lastLocation.addOnSuccessListener(requireActivity()) { location: Location? ->
                location?.let {
                    lastLocation = it
                    viewModel.companyListFilter.lat = it.latitude
                    viewModel.companyListFilter.lon = it.longitude
                }
            }
        }
    }

    private fun showPostList(typePost: Int) {
        val intent = Intent(activity, PostListActivity::class.java)
        intent.putExtra("postType", typePost)
        intent.putExtra("carCode", "recommended")
        startActivity(intent)
    }

    /**
     * The first back press clears a selected rubric (an id above 0) by replacing it with an empty
     * rubric and reloads; with no rubric selected, the activity finishes.
     */
    override fun backClicked() {
        if (viewModel.companyListFilter.searchRubric.id > 0) {
            viewModel.companyListFilter.searchRubric = Rubric("", "", 0, 0)
            getPostData(1)
        } else {
            activity?.finish()
        }
    }

    /**
     * Any value other than "MOTORBIKE" or "COMMERCIAL", including the default "AUTOMOBILE", gives
     * the car services title.
     */
    fun getTitleByCarType(): String {
        return when (carType) {
            "MOTORBIKE" -> AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_uslugi_dlya_moto_transporta)
            "COMMERCIAL" -> AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_uslugi_dlya_komm_transporta)
            else -> AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_uslugi_dlya_avto)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Stored for the phone dialog and toasts in `serviceCompanyCallClicked`, which need an
        // Activity context.
        if (context is Activity) {
            mActivity = context
        }
    }

    /**
     * The `isInitialized` guard lets this run before `onViewCreated` has built the view model. A
     * chosen category is cleared and the list is reloaded; otherwise the activity finishes.
     */
    fun onBackPressed() {
        if (this::viewModel.isInitialized && viewModel.companyListFilter.searchBusinessCategory.identifier > 0) {
            viewModel.companyListFilter.searchBusinessCategory = PartsCategory()
            getPostData(1)
        } else {
            activity?.finish()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_refresh -> {
                getPostData(1)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(smf.kupiavto.R.layout.fragment_services_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.toolbar_title).text = getTitleByCarType()
        // The toolbar back arrow finishes the activity directly and skips the filter clearing done
        // by `backClicked` and `onBackPressed`.
        requireView().findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { activity?.finish() }
        val application = requireActivity().application as AvtoVseApplication
        // The factory closure receives the application and this fragment; scoping to `this` gives
        // each fragment instance its own `SearchViewModel`.
        viewModel = ViewModelProvider(
            this,
            CompaniesBlockFragmentOnViewCreatedViewModelFactoryClosure(application, this)).get(SearchViewModel::class.java)
        viewModel.init()

        viewModel.companies.observe(viewLifecycleOwner, { list ->
            val callback = CustomUpdateCallback()
            callback.bind(adapter)
            adapter.updateList(list, callback)
            // Any exception from scrolling to `firstInsert` is swallowed, so a failed scroll never
            // stops the list update.
            try {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewServicesList).smoothScrollToPosition(callback.firstInsert)
            } catch (e: Exception) {

            }
        })

        requireView().findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = View.GONE
        viewModel.refreshing.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.startedSearch.observe(viewLifecycleOwner) {
            adapter.setStartedSearch(it)
            // A full rebind, since the started-search flag can change how every row is drawn.
            adapter.notifyDataSetChanged()
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())

        this.setupLocation()

        this.clickListeners()


        this.initRVPosts()
        this.initDataFilter()

        // Runs the block once profile data is available; `it.value` is assumed to be non-null
        // here.
        setupAuthGuard(this) {
            // A city identifier of 0 or below leaves the city filter unchanged.
            if (it.value!!.city.identifier > 0) {
                viewModel.companyListFilter.city_id = it.value!!.city.identifier
                viewModel.companyListFilter.cityTitle = it.value!!.city.title
            }
            car?.let {
                // The car's model, brand and title are combined with the existing filter values
                // through `+=` rather than assigned, as in `selectGenerationClicked`.
                viewModel.companyListFilter.modelId += it.model.identifier
                viewModel.companyListFilter.brandId += it.model.brand.identifier
                viewModel.companyListFilter.brandTitle += "" + it.model.brand.title + " " + it.model.title
            }
            getPostData(1);
        }
        // Preset searches are checked in priority order (category, then rubric, then text), and at
        // most one runs.
        if (this::businessCategory.isInitialized)
            searchBusinessCategory(businessCategory)
        else if (this::rubric.isInitialized)
            searchRubric(rubric)
        else if (this::searchText.isInitialized) {
            Log.i("search", "searching with searchText initialized $searchText")
            viewModel.companyListFilter.searchText = searchText
            searchClicked()
        }
    }

    /**
     * An identifier of -1 opens the category picker instead of searching. Otherwise the free text
     * is cleared, so the category alone drives a `loadPage` search.
     */
    override fun searchBusinessCategory(businessCategory: PartsCategory) {
        if (businessCategory.identifier != -1) {
            viewModel.companyListFilter.searchText = ""
            viewModel.companyListFilter.searchBusinessCategory = businessCategory
            getPostData(1)
        } else selectBusinessCategoryClicked()
    }

    override fun searchClicked() {
        getPostData(1)
    }

    override fun searchNearClicked() {
        // Toggles the near-me flag; the coordinates come from `setupLocation`.
        viewModel.companyListFilter.searchNear = !viewModel.companyListFilter.searchNear
        getPostData(1)
    }

    override fun searchRubric(rubric: Rubric) {
        // A rubric id of -1 opens the rubric picker; any other id clears the free text and
        // searches by that rubric.
        if (rubric.id.toInt() != -1) {
            viewModel.companyListFilter.searchText = ""
            viewModel.companyListFilter.searchRubric = rubric
            getPostData(1)
        } else selectRubricClicked()
    }

    /**
     * Unlike `searchTextChanged`, this reloads at once.
     */
    override fun searchTagChanged(text: String) {
        viewModel.companyListFilter.searchText = text
        getPostData(1)
    }

    /**
     * Only stores the text; the list reloads when `searchClicked` is called.
     */
    override fun searchTextChanged(text: String) {
        viewModel.companyListFilter.searchText = text
    }

    override fun selectBusinessCategoryClicked() {
        val args = Bundle()
        args.putString("command", "crudListBusinessCategory")
        args.putString("from", "listing")
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        val f = CrudListFragment()
        f.arguments = args
        // The selection listener is attached after `show`, and each picked item is cast to
        // `Lists`.
        f.show(transaction, "filter_brand")
        f.setOnItemPostCardListener { b, position ->
            val value = b as Lists
            BaseActivity.showLog("SelectedValue", value.toString())
            viewModel.companyListFilter.searchBusinessCategory = PartsCategory(identifier = value.identifier, title = value.title)
            getPostData(1)
        }
    }

    override fun selectCityClicked() {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        City()
        val identifier = viewModel.companyListFilter.city_id
        // Passing the current city id lets the picker start from the present filter; `allowAll`
        // lets the user pick all cities.
        val city = City(identifier)
        val f = PickCityFragment(city)
        f.allowAll = true
        f.show(transaction, "filter_city")
        f.setOnItemPostCardListener { b, position ->
            val value = b as City
            BaseActivity.showLog("SelectedValue", value.toString())
            viewModel.companyListFilter.city_id = value.identifier
            viewModel.companyListFilter.cityTitle = value.title
            getPostData(1)
        }

    }

    override fun selectGenerationClicked() {
        val args = Bundle()
        args.putString("command", "crudListBrand")
        args.putString("from", "listing")

        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        val f = CrudListFragment()
        f.arguments = args
        f.show(transaction, "filter_brand")
        f.setOnItemPostCardListener { b, position ->
            val value = b as Lists
            BaseActivity.showLog("SelectedValue", value.toString())
            // Combines the picked model and brand with the existing values instead of replacing
            // them, and appends "brand model" to the title.
            viewModel.companyListFilter.modelId += value.identifier
            viewModel.companyListFilter.brandId += value.brand.identifier
            viewModel.companyListFilter.brandTitle += "" + value.brand.title + " " + value.title
            getPostData(1)
        }
    }

    override fun selectRubricClicked() {
        val args = Bundle()
        args.putString("command", "listing_rubrics")
        args.putString("from", "listing")
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        val f = CrudListFragment()
        f.arguments = args
        f.show(transaction, "filter_brand")
        f.setOnItemPostCardListener { b, position ->
            val value = b as Lists
            BaseActivity.showLog("SelectedValue", value.toString())
            // Builds a rubric from the picked item's title and id; after the reload, `backClicked`
            // can clear it again.
            viewModel.companyListFilter.searchRubric = Rubric(value.title, "", 0, value.id.toLong())
            getPostData(1)
        }
    }

    override fun selectTagClicked() {
        val args = Bundle()
        args.putString("command", "listing_tags")
        // Passes the current rubric id so the tag list shown is tied to that rubric.
        args.putLong("rubric_id", viewModel.companyListFilter.searchRubric.id)
        args.putString("from", "listing")
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        val f = CrudListFragment()
        f.arguments = args
        f.show(transaction, "filter_brand")
        f.setOnItemPostCardListener { b, position ->
            val value = b as Lists
            BaseActivity.showLog("SelectedValue", value.toString())
            // Appends the tag to the current text with one space and skips blank parts. For
            // example, "tires" plus "repair" gives "tires repair", while "" plus "repair" gives
            // "repair".
            viewModel.companyListFilter.searchText = listOf(viewModel.companyListFilter.searchText, value.title).filter { it.isNotBlank() }.joinToString(" ")
            getPostData(1)
        }
    }

    /**
     * With several numbers, the user picks one from a dialog; the pick is logged as a call stat
     * and then opened in the dialer. A company with no phones gets only a toast.
     */
    override fun serviceCompanyCallClicked(serviceCompany: ServiceCompany) {

        if (serviceCompany.phones.isNotEmpty()) {
            MaterialDialog.Builder(mActivity).title(R.string.choose_phone_number)
                .items(serviceCompany.phones)
                .itemsCallback { _: MaterialDialog?, v: View, p: Int, _: CharSequence? ->
                    val chNo: String = serviceCompany.phones.get(p)
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.ServiceCompany, serviceCompany.code, chNo, StatsHelper.ViewEvent.CALL)
                    try {
                        // `ACTION_DIAL` only opens the dialer with the number filled in. If no app
                        // handles it, the exception shows a toast asking the user to dial by hand.
                        val phoneIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils.formatPhoneForDial(chNo)))
                        v.context.startActivity(phoneIntent)
                    } catch (e: java.lang.Exception) {
                        Toast.makeText(
                            v.context,
                            AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_oshibka_pri_nabore_nomera_poprobuyte_vruchnuyu),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }.show()
        } else BaseActivity.showToast(mActivity, AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_u_kompanii_ne_ukazan_nomer_telefona))
    }

    override fun serviceCompanyClicked(serviceCompany: ServiceCompany) {
        // Companies linked to a profile (non-empty code) open the profile screen; all others open
        // the club screen with the whole company object.
        if (serviceCompany.profile.code.isNotEmpty()) {
            val intent = Intent(activity, SNProfileViewActivity::class.java)
            intent.putExtra("profile", serviceCompany.profile)
            startActivity(intent)
        } else {
            val intent = Intent(activity, AvtoClubActivity::class.java)
            intent.putExtra("object", serviceCompany)
            startActivity(intent)
        }
    }

    override fun serviceCompanyShowOnMapClicked(serviceCompany: ServiceCompany) {
        val intent = Intent(context, AvtoClubMapboxActivity::class.java)
        intent.putExtra("company", serviceCompany)
        activity?.startActivity(intent)
    }

    override fun showOnMapClicked() {
        val intent = Intent(activity, AvtoClubMapboxActivity::class.java)
        // The whole current filter is passed, so the map shows companies matching the same search.
        intent.putExtra("companyListFilter", viewModel.companyListFilter)
        startActivity(intent)
    }

    override fun showProfile(profile: ProfileData) {
        val intent = Intent(activity, SNProfileViewActivity::class.java)
        intent.putExtra("profile", profile)
        activity?.startActivity(intent)
    }

    /**
     * The profile's subscribe flag and count change locally before the repository call, and the
     * row at `position` is redrawn from that local state.
     */
    override fun subscribe(profile: ProfileData, position: Int) {
        profile.canSubscribe = false
        profile.subscriber_count = profile.subscriber_count + 1
        val application = requireActivity().application as AvtoVseApplication
        application.getCommonDataRepository().subscribe(profile.nickname, true)
        adapter.notifyItemChanged(position)
    }

    /**
     * Mirrors `subscribe`: it re-enables subscribing, lowers the count by one and sends the
     * unsubscribe flag.
     */
    override fun unsubscribe(profile: ProfileData, position: Int) {
        profile.canSubscribe = true
        profile.subscriber_count = profile.subscriber_count - 1
        val application = requireActivity().application as AvtoVseApplication
        application.getCommonDataRepository().subscribe(profile.nickname, false)
        adapter.notifyItemChanged(position)
    }

    private fun clickListeners() {
    }

    companion object {

        /**
         * Request code passed to `requestPermissions` for the location permission request.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }
}

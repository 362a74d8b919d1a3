/*
 * Shows a one-row picker list for the request's city on a wizard page, and tries to prefill that
 * city from the device location. When the view is created, the fragment builds the adapter and the
 * location client, then either starts location updates or asks for permission, and draws the list
 * from the shared CreateRequestModel. The first location fix stops further updates and asks the
 * server for the nearest city; success and failure both redraw the list. Tapping a row opens a
 * CrudListFragment picker, whose choice is written both to the row and back into the model, where
 * RequestInfoPage checks it.
 */
package smf.kupiavto.mvp.requests.wizard.pages.requestInfo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.JsonObject
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel

class RequestInfoFragment : Fragment(), KaskoPageInterface {

    /**
     * Backing list passed to the adapter once; it is cleared and refilled in place so the adapter
     * keeps seeing the same instance.
     */
    private var listData = ArrayList<DataInfoModel>()
    lateinit var adapter: DataInfoListAdapter
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: RequestInfoPage? = null
    /**
     * Both start at 0.0 and are overwritten by the newest location fix before getNearestCity sends
     * them.
     */
    var latitude: Double? = 0.0
    var longitude: Double? = 0.0
    private var selectedPos = 0

    /**
     * Shared wizard model, set by create() or, after recreation, fetched from the activity in
     * onCreate; most methods dereference it with !!, so it must be present before onViewCreated
     * runs.
     */
    private var model: CreateRequestModel? = null

    companion object {
        private val ARG_KEY = "post_car_model"

        /**
         * The key goes into the arguments bundle so it survives recreation, while the model is
         * only kept in a field.
         */
        fun create(key: String, model: CreateRequestModel): RequestInfoFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = RequestInfoFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun validate() {

    }

    /**
     * Builds the single city row from the model, with a null request or city counting as unset;
     * for example, city identifier 0 gives the prompt text and a null value, while identifier 5
     * with title "X" gives "X" as both text and value.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val dataInfoModelList = ArrayList<DataInfoModel>()

        var regionId = 0
        var regionTitle = ""
        if (model!!.request != null) {
            if (model!!.request.city != null) {
                regionId = model!!.request.city.identifier
                regionTitle = model!!.request.city.title
            }
        }

        // Type 16 with key "city_id" is what the click listener in onViewCreated matches to open
        // the city picker.
        dataInfoModelList.add(
            DataInfoModel(
                "getCities", AvtoVseApplication.cx.resources.getString(R.string.gorod),
                if (regionId != 0) {
                    regionTitle
                } else {
                    AvtoVseApplication.cx.resources.getString(R.string.choose_place_region)
                }, "city_id", if (regionId == 0) null else regionTitle,
                true, 16, false, "", false
            )
        )

        return dataInfoModelList
    }

    private var permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )
    private val PERMISSION_ALL = 1111

    /**
     * True only when every listed permission is granted; a null context also yields true.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean =
        context?.let {
            permissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
        } ?: true

    @SuppressLint("MissingPermission")
    private fun onGetLocationState() {
        // With permission, fixes go to mLocationCallback on the calling thread's looper; without
        // it, the system dialog opens and the answer comes back through
        // onRequestPermissionsResult.
        if (hasPermissions(activity, *permissions)) {
            fusedLocationClient.requestLocationUpdates(
                mLocationRequest,
                mLocationCallback,
                Looper.myLooper()
            )
        } else {
            ActivityCompat.requestPermissions(requireActivity(), permissions, PERMISSION_ALL);
        }
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSION_ALL -> {
                // Location is retried only when the first two results are both granted; otherwise
                // the user is told to pick the region by hand, and the form is drawn from whatever
                // city the model already holds.
                if ((grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED) && grantResults[1] == PackageManager.PERMISSION_GRANTED
                ) {
                    onGetLocationState()
                } else {
                    Toast.makeText(
                        requireActivity(),
                        AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_razreshili_dostup_k_vashemu_mestopolozheniyu_vyberite_region_vruchnuyu),
                        Toast.LENGTH_LONG
                    ).show()
                    loadForm()
                }
                return
            }
            else -> {
                // Ignore all other requests.
            }
        }
    }

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var mLocationRequest: LocationRequest

    /**
     * Takes the last, newest fix of each batch, stores its coordinates and starts the nearest-city
     * lookup; empty batches are skipped, so updates continue until a real fix arrives.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)

            locationResult.locations
                .takeIf { it.isNotEmpty() }
                ?.let { locations ->
                    locations.lastIndex.takeIf { it >= 0 }?.let { lastLocationIndex ->
                        val location = locations[lastLocationIndex]
                        latitude = location.latitude
                        longitude = location.longitude
                        getNearestCity()
                    }

                }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks)
            throw ClassCastException("Activity must implement PageFragmentCallbacks")

        mCallbacks = activity
    }

    /**
     * Both attach overloads require the host activity to implement PageFragmentCallbacks, which
     * onCreate uses to look up the page; the onShow call here only refills rows once onViewCreated
     * has set the adapter, because any exception inside it is caught.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks)
            throw ClassCastException("Activity must implement PageFragmentCallbacks")

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    fun getNearestCity() {
        // Stopping updates first means one fix leads to one server request.
        fusedLocationClient.removeLocationUpdates(mLocationCallback)
        // Payload has the shape {"command":"get_nearest_city","params":{"lat":..,"lon":..}} and is
        // sent as a string.
        val jsonCommand = JsonObject()
        val params = JsonObject()
        jsonCommand.addProperty("command", "get_nearest_city")
        params.addProperty("lat", latitude)
        params.addProperty("lon", longitude)
        jsonCommand.add("params", params)
        val dataStr = jsonCommand.toString()
        BaseActivity.showLog("DataStr", dataStr)
        // The request runs on the io scheduler and its result comes back on the main thread so the
        // adapter can be touched; only status 200 replaces the model's city, and both outcomes
        // redraw the form.
        AvtoVseApplication.getApi().getCity(dataStr).subscribeOn(
            (Schedulers.io())
        ).observeOn((AndroidSchedulers.mainThread())).subscribe({ model ->
            if (model.status == 200) {
                this.model!!.request.city = model.city
            }

            loadForm()
        }, { e ->
            loadForm()
        })
    }

    /**
     * Rebuilds the rows from the model and redraws them; the adapter must already exist, so this
     * only works after onViewCreated.
     */
    fun loadForm() {
        listData.clear()
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Looking up the page by key needs mCallbacks, so onAttach must have run first; the model
        // falls back to the activity's ReviewFragment.Callbacks when create() was not the path
        // that built this instance.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as RequestInfoPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateRequestModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView =
            inflater.inflate(R.layout.fragment_post_info, container, false)
        // The layout's android.R.id.title view shows the page title.
        rootView.findViewById<TextView>(android.R.id.title).setText(mPage!!.getTitle())
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onDestroyView() {
        // Location updates stop with the view, so a later fix cannot reach a destroyed adapter.
        fusedLocationClient.removeLocationUpdates(mLocationCallback)
        super.onDestroyView()
    }

    /**
     * Runs on attach, on pager visibility changes and as the KaskoPageInterface hook, redrawing
     * rows from the model; any exception, such as the adapter not yet being set, is swallowed.
     */
    override fun onShow() {
        try {
            if (adapter != null) {
                listData.clear()
                listData.addAll(getDataInfoAddCar())
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mLayoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails)
            .setLayoutManager(mLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails)
            .setNestedScrollingEnabled(false)

        // The adapter must exist before onGetLocationState and loadForm below, since both can end
        // up calling notifyDataSetChanged.
        adapter =
            DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).setAdapter(adapter)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())

        // Asks for high-accuracy fixes about every 2000 ms and no faster than every 1000 ms; the
        // first delivered fix ends updates through getNearestCity.
        mLocationRequest = LocationRequest.create()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = 2000
        mLocationRequest.fastestInterval = 1000
        onGetLocationState()

        // Draws the form at once from the model, so the row is visible before any fix or
        // permission answer.
        loadForm()

        // Only rows of type 16 open a picker, and the row's command tells CrudListFragment which
        // list to load; each branch writes the chosen identifier and title to the row, clears its
        // error flag, and copies them to the matching model field. getDataInfoAddCar only builds a
        // "city_id" row.
        adapter.setOnClickListener(object : DataInfoListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, facturaNumber: String?) {
                val data = listData[position]
                selectedPos = position

                if (data.type == 16) {
                    if (data.key.equals("city_id")) {
                        val bundle = Bundle()
                        bundle.putString("command", data.command)
                        bundle.putString("from", "garage")
                        val ft = requireActivity().supportFragmentManager.beginTransaction()
                        val crudListFragment = CrudListFragment()
                        crudListFragment.setArguments(bundle)
                        crudListFragment.show(ft, "filter_brand")
                        crudListFragment.setOnItemPostCardListener(object :
                            CrudListFragment.OnItemPostCardListener {
                            override fun onItemSelected(selectedValue: Any, index: Int) {
                                val selectedValueObj = selectedValue as Lists

                                BaseActivity.showLog(
                                    "SelectedValue",
                                    selectedValueObj.toString()
                                )

                                data.value = selectedValueObj.identifier
                                data.txtValue = selectedValueObj.title
                                data.error = false
                                adapter.notifyDataSetChanged()

                                // Changes the model's existing city object in place, which is what
                                // RequestInfoPage.isCompleted reads.
                                model!!.request.city.identifier = selectedValueObj.identifier
                                model!!.request.city.title = selectedValueObj.title
                            }
                        })
                    } else if (data.key.equals("partsCategory_id")) {
                        val bundle = Bundle()
                        bundle.putString("command", data.command)
                        bundle.putString("from", "garage")
                        val ft = requireActivity().supportFragmentManager.beginTransaction()
                        val crudListFragment = CrudListFragment()
                        crudListFragment.setArguments(bundle)
                        crudListFragment.show(ft, "filter_brand")
                        crudListFragment.setOnItemPostCardListener(object :
                            CrudListFragment.OnItemPostCardListener {
                            override fun onItemSelected(selectedValue: Any, index: Int) {
                                val selectedValueObj = selectedValue as Lists

                                BaseActivity.showLog(
                                    "SelectedValue",
                                    selectedValueObj.toString()
                                )

                                data.value = selectedValueObj.identifier
                                data.txtValue = selectedValueObj.title
                                data.error = false
                                adapter.notifyDataSetChanged()

                                model!!.request.partsCategory.identifier =
                                    selectedValueObj.identifier
                                model!!.request.partsCategory.title = selectedValueObj.title
                            }
                        })
                    } else if (data.key.equals("servicesCategory_id")) {
                        val bundle = Bundle()
                        bundle.putString("command", data.command)
                        bundle.putString("from", "garage")
                        val ft = requireActivity().supportFragmentManager.beginTransaction()
                        val crudListFragment = CrudListFragment()
                        crudListFragment.setArguments(bundle)
                        crudListFragment.show(ft, "filter_brand")
                        crudListFragment.setOnItemPostCardListener(object :
                            CrudListFragment.OnItemPostCardListener {
                            override fun onItemSelected(selectedValue: Any, index: Int) {
                                val selectedValueObj = selectedValue as Lists

                                BaseActivity.showLog(
                                    "SelectedValue",
                                    selectedValueObj.toString()
                                )

                                data.value = selectedValueObj.identifier
                                data.txtValue = selectedValueObj.title
                                data.error = false
                                adapter.notifyDataSetChanged()

                                model!!.request.servicesCategory.identifier =
                                    selectedValueObj.identifier
                                model!!.request.servicesCategory.title = selectedValueObj.title
                            }
                        })
                    }
                }
            }
        })
    }

    /**
     * Pager visibility changes redraw the rows, so changes other pages made to the shared model
     * show up here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        onShow()
    }

}

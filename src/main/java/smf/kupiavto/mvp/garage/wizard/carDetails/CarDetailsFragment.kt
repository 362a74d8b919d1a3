/*
 * Shows a wizard page where the user edits a car's year and engine volume, and keeps the shared
 * CreateCarModel in step with each edit. onViewCreated builds the list and adapter and starts
 * location updates, asking for permission first if it is missing. The first location fix stops the
 * updates and sends a nearest-city request to the server, whose reply may set the car's city.
 * Every path then calls loadForm, which rebuilds the rows from the model. Row clicks open a picker
 * chosen by the row's key, and the picked value is written into both the row and model.car.
 */
package smf.kupiavto.mvp.garage.wizard.carDetails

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
import smf.kupiavto.mvp.base.Session
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarDetailsFragment : Fragment(), KaskoPageInterface {
    /**
     * The page key from the fragment arguments; onCreate uses it to look up the CarDetailsPage
     * through the activity callbacks.
     */
    private var mKey: String? = null
    private var mPage: CarDetailsPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Set by create() as a plain field rather than stored in the arguments, so after the fragment
     * is recreated it is null until onCreate takes it from the activity.
     */
    private var model: CreateCarModel? = null

    lateinit var adapter: DataInfoListAdapter
    /**
     * The same list instance is handed to the adapter, so the code always clears and refills it in
     * place instead of replacing it.
     */
    private var listData = ArrayList<DataInfoModel>()
    private var selectedPos: Int = 0
    /**
     * Both coordinates stay 0.0 until the first location fix arrives and overwrites them.
     */
    var latitude: Double? = 0.0
    var longitude: Double? = 0.0
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var mLocationRequest: LocationRequest
    /**
     * Takes the newest fix in each batch and hands it to getNearestCity, which stops further
     * updates. A batch with no locations is ignored.
     */
    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            val locationList = locationResult.locations
            if (locationList.isNotEmpty()) {
                //The last location in the list is the newest
                val location = locationList[locationList.size - 1]
                latitude = location.latitude
                longitude = location.longitude
                getNearestCity()
            }
        }
    }

    private var permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )
    // Without a context the permissions are treated as granted
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean = context == null || permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    private val PERMISSION_ALL = 1111

    @SuppressLint("MissingPermission")
    private fun onGetLocationState() {
        if (hasPermissions(activity, *permissions)) {
            fusedLocationClient.requestLocationUpdates(
                mLocationRequest,
                mLocationCallback,
                Looper.myLooper()
            )
        } else {
            requestPermissions(permissions, PERMISSION_ALL)
        }
    }

    /**
     * Builds the two form rows from the model. The defaults of 2015 and 1.8 are used when there is
     * no model or no car.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val dataInfo = ArrayList<DataInfoModel>()
        var year = 2015
        var obiem = 1.8
        var cityId = 0
        var cityTitle = ""
        if (model != null) {
            if (model!!.car != null) {
                year = model!!.car.year
                obiem = model!!.car.volume


                // A city identifier of 0 means no city is set, so the user's profile city is
                // copied into the car.
                if (model!!.car.city.identifier == 0) {
                    model!!.car.city = Session.profileData.city.copy()
                }
                if (model!!.car.city != null) {
                    cityId = model!!.car.city.identifier
                    cityTitle = model!!.car.city.title
                }

            }
        }
        dataInfo.add(
            DataInfoModel(
                null,
                AvtoVseApplication.cx.resources.getString(R.string.perform_year),
                year.toString(),
                "year",
                year,
                true,
                16,
                false,
                "",
                false
            )
        )
        // A volume of 0.0 is shown as the none-selected text with a null value. For example, a
        // model volume of 2.0 gives the text "2.0" and the value 2.0.
        dataInfo.add(
            DataInfoModel(
                null,
                AvtoVseApplication.cx.resources.getString(R.string.obiem),
                if (obiem != 0.0) obiem.toString() else AvtoVseApplication.cx.resources.getString(R.string.none_selected_car),
                "volume",
                if (obiem != 0.0) obiem else null,
                true,
                16,
                false,
                "",
                false
            )
        )
        return dataInfo
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the request code sent by onGetLocationState is handled.
        when (requestCode) {
            PERMISSION_ALL -> {
                // Location starts only when both fine and coarse permissions are granted. If
                // either is refused, a long toast is shown and the form is built from the model
                // alone, without a location.
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED
                ) {
                    onGetLocationState()
                } else {
                    Toast.makeText(
                        activity!!,
                        AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_razreshili_dostup_k_vashemu_mestopolozheniyu_vyberite_region_vruchnuyu),
                        Toast.LENGTH_LONG
                    ).show()
                    loadForm()
                }
                return
            }
        }
    }

    @SuppressLint("CheckResult")
    fun getNearestCity() {
        // Updates are removed before the query, so the server is asked about the city only once
        // after each start of location updates.
        fusedLocationClient.removeLocationUpdates(mLocationCallback)
        // Builds a request like {"command":"get_nearest_city","params":{"lat":55.7,"lon":37.6}}
        // from the stored coordinates.
        var dataObj = JsonObject()
        var jsonString: String
        val paramsObj = JsonObject()
        dataObj.addProperty("command", "get_nearest_city")
        paramsObj.addProperty("lat", latitude)
        paramsObj.addProperty("lon", longitude)
        dataObj.add("params", paramsObj)
        jsonString = dataObj.toString()
        BaseActivity.showLog("DataStr", jsonString)

        // The network call runs on the IO scheduler and its result is handled on the main thread,
        // because loadForm touches the adapter.
        AvtoVseApplication.api.getCity(jsonString)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { rawCity ->
                    if(rawCity.status == 200){
                        // The car's city is replaced only when the reply status is 200. The form
                        // is reloaded after both success and error, so the list reflects whatever
                        // the model now holds.
                        model?.car?.city = rawCity.city
                    }

                    loadForm()
                },
                { error ->
                    loadForm()
                }
            )
    }

    /**
     * This needs the adapter, so it must run only after onViewCreated has created it.
     */
    fun loadForm(){
        listData.clear()
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Attaching to an activity that does not implement PageFragmentCallbacks fails at once,
        // because onCreate depends on those callbacks to find its page.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKey = arguments!!.getString(ARG_KEY)
        // Throws ClassCastException if the page registered under this key is not a CarDetailsPage.
        mPage = mCallbacks!!.onGetPage(mKey) as CarDetailsPage
        // Used only when create() did not already provide a model, for example after the fragment
        // is recreated.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    /**
     * Does the same work as loadForm, but only once the adapter exists. setUserVisibleHint and
     * onAttach can call it before the view has been created.
     */
    override fun onShow() {
        if (this::adapter.isInitialized && adapter != null) {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view lookups use requireView(), which is valid here because onViewCreated runs after
        // the view has been returned.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager =
            LinearLayoutManagerWithSmoothScroller(this.activity!!)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled =
            false

        // The adapter must be assigned before loadForm below and before any location or permission
        // callback, since all of them call notifyDataSetChanged.
        adapter = DataInfoListAdapter(activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)
        mLocationRequest = LocationRequest.create()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Updates are requested about every 2000 ms, and no more often than every 1000 ms.
        mLocationRequest.interval = 2000
        mLocationRequest.fastestInterval = 1000
        this.onGetLocationState()

        // The form is filled right away from the model, so the rows appear before the nearest-city
        // reply, which reloads them.
        this.loadForm()

        adapter.setOnClickListener { position, item ->
            val dataInfo: DataInfoModel = listData[position]
            selectedPos = position

            // Clicks are handled only for rows whose type is 16. Each branch updates the row,
            // refreshes the adapter and writes the value into model.car.
            if (dataInfo.type == 16) {

                if (dataInfo.key == "city_id") {
                    // The bottom-sheet list gets the row's command and "garage" as its "from"
                    // argument. The chosen Lists item sets the car city's identifier and title and
                    // clears the row's error flag.
                    val args = Bundle()
                    args.putString("command", dataInfo.command)
                    args.putString("from", "garage")

                    val ft = activity!!.supportFragmentManager.beginTransaction()
                    val bottomSheetDialog = CrudListFragment()
                    bottomSheetDialog.arguments = args
                    bottomSheetDialog.show(ft, "filter_brand")
                    bottomSheetDialog.setOnItemPostCardListener { selection, value ->
                        val itemNew = selection as Lists
                        BaseActivity.showLog("SelectedValue", itemNew.toString())
                        dataInfo.value = itemNew.identifier
                        dataInfo.txtValue = itemNew.title
                        dataInfo.error = false
                        adapter.notifyDataSetChanged()
                        model!!.car.city.identifier = itemNew.identifier
                        model!!.car.city.title = itemNew.title

                    }

                } else if (dataInfo.key == "year") {
                    // A generation identifier of 0 means no generation is chosen, so the year
                    // picker is unbounded. Otherwise it is limited to the generation's yearFrom to
                    // yearTo range, for example 2010 to 2016.
                    if(model!!.car.generation.identifier == 0){
                        BaseActivity.showSingleNumberPicker(activity!!,dataInfo.title,{ selection ->
                            val itemNew  = selection  as Int
                            dataInfo.value = itemNew
                            dataInfo.txtValue = itemNew.toString()
                            dataInfo.error = false
                            adapter.notifyDataSetChanged()
                            model!!.car.year = itemNew

                        })
                    }else{
                        val min = model!!.car.generation.yearFrom
                        val max = model!!.car.generation.yearTo
                        BaseActivity.showSingleRangeNumberPicker(activity!!,dataInfo.title,min,max,{ selection ->
                            val itemNew  = selection  as Int

                            dataInfo.value = itemNew
                            dataInfo.txtValue = itemNew.toString()
                            dataInfo.error = false
                            adapter.notifyDataSetChanged()
                            model!!.car.year = itemNew

                        })
                    }

                }else if (dataInfo.key == "volume") {
                    // The picker starts from the row's current value as text, and returns a string
                    // that is parsed into the Double stored in the row and the model.
                    BaseActivity.volumeSinglePicker(activity!!,dataInfo.title,dataInfo.value.toString(),{ selection ->
                        val itemNew  = selection  as String
                        var selectedValue = itemNew
                        if(selectedValue == "0.0"){
                            selectedValue == ""
                        }
                        dataInfo.value = selectedValue.toDouble()
                        dataInfo.txtValue = selectedValue
                        dataInfo.error = false
                        adapter.notifyDataSetChanged()
                        model!!.car.volume = dataInfo.value as Double

                    })

                } else {
                    // A general list picker. For carBody_id and brand_id the choice is also copied
                    // into the model. For other keys only the row changes.
                    BaseActivity.showCrudList(context!!, layoutInflater, dataInfo.command, dataInfo.txtValue, dataInfo.title,dataInfo.key, { selection ->
                        val itemNew  = selection  as Lists

                        dataInfo.value = itemNew.identifier
                        dataInfo.txtValue = itemNew.title
                        adapter.notifyDataSetChanged()

                        if (dataInfo.key == "carBody_id") {
                            model!!.car.carBody.identifier =  itemNew.identifier
                            model!!.car.carBody.title = itemNew.title
                        }else if (dataInfo.key == "brand_id") {
                            // The brand identifier is written to both brand_id and
                            // brand.identifier.
                            model!!.car.brand_id =  itemNew.identifier
                            model!!.car.brand.identifier =  itemNew.identifier
                            model!!.car.brand.title =  itemNew.title
                        }
                    })
                }
            }
        }
    }

    override fun validate() {
    }

    /**
     * Refreshes the rows whenever the page's visibility hint changes, through the initialization
     * guard in onShow.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        onShow()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check is made on the fragment's activity, while the callbacks are taken from the
        // context being attached.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        } else {
            mCallbacks = context as PageFragmentCallbacks
            onShow()
        }
    }

    companion object {
        private const val ARG_KEY = "post_car_model"
        /**
         * Stores the key in the arguments, so it survives recreation, but sets the model only as a
         * field.
         */
        fun create(key: String, model: CreateCarModel): CarDetailsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CarDetailsFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

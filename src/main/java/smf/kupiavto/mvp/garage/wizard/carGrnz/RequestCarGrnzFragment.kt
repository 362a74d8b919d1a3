/*
 * Wizard page fragment that takes a car's registration number and keeps it in the shared
 * CreateRequestModel. Once the mask reports a complete number, it asks the penalty API for the
 * matching car and stores the result in the model. The model comes from create, or from the
 * activity's ReviewFragment.Callbacks in onCreate. loadingGrnzIndicator sets model.updatingGrnz
 * while a lookup runs, and the page's isCompleted reads that flag to hold the wizard back.
 * onDestroyView cancels pending requests, closes the spinner and clears the flag.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.components.EditTextGovNumberMask
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel

class RequestCarGrnzFragment : Fragment(), KaskoPageInterface{

    private var mPage: RequestCarGrnzPage? = null
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var listData = ArrayList<DataInfoModel>()
    private var selectedPos = 0
    lateinit var adapter: DataInfoListAdapter
    /**
     * Shared wizard request model; most methods dereference it with !!, so it must be set before
     * any lookup or text change.
     */
    private var model: CreateRequestModel? = null
    /**
     * Built lazily on first show; isInitialized checks guard every dismiss.
     */
    lateinit var hud: KProgressHUD
    private val disposables = CompositeDisposable()

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        return ArrayList()
    }

    
    /**
     * Sends {"command":"get_car_by_grnz","params":{"grnz":grnz}} on the IO scheduler and handles
     * the reply on the main thread. The indicator is turned off on success and on error alike, and
     * model.request.car is replaced only for status 200 with a non-null carByGrnz.
     */
    fun loadCarByGrnz(grnz:String) {
        loadingGrnzIndicator(true)
        val jsonObject = JsonObject()
        val jsonParams = JsonObject()
        jsonObject.addProperty("command", "get_car_by_grnz")
        jsonParams.addProperty("grnz", grnz)
        jsonObject.add("params", jsonParams)
        val DataStr = jsonObject.toString()
        BaseActivity.showLog("DataStr", DataStr)
        val observable = AvtoVseApplication.getPenaltyApi().getCar(DataStr)
        // Kept in disposables so onDestroyView can cancel it before a late reply touches a
        // destroyed view.
        disposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ model ->
                    loadingGrnzIndicator(false)
                    if (model.status == 200 && model.carByGrnz != null) {
                        this.model!!.request.car  = model.carByGrnz
                        this.model!!.request.car.code = ""
                    }
                }, {
                    it ->
                    loadingGrnzIndicator(false)
                }))
    }

    /**
     * Needs both model and view non-null; after onDestroyView the view is null, so disposables are
     * cleared there before this could run again.
     */
    fun loadingGrnzIndicator(show:Boolean){
        this.model!!.updatingGrnz = show
        
        if(show) {
            // The HUD is created once and reused on later lookups.
            if (!::hud.isInitialized) {
                hud = KProgressHUD.create(activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources
                                .getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_idet_sverka_dannyh))
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
            }
            hud.show()
        }else if(::hud.isInitialized)
            hud .dismiss()

        
        view!!.findViewById<ProgressBar>(R.id.grnzProgressBar).visibility = if(show) View.VISIBLE else View.GONE
    }


    /**
     * Both onAttach overloads apply the same PageFragmentCallbacks check.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // mCallbacks must already be set by onAttach, since the page is fetched through it.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as RequestCarGrnzPage
        // The activity is asked only when create did not supply a model, e.g. after the fragment
        // is recreated from its arguments alone.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateRequestModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.fragment_car_grnz, container, false)

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title


        // The extra description is shown for every service except "insurance".
        if(model != null && model!!.service != "insurance") {
            rootView.findViewById<TextView>(R.id.textViewPageDescription).setText(AvtoVseApplication.cx.resources.getString(R.string.a_vash_gos_nomer_ne_budet_viden_partneram_) +
                    AvtoVseApplication.cx.resources.getString(R.string.a_on_nuzhen_dlya_polucheniya_vin_koda_vashego_avto))
        }
        return rootView
    }

    override fun onDestroyView() {
        // Cancelling first stops a pending reply from calling loadingGrnzIndicator with no view.
        disposables.clear()
        if (::hud.isInitialized) hud.dismiss()
        // Resetting the flag keeps isCompleted from staying blocked by an interrupted lookup.
        model?.updatingGrnz = false
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun validate() {
    }

    override fun onShow() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A stored number is restored into the field before the text watcher is attached, so
        // setting it does not fire a second lookup.
        if(model != null && model!!.request.car != null && model!!.request.car.govNumber != null && model!!.request.car.govNumber.isNotEmpty()){
            view!!.findViewById<EditText>(R.id.textInputEditTextGosNumber).setText(model!!.request.car.govNumber)
            // A lookup runs if vin is null or shorter than 17 characters; for example, a
            // 3-character vin triggers one, while a 17-character vin skips it.
            if(model!!.request.car.vin != null && model!!.request.car.vin.length<17)
            loadCarByGrnz(model!!.request.car.govNumber)
            else if(model!!.request.car.vin == null)
            loadCarByGrnz(model!!.request.car.govNumber)
            
            
            view!!.findViewById<ImageView>(R.id.imageViewValidity).setImageResource(R.drawable.done_circle)
            
        }

        view!!.findViewById<EditText>(R.id.textInputEditTextGosNumber).filters = arrayOf<InputFilter>(InputFilter.AllCaps())

        // The model keeps the masked text with spaces, while the completeness check and lookup use
        // it with spaces removed. Each edit that leaves a complete number starts a new lookup.
        view!!.findViewById<EditText>(R.id.textInputEditTextGosNumber)
                .addTextChangedListener( EditTextGovNumberMask.insert(view!!.findViewById<EditText>(R.id.textInputEditTextGosNumber),true) { s ->
            if (s != null) {
                model!!.request.car.govNumber = s as String

                 val resultString = s.replace(" ", "")
                
                if (EditTextGovNumberMask.isComplete(resultString,true)){
                    loadCarByGrnz(resultString)
                    view.findViewById<ImageView>(R.id.imageViewValidity).setImageResource(R.drawable.done_circle)}
                else
                    view.findViewById<ImageView>(R.id.imageViewValidity).setImageResource(R.drawable.required_circle)
            }
        })

        view!!.findViewById<ImageView>(R.id.imageViewInfoGosNumber).setOnClickListener {
            MaterialDialog.Builder(activity!!)
                    .customView(R.layout.dialog_gos_number, true)
                    .positiveText(R.string.ok)
                    .show()

        }

    }


    /**
     * The check is made on activity but the cast is on context; onShow is empty here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    companion object {
        private val ARG_KEY = "post_car_tech_details"

        /**
         * Only the key goes into the Bundle; the model is set on the field directly, so it is lost
         * on recreation and refetched in onCreate.
         */
        fun create(key: String ,model: CreateRequestModel): RequestCarGrnzFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = RequestCarGrnzFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }

        // Input filter body: rejects input that contains any whitespace
        private fun filterWhitespace(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            var i = start
            while (i < end) {
                if (Character.isWhitespace(source[i++])) {
                    return ""
                }
            }
            return null
        }
        
    }
}

/*
 * Wizard step for entering a car's state number. A masked field writes the number into the shared
 * VinCheckModel request, and once the mask reports it complete, loadCarByGrnz asks penaltyApi for
 * the car and stores the returned VIN in that same request. While a lookup runs,
 * loadingGrnzIndicator raises model.updatingGrnz, and VinCarGrnzPage reads that flag to hold back
 * completion.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_car_grnz.*
import kotlinx.android.synthetic.main.fragment_car_grnz.view.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.components.EditTextGovNumberMask
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.vinCheck.VinCheckModel

class VinCarGrnzFragment : Fragment(), KaskoPageInterface {


    private var mPage: VinCarGrnzPage? = null

    private var mKey: String? = null

    private var mCallbacks: PageFragmentCallbacks? = null

    private var listData: ArrayList<DataInfoModel> = arrayListOf()

    lateinit var hud:KProgressHUD

    private var selectedPos: Int = 0

    lateinit var adapter: DataInfoListAdapter

    /**
     * Shared with VinCarGrnzPage. It is set by create or, after recreation, taken from the host in
     * onCreate. The lookup path dereferences it with !!.
     */
    private var model: VinCheckModel? = null

    /**
     * Always returns a new empty list.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {

        return arrayListOf()
    }

    companion object {
        private val ARG_KEY = "vin_car_grnz_fragment"

        /**
         * The key goes into the arguments bundle, which survives recreation. The model is held
         * only in a field, so a recreated fragment must fetch it again in onCreate.
         */
        fun create(key: String, model: VinCheckModel): VinCarGrnzFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = VinCarGrnzFragment()
            fragment.arguments = args

            fragment.model = model
            return fragment
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        // Arguments are required, so the fragment must be built through create.
        mKey = args!!.getString(ARG_KEY)
        // Throws if the page registered under this key is not a VinCarGrnzPage.
        mPage = mCallbacks!!.onGetPage(mKey) as VinCarGrnzPage
        // Falls back to the host's model when the field is empty. It stays null if the host is not
        // a ReviewFragment.Callbacks or returns another type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? VinCheckModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // The title comes from mPage, so onCreate must have run first.
        val rootView = inflater.inflate(
                R.layout.fragment_car_grnz, container, false)

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }


    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        model?.let {vm ->
            vm.request.grnz?.let { grnz ->
                textInputEditTextGosNumber.setText(grnz)

                // The mask watcher is attached only below, so setting a saved number does not fire
                // it. The lookup is therefore started here, and only when no 17-character VIN is
                // stored yet.
                if (
                        vm.request.vin == null
                        || vm.request.vin!!.length < 17
                ) { loadCarByGrnz(vm.request.grnz!!) }

                view.imageViewTick.setImageResource(R.drawable.done_circle)
            }
        }

        // Rejects any input that contains whitespace
        val filter = InputFilter { source, start, end, _, _, _ ->
            for (i in start until end) {
                if (Character.isWhitespace(source[i])) {
                    return@InputFilter ""
                }
            }
            null
        }

        // Assigning this array replaces any earlier filters, leaving only upper-casing.
        textInputEditTextGosNumber.filters = arrayOf(InputFilter.AllCaps())
        // The request keeps the masked text with its spaces. A copy with the spaces removed (for
        // example "A 1" becomes "A1") decides completeness and is sent to the lookup. Every edit
        // that leaves the number complete starts a new request.
        textInputEditTextGosNumber.addTextChangedListener(
                EditTextGovNumberMask.insert(textInputEditTextGosNumber, true) { grnz ->
                    if (grnz != null) {
                        model?.let { vm ->
                            vm.request.grnz = grnz as String;
                            val grnzNorm = grnz.replace(" ", "")
                            if (EditTextGovNumberMask.isComplete(grnzNorm, true)) {
                                loadCarByGrnz(grnzNorm)
                                view.imageViewTick.setImageResource(R.drawable.done_circle)
                            } else {
                                view.imageViewTick.setImageResource(R.drawable.required_circle)
                            }
                        }
                    }
                })

        // Shows help built from dialog_gos_number with an OK button.
        imageViewInfoGosNumber.setOnClickListener { v ->
            MaterialDialog.Builder(requireActivity())
                    .customView(R.layout.dialog_gos_number, true)
                    .positiveText(R.string.ok)
                    .show()
        }
    }

    /**
     * Sends {"command":"get_car_by_grnz","params":{"grnz":...}} as a string on the IO scheduler
     * and handles the reply on the main thread. Both success and error hide the indicator, but
     * only status 200 writes the VIN.
     */
    fun loadCarByGrnz(grnz:String) {

        loadingGrnzIndicator(true)

        val jsonCommand = JsonObject()
        val jsonCommandParams = JsonObject()

        jsonCommand.addProperty("command", "get_car_by_grnz")
        jsonCommandParams.addProperty("grnz", grnz)

        jsonCommand.add("params", jsonCommandParams)

        val DataStr = jsonCommand.toString()
        BaseActivity.showLog("DataStr", DataStr)

        val querySubscribe = AvtoVseApplication.penaltyApi.getCar(DataStr)

        querySubscribe
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    loadingGrnzIndicator(false)
                    if (response.status == 200) {
                        model!!.request.vin = response.carByGrnz.vin
                    }
                }, {err ->
                    loadingGrnzIndicator(false)
                })

    }

    fun loadingGrnzIndicator(loading:Boolean) {
        // VinCarGrnzPage.isCompleted checks this flag, so the step cannot complete while a lookup
        // runs.
        model!!.updatingGrnz = loading

        if (loading) {
            // The cancellable dialog is built on first use and reused for later lookups.
            if (!this::hud.isInitialized) {
                hud = KProgressHUD.create(activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_idet_sverka_dannyh))
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
            }
            hud.show()
        }else {
            // Reading an uninitialised lateinit would throw, hence the check.
            if (this::hud.isInitialized) {
                hud.dismiss()
            }
        }

        // A reply can arrive after the view is gone, so the bar is updated only if it is still
        // found.
        if (view?.findViewById<View>(R.id.grnzProgressBar) != null) {

            view?.findViewById<ProgressBar>(R.id.grnzProgressBar)!!.visibility =
                    if (loading) View.VISIBLE else View.GONE

        }

    }

    /**
     * This hook and validate are empty for this step.
     */
    override fun onShow() {

    }

    override fun validate() {

    }

    /**
     * Both the activity and the context must implement PageFragmentCallbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks

        onShow()
    }

}

/*
 * Shows a wizard page where the user types a vehicle number. When EditTextGovNumberMask reports
 * the number complete, the fragment posts a get_car_by_grnz command to penaltyApi and copies the
 * returned car, model id, title and year into the shared KaskoWizardModel. create() supplies the
 * key and the model before the framework calls onAttach, onCreate, onCreateView and onViewCreated.
 * onCreate resolves the page object, and onViewCreated wires up the input field. While a request
 * runs, loadingGrnzIndicator keeps model.updatingGrnz true and shows a progress dialog, and
 * KaskoCarGrnzPage.isCompleted returns false for as long as that flag is set.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.components.EditTextGovNumberMask
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class KaskoCarGrnzFragment : Fragment(), KaskoPageInterface {

    private var mKey: String? = null
    private var mPage: KaskoCarGrnzPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: KaskoWizardModel? = null
    private var selectedPos = 0
    private var listData = ArrayList<DataInfoModel>()
    lateinit var adapter: DataInfoListAdapter

    /**
     * Builds a JSON body of the form {"command":"get_car_by_grnz","params":{"grnz":...}} and
     * subscribes on the io scheduler, handling the result on the main thread; both success and
     * error clear the indicator, and an error changes nothing else in the model.
     */
    fun loadCarByGrnz(grnz:String){
        loadingGrnzIndicator(true)
        val jsonObject = JsonObject()
        val jsonParams = JsonObject()
        jsonObject.addProperty("command", "get_car_by_grnz")
        jsonParams.addProperty("grnz", grnz)
        jsonObject.add("params", jsonParams)
        val DataStr: String = jsonObject.toString()
        BaseActivity.showLog("DataStr", DataStr)
        AvtoVseApplication.penaltyApi.getCar(DataStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    loadingGrnzIndicator(false)
                    // Only status 200 touches the model; any other status leaves the previously
                    // loaded car and fields as they were.
                    if (model.status == 200) {
                        // car is replaced even when carByGrnz is null, but model_id, model_title
                        // and year are overwritten only when kaskoModel is present, so they can
                        // keep values from an earlier lookup.
                        this.model!!.car = model.carByGrnz
                        if (model.carByGrnz != null && model.carByGrnz.kaskoModel != null) {
                            this.model!!.model_id = model.carByGrnz.kaskoModel.identifier
                            // Brand title and model title are joined by one space, e.g. "A" and
                            // "B" give "A B".
                            this.model!!.model_title = model.carByGrnz.kaskoModel.brand.title + " " + model.carByGrnz.kaskoModel.title
                            this.model!!.year = model.carByGrnz.year
                        }
                        this.model!!.car?.code = ""
                    }
                }) { e ->
                    loadingGrnzIndicator(false)
                }
    }

    lateinit var hud: KProgressHUD

    /**
     * Must run after model is set, since it writes updatingGrnz through model!!. The HUD is built
     * once, on the first show, and reused afterwards; a hide before any show does nothing.
     */
    fun loadingGrnzIndicator(loading: Boolean) {
        model!!.updatingGrnz = loading
        if (loading) {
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
        } else {
            if (::hud.isInitialized) {
                hud.dismiss()
            }
        }
    }

    val dataInfoAddCar: ArrayList<DataInfoModel>
        get() {
            val result = ArrayList<DataInfoModel>()
            return result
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
        // Requires the arguments bundle that create() sets; without it this line throws.
        mKey = args!!.getString(ARG_KEY)
        val page = mCallbacks!!.onGetPage(mKey)
        // create() sets model directly; an instance built any other way has null here and takes
        // the model from the activity, if it implements ReviewFragment.Callbacks and returns a
        // KaskoWizardModel.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? KaskoWizardModel
        // The page registered under mKey must be a KaskoCarGrnzPage, otherwise this cast throws.
        mPage = page as KaskoCarGrnzPage
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.fragment_car_grnz, container, false)
        val textView = rootView.findViewById<View>(android.R.id.title) as TextView
        textView.text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onShow() {

    }

    override fun validate() {}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores a number already in the model; the text is set before the mask listener is
        // attached, so the listener does not fire and the lookup is started here instead.
        if (model!!.grnz != null && model!!.grnz!!.isNotEmpty()) {
            view.findViewById<EditText>(R.id.textInputEditTextGosNumber)
                    .setText(model!!.grnz)
            loadCarByGrnz(model!!.grnz!!)
            view.findViewById<ImageView>(R.id.icon_grnz_valid)
                    .setImageResource(R.drawable.done_circle)
        }

        // Assigning filters replaces any filters declared in the layout with just the upper-case
        // filter.
        view.findViewById<EditText>(R.id.textInputEditTextGosNumber).filters =
                arrayOf<InputFilter>(InputFilter.AllCaps())

        getView()!!.findViewById<EditText>(R.id.textInputEditTextGosNumber)
                .addTextChangedListener(EditTextGovNumberMask.insert(view.findViewById(R.id.textInputEditTextGosNumber), true) { s ->
                    if (s != null) {
                        // The model keeps the text as shown, while the request below receives it
                        // with spaces removed.
                        model!!.grnz = s as String
                        val possible: String = s.replace(" ", "")
                        // Every change that leaves a complete value starts another request;
                        // incomplete input only switches the icon to required_circle and leaves
                        // the last loaded car in the model.
                        if (EditTextGovNumberMask.isComplete(possible, true)) {
                            loadCarByGrnz(possible)
                            view.findViewById<ImageView>(R.id.icon_grnz_valid)
                                    .setImageResource(R.drawable.done_circle)
                        } else {
                            view.findViewById<ImageView>(R.id.icon_grnz_valid)
                                    .setImageResource(R.drawable.required_circle)
                        }
                    }
                })

        getView()!!.findViewById<ImageView>(R.id.imageViewInfoGosNumber).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        MaterialDialog.Builder(activity!!)
                                .customView(R.layout.dialog_gos_number, true)
                                .positiveText(R.string.ok)
                                .show()
                    }

                }
        )
    }

    /**
     * Makes the same host check as the Activity overload and then calls onShow, whose body is
     * empty.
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
         * The model is set on the instance rather than in the bundle, so only this path provides
         * it before onCreate.
         */
        fun create(key: String, model: KaskoWizardModel): KaskoCarGrnzFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = KaskoCarGrnzFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

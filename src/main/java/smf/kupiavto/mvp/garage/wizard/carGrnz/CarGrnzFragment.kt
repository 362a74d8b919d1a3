/*
 * Builds a wizard page where the user types a vehicle plate into a masked field. Once the mask
 * reports a complete plate, it asks the penalty API for the car and stores the result in the
 * shared CreateCarModel. The model comes from create, or from the activity's
 * ReviewFragment.Callbacks in onCreate when it is missing. loadingGrnzIndicator sets
 * model.updatingGrnz, which CarGrnzPage.isCompleted reads to hold the wizard while a lookup runs.
 * onAttach must store the callbacks before onCreate uses them to resolve the page by key.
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
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarGrnzFragment : Fragment(), KaskoPageInterface {
    companion object {
        private const val ARG_KEY = "post_car_tech_details"

        /**
         * The model is assigned straight to the instance rather than put in the Bundle, so a
         * fragment the system recreates starts with a null model and relies on the fallback in
         * onCreate.
         */
        fun create(key: String, model: CreateCarModel): CarGrnzFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = CarGrnzFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    // Rejects any input containing whitespace
    private fun filterWhitespace(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Follows the InputFilter contract: returning "" drops the whole inserted span if any
        // character is whitespace, while null keeps it unchanged, so pasting "AB 12" inserts
        // nothing.
        for (i in start until end) {
            if (Character.isWhitespace(source[i])) {
                return ""
            }
        }
        return null
    }

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val ret = ArrayList<DataInfoModel>()
        return ret
    }

    lateinit var adapter: DataInfoListAdapter
    private var listData = ArrayList<DataInfoModel>()
    private var selectedPos = 0
// ---------------------- Grnz -----------------------------------------

    fun loadCarByGrnz(grnz: String) {
        // The indicator is raised before the request and lowered in both the success and error
        // callbacks, so updatingGrnz goes back to false when the call ends either way.
        loadingGrnzIndicator(true)
        val data = JsonObject()
        val params = JsonObject()
        // The request body is a JSON string shaped like
        // {"command":"get_car_by_grnz","params":{"grnz":"<plate>"}}.
        data.addProperty("command", "get_car_by_grnz")
        params.addProperty("grnz", grnz)
        data.add("params", params)
        val strDataCar = data.toString()
        BaseActivity.showLog("DataStr", strDataCar)

        val api = AvtoVseApplication.penaltyApi
        // The network call runs on the io scheduler and the result is handled on the main thread,
        // so the model writes and HUD changes happen on the UI thread.
        api.getCar(strDataCar).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            loadingGrnzIndicator(false)
            // Only status 200 replaces model.car, and the new car's code is then cleared; other
            // statuses and errors leave the previous car untouched.
            if (it.status == 200) {
                model!!.car = it.carByGrnz
                model!!.car.code = ""
            }
        }, {
            loadingGrnzIndicator(false)
        })
    }

    // ---------------------- Progress -----------------------------------------

    lateinit var hud: KProgressHUD
    fun loadingGrnzIndicator(status: Boolean) {
        // CarGrnzPage.isCompleted reads this flag, so the page cannot complete while it is true.
        model!!.updatingGrnz = status
        if (status) {
            // The HUD is built once and reused. Because it is cancellable, the user can hide it,
            // but that does not clear updatingGrnz, which changes only when the request finishes.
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
        } else {
            if (this::hud.isInitialized) {
                hud.dismiss()
            }
        }
    }

    // -----------------------OVERRIDE---------------------------------------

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
        // The !! assumes the fragment was built through create, which is what puts ARG_KEY in the
        // arguments.
        mKey = args!!.getString(ARG_KEY)

        // Needs mCallbacks from onAttach, and the cast throws if the key maps to a page of another
        // type.
        val mPageObj = mCallbacks!!.onGetPage(mKey) as CarGrnzPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarModel
        mPage = mPageObj
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_car_grnz, container, false)

        val textViewMain = rootView.findViewById<View>(android.R.id.title) as TextView
        textViewMain.text = mPage!!.title

        if (model != null) {
            // For any car type other than "AUTOMOBILE", the heading switches to the generic
            // transport-plate wording.
            if (model!!.getCarType() != "AUTOMOBILE") {
                rootView.findViewById<TextView>(R.id.textViewTitleGos).text = AvtoVseApplication.cx.resources.getString(R.string.a_gos_nomer_transporta)
            }
        }
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores a previously entered plate, marking it done, only when the model, car and a
        // non-empty govNumber all exist.
        if (model != null) {
            if (model!!.car != null) {
                if (model!!.car.govNumber != null) {
                    if (model!!.car.govNumber.isNotEmpty()) {

                        view?.findViewById<EditText>(R.id.textInputEditTextGosNumber)!!.setText(model!!.car.govNumber)
                        view.findViewById<ImageView>(R.id.imageDone).setImageResource(R.drawable.done_circle)

                    }
                }
            }
        }

        // Assigning the array replaces any existing filters; AllCaps upper-cases typed letters
        // before the mask watcher sees them.
        view?.findViewById<EditText>(R.id.textInputEditTextGosNumber)!!.filters = arrayOf(InputFilter.AllCaps())

        view.findViewById<EditText>(R.id.textInputEditTextGosNumber)!!
            .addTextChangedListener(EditTextGovNumberMask.insert(view.findViewById(R.id.textInputEditTextGosNumber), true) { it ->
                if (it != null) {
                    if (model != null) {
                        if (model!!.car != null) {
                            // The model keeps the masked text with its spaces, while the lookup
                            // and the completeness check use the same characters with spaces
                            // removed.
                            model!!.car.govNumber = it as String
                            val govNumberNoSpaces = it.replace(" ", "")

                            if (EditTextGovNumberMask.isComplete(govNumberNoSpaces, true)) {
                                // Each edit that leaves the plate complete sends a new lookup.
                                // Incomplete input sends nothing and resets the icon to required.
                                loadCarByGrnz(govNumberNoSpaces)
                                view.findViewById<ImageView>(R.id.imageDone).setImageResource(R.drawable.done_circle)

                            } else {
                                view.findViewById<ImageView>(R.id.imageDone).setImageResource(R.drawable.required_circle)
                            }
                        }
                    }
                }
            }
            )

        view.findViewById<ImageView>(R.id.imageViewInfoGosNumber).setOnClickListener {
            MaterialDialog.Builder(activity!!)
                .customView(R.layout.dialog_gos_number, true)
                .positiveText(R.string.ok)
                .show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This overload runs alongside the Activity one on platforms that call both; it checks the
        // host activity but casts the context itself.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks?
        onShow()
    }

    override fun validate() {
    }

    override fun onShow() {
    }

    private var mKey: String? = null
    private var mPage: CarGrnzPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    /**
     * Shared with CarGrnzPage, which reads updatingGrnz from the same instance.
     */
    private var model: CreateCarModel? = null

}

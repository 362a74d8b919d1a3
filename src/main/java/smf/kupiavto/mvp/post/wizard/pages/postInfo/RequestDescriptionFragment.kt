/*
 * Wizard page fragment that shows a one- or two-row form for a CreateRequestModel and writes what
 * the user enters back into that model. The model comes from create(), or from the hosting
 * activity in onCreate if create() did not set it. The page object comes from the activity's
 * PageFragmentCallbacks, which onAttach must store before onCreate runs. onViewCreated fills
 * listData from getDataInfoAddCar and wires row clicks. Text rows update request.descr through
 * their callbacks, and the date picker sets request.car.insuranceDate, which
 * RequestDescriptionPage.isCompleted then checks.
 */
package smf.kupiavto.mvp.post.wizard.pages.postInfo

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_post_info.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel

class RequestDescriptionFragment : Fragment(), KaskoPageInterface {
    /**
     * Shared request model; every later access uses !!, so it must be set by create() or by the
     * fallback in onCreate before any view work.
     */
    private var model: CreateRequestModel? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    lateinit var adapter: DataInfoListAdapter
    private var mPage: RequestDescriptionPage? = null
    private var selectedPos: Int = 0
    /**
     * Passed to the adapter by reference, so rows added after the adapter is built only appear
     * once notifyDataSetChanged runs.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    override fun validate() {

    }
    /**
     * Builds rows by service. For "insurance" it returns a date row keyed "insuranceDate" with
     * type 16, which the click listener reacts to, plus a message row. For any other service it
     * returns one description row whose hint depends on type.
     */
    fun getDataInfoAddCar():ArrayList<DataInfoModel>{
        var data = ArrayList<DataInfoModel>()
        val currencySign = PreferenceHelper.defaultPrefs(activity!!)
            .getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")
        if (model!!.service=="insurance") {
            data.add(
                DataInfoModel(
                    null, AvtoVseApplication.cx.resources.getString(R.string.insrurance_until), "",
                    "insuranceDate", "", false, 16, false, "", false
                )
            )
            data.add(
                DataInfoModel(
                    null, AvtoVseApplication.cx.resources.getString(R.string.a_soobschenie_menedzheru),
                    AvtoVseApplication.cx.resources.getString(R.string.a_esli_zhelaete_vy_mozhete_dobaviti_soobschenie_menedzheru_naprimer_dobryy_deni_nuzhna_strahovka_dlya_toyota_camry_2017_goda_iin_750228000000),
                    "description",
                    null,
                    false,
                    13, false, "", false,
                    cleanCallback = MyCallback {
                        // Clearing the field empties descr in the model, so the page's completion
                        // check sees the text as missing.
                        model!!.request.descr = ""
                    },
                    textChangedCallback = MyCallback {
                        model!!.request.descr = it.toString()
                    }
                )
            )
        }else{
            // Default hint, replaced below when type is "services".
            var hint = AvtoVseApplication.cx.resources.getString(R.string.a_opishite_vashu_zayavku_kak_mozhno_podrobnee_naprimer_nuzhen_kontraktnyy_dvigateli)
            if (model!!.type == "services") {
                hint = AvtoVseApplication.cx.resources.getString(R.string.a_opishite_vashu_zayavku_kak_mozhno_podrobnee_naprimer_nuzhno_pomenyati_ammortizatory)
            }
            data.add(
                DataInfoModel(
                    null, getString(R.string.post_prodam_description)
                    , if (model!!.request.descr.isNotEmpty()) null else hint
                    ,
                    "description", if (model!!.request.descr.isNotEmpty()) model!!.request.descr else null,
                    true
                    , 13, false, "", false,
                    cleanCallback = MyCallback {
                        model!!.request.descr = ""
                    }, textChangedCallback = MyCallback {
                        model!!.request.descr = it.toString()
                    }
                )
            )
        }
        return data
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set by create(); an instance built any other way throws here.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        // Relies on onAttach having stored mCallbacks; the page for this key must be a
        // RequestDescriptionPage or the cast throws.
        mPage = mCallbacks!!.onGetPage(mKey) as RequestDescriptionPage
        // The as? casts leave model null if the activity is not a ReviewFragment.Callbacks or
        // returns another model type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateRequestModel
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.fragment_post_info, container, false)

        // Title follows type: "parts" and "services" get fixed strings, and anything else uses the
        // page title.
        if (model!!.type=="parts"){
            rootView.findViewById<TextView>(android.R.id.title).setText(AvtoVseApplication.cx.resources.getString(R.string.parts_description))

        }else if (model!!.type=="services"){
            rootView.findViewById<TextView>(android.R.id.title).setText(AvtoVseApplication.cx.resources.getString(R.string.services_description))

        }else
            rootView.findViewById<TextView>(android.R.id.title).setText(mPage!!.title)
        return rootView
    }

    override
    fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override
    fun onDetach() {
        super.onDetach()
        // Drops the activity reference so the fragment does not keep it after detaching.
        mCallbacks = null
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val llm = LinearLayoutManagerWithSmoothScroller(activity!!)
        recyclerViewCarDetails.layoutManager = llm
        recyclerViewCarDetails.isNestedScrollingEnabled = false
        // The list is still empty here; it is filled right after and the adapter is notified.
        adapter = DataInfoListAdapter(activity!!, listData)
        recyclerViewCarDetails.adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // Only rows of type 16 react, and among them only the "insuranceDate" key opens a picker;
        // other clicks just update selectedPos.
        adapter.setOnClickListener { pos, i ->
            val item = listData!![pos]
            selectedPos = pos
            if (item.type == 16) {
                when (item.key) {
                    "insuranceDate" -> {
                        val myCalendar = Calendar.getInstance()
                        val date =
                            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                                myCalendar.set(Calendar.YEAR, year)
                                myCalendar.set(Calendar.MONTH, monthOfYear)
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                // The model gets dd.MM.yyyy with Locale.US, so digits and order
                                // stay fixed whatever the device locale. The row shows dd MMM yyyy
                                // in the device locale, with a localized month abbreviation. Both
                                // DatePicker and Calendar months are zero-based, so monthOfYear is
                                // set directly.
                                model!!.request.car.insuranceDate =
                                    SimpleDateFormat("dd.MM.yyyy", Locale.US).format(myCalendar.time)

                                val txtValue =
                                    SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(myCalendar.time)
                                item.txtValue = txtValue
                                item.value = txtValue
                                adapter.notifyDataSetChanged()
                            }
                        // Selectable range runs from now to one year ahead.
                        val maxDateCalendar = Calendar.getInstance()
                        maxDateCalendar.add(Calendar.YEAR, 1)
                        // myCalendar is fresh here, so the picker opens on today.
                        val dd = DatePickerDialog(
                            activity!!, date, myCalendar
                                .get(Calendar.YEAR), myCalendar
                                .get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)
                        )
                        dd.datePicker.minDate = Date().time
                        dd.datePicker.maxDate = maxDateCalendar.timeInMillis
                        dd.show()
                    }
                }
            }
        }
    }

    override
    fun onAttach(context: Context) {
        super.onAttach(context)
        // Checks the host activity, then casts context, so it assumes the context is that same
        // activity.
        if (this.activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = context as PageFragmentCallbacks

        onShow();
    }

    override
    fun onShow() {
    }

    companion object {
        private const val ARG_KEY = "post_car_model"
        /**
         * The model is set on the instance rather than stored in arguments, so a fragment the
         * system recreates starts with model null and depends on the fallback in onCreate.
         */
        fun create(key:String, model: CreateRequestModel): RequestDescriptionFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            return RequestDescriptionFragment().apply {
                arguments = args
                this.model = model
            }
        }
    }
}

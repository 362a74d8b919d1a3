/*
 * Shows one wizard page where the user enters a car body number, stores it in the shared
 * VinCheckModel's request.body_num, and can copy the VIN from the same request instead. create()
 * puts the page key in the arguments and hands the model over through a field. onCreate resolves
 * the page object and, if needed, recovers the model from the host. onCreateView fills in the
 * labels and toggles. onViewCreated restores any saved body number, limits input, and attaches a
 * TextWatcher that writes every edit back into the model. setupVin runs again whenever the pager
 * changes menu visibility, so a value set elsewhere reappears.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.vinCheck.VinCheckModel

class VinCarBodyFragment : androidx.fragment.app.Fragment(), KaskoPageInterface {
    companion object {
        private const val ARG_KEY = "post_car_tech_details"
        fun create(key: String, model: VinCheckModel): VinCarBodyFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = VinCarBodyFragment()
            fragment.arguments = args
            // The model is kept only in a field and not in the arguments Bundle, so a fragment
            // re-created by the framework starts with a null model and depends on the fallback in
            // onCreate.
            fragment.model = model
            return fragment
        }
    }

    lateinit var adapter: DataInfoListAdapter
    private var model: VinCheckModel? = null
    private var mPage: VinCarBodyPage? = null
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var listData: ArrayList<DataInfoModel> = arrayListOf()
    private var selectedPos = 0

    val dataInfoAddCar: ArrayList<DataInfoModel>
        get() = arrayListOf()


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity must implement PageFragmentCallbacks, because onCreate looks up its
        // page through mCallbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        this.mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are non-null only when the fragment was built through create(); any other
        // construction throws here.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        // The key must resolve to a VinCarBodyPage, otherwise the cast throws ClassCastException.
        mPage = mCallbacks!!.onGetPage(mKey) as VinCarBodyPage
        // This recovers the model from a host implementing ReviewFragment.Callbacks when the field
        // is still null. If the host does not implement it, or returns another type, model stays
        // null.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? VinCheckModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_car_vin, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        // These labels are read through the application context held in AvtoVseApplication.cx, not
        // through the fragment's own context.
        rootView.findViewById<TextView>(R.id.textViewTitleGos).text = AvtoVseApplication.cx.resources.getString(R.string.a_nomer_kuzova)
        rootView.findViewById<ImageView>(R.id.imageViewInfoGosNumber).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.subActionRow).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.textViewEnableSubAction).text = AvtoVseApplication.cx.resources.getString(R.string.a_nomer_kuzova_takoy_zhe_kak_i_vin_kod)


        // The checkbox keeps its state in isSelected. Selecting it copies request.vin into the
        // field and hides the demo block. Deselecting it shows the block again but leaves the
        // copied text in place.
        rootView.findViewById<TextView>(R.id.checkboxEnableSubAction).setOnClickListener {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                // Because the TextWatcher is attached, this setText also saves the VIN as
                // body_num. A null model or VIN gives an empty field.
                view!!.findViewById<EditText>(R.id.textInputEditTextVINNumber).setText(model?.request?.vin)
                view!!.findViewById<LinearLayout>(R.id.demoLayout).visibility = View.GONE

            } else {
                view!!.findViewById<LinearLayout>(R.id.demoLayout).visibility = View.VISIBLE
            }
        }

        rootView.findViewById<ImageView>(R.id.imageViewInfoRegNumber).visibility = View.GONE


        (rootView.findViewById<View>(R.id.showDemoLayout) as TextView).also { btn ->
            val demoLayout = rootView.findViewById<LinearLayout>(R.id.demoLayout)
            val balloonDescription = rootView.findViewById<TextView>(R.id.vinDescriptionText)
            // The explanation block starts hidden until the user taps the showDemoLayout text.
            demoLayout.visibility = View.GONE
            rootView.findViewById<TextView>(R.id.showDemoLayout).text = AvtoVseApplication.cx.resources.getString(R.string.a_chto_takoe_nomer_kuzova_i_gde_ego_posmotreti)
            rootView.findViewById<TextView>(R.id.vinDescriptionText).also {
                balloonDescription?.text = AvtoVseApplication.cx.resources.getString(R.string.a_v_chastyh_sluchayah_v_tehpasporte_ts_polya_vin_kod_i_nomer_kuzova_odinakovye_esli_eto_tak_nazhmite_galochku_nomer_kuzova_takoy_zhe_kak_i_vin_kod_i_pole_zapolnitsya_avtomaticheski_iz_predyduschey_stranitsy)
            }

            btn.setOnClickListener {
                // Any state other than VISIBLE, including INVISIBLE, switches to VISIBLE, so the
                // block alternates between VISIBLE and GONE.
                demoLayout.visibility = when (demoLayout.visibility) {
                    View.VISIBLE -> View.GONE
                    else -> View.VISIBLE
                }

            }
        }

        rootView.findViewById<ImageView>(R.id.examplePic).setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.tp_vin_body))

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupVin runs before the watcher is attached, so restoring the saved text does not write
        // it back into the model.
        setupVin()


        /**
         * add maximum characters to edit text VinNumber
         */
        this.view!!.findViewById<EditText>(R.id.textInputEditTextVINNumber).apply {
            // Input is upper-cased as it is typed and cut off at 17 characters. For example,
            // pasting 20 characters keeps only the first 17.
            filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(17))
        }

        this.view!!.findViewById<EditText>(R.id.textInputEditTextVINNumber).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The watcher detaches itself while it handles the change and reattaches at the
                // end, so any text change made inside the handler cannot call it again.
                this@VinCarBodyFragment.view!!.findViewById<EditText>(R.id.textInputEditTextVINNumber).removeTextChangedListener(this)
                s?.let {
                    try {
                        // The text is stored as shown, spaces included. A null model throws here,
                        // and the catch only prints the stack trace.
                        model!!.request.body_num = s.toString()
                        s.toString().replace(" ", "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                this@VinCarBodyFragment.view!!.findViewById<EditText>(R.id.textInputEditTextVINNumber).addTextChangedListener(this)
            }

        })

        this.view!!.findViewById<ImageView>(R.id.imageViewInfoGosNumber).setOnClickListener {
            MaterialDialog.Builder(activity!!)
                .customView(R.layout.dialog_vin_numver, true)
                .positiveText(R.string.ok)
                .show()
        }

    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // If setupVin runs before the view exists, its view!! throws; the exception is swallowed
        // so that pager callbacks can arrive at any time.
        try {
            setupVin()
        } catch (e: Exception) {
        }
    }

    /**
     * Text is written only when model, request and body_num are all non-null and body_num is
     * non-empty. An empty body_num leaves whatever the field already shows.
     */
    fun setupVin() {
        model?.let {
            if (it.request != null) {
                it.request.body_num?.let { vin ->
                    if (vin.isNotEmpty()) {
                        view!!.findViewById<EditText>(R.id.textInputEditTextVINNumber).setText(vin)
                    }
                }
            }
        }

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // The check above tests activity, while this cast uses context. Both refer to the host, so
        // they must implement the same interface.
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    /**
     * onShow and validate implement KaskoPageInterface with empty bodies, so the call from
     * onAttach and any validation request do nothing here.
     */
    override fun onShow() {

    }

    override fun validate() {

    }


}

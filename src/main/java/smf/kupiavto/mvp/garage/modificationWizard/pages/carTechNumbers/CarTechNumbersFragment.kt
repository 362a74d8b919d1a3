/*
 * Shows one wizard page where the user types a vehicle VIN, and keeps that VIN in step with the
 * shared SNCreateCarModel. The page object comes from the host activity through
 * PageFragmentCallbacks, using the key stored in the arguments. The model either arrives through
 * create() or is pulled from the host in onCreate. Each edit is written straight into
 * model.post.car.vin. When the pager changes this page's menu visibility, the stored VIN is copied
 * back into the field.
 */
package smf.kupiavto.mvp.garage.modificationWizard.pages.carTechNumbers

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import java.util.ArrayList

import smf.kupiavto.R
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarTechNumbersFragment : Fragment(), KaskoPageInterface {
    private var mPage: CarTechNumbersPage? = null
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    private var selectedPos = 0
    private var listData = ArrayList<DataInfoModel>()
    /**
     * Builds and returns a new empty list on each call; it neither reads nor changes listData.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        return ArrayList<DataInfoModel>()
    }

    private var model: SNCreateCarModel? = null
    lateinit var adapter: DataInfoListAdapter

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the arguments Bundle that create() sets; without it the !! throws a
        // NullPointerException.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as CarTechNumbersPage
        // A model passed in by create() lives only in a field, not in the arguments, so after the
        // system recreates the fragment it is null and is fetched from the host instead. If the
        // host is not a ReviewFragment.Callbacks, or returns another type, the model stays null.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreateCarModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_car_tech_numbers, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rejects any input that contains whitespace
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            run {
                for (i in start until end) {
                    if (Character.isWhitespace(source[i])) {
                        // Returning an empty string drops the whole inserted chunk, so pasting "AB
                        // C" inserts nothing; returning null below keeps the source as typed.
                        return@InputFilter ""
                    }
                }
            }
            null
        }
        // Filters run in array order: the whitespace check, then the 17-character cap, then
        // upper-casing, so typing "abc" yields "ABC".
        requireView().findViewById<TextInputEditText>(R.id.textInputEditTextVin).filters = arrayOf(filter, InputFilter.LengthFilter(17), InputFilter.AllCaps())
        requireView().findViewById<TextInputEditText>(R.id.textInputEditTextVin).addTextChangedListener(object : TextWatcher {
            // Writes every edit into the model only when both the model and its car exist; edits
            // made while either is null are not kept anywhere else.
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    if (model != null) {
                        if (model!!.post.car != null) {
                            model!!.post.car.vin = s.toString()
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        requireView().findViewById<ImageView>(R.id.imageViewInfoVin).setOnClickListener { MaterialDialog.Builder(requireActivity()).customView(R.layout.dialog_vin_numver, true).positiveText(R.string.ok).show() }

    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Runs whenever the pager toggles this page, including before the view exists, when
        // requireView throws; any such exception is ignored. Setting the text fires
        // afterTextChanged, which writes the same VIN back to the model.
        try {
            if (model != null) {
                if (model!!.post.car != null) {
                    if (model!!.post.car.vin != null) {
                        requireView().findViewById<TextInputEditText>(R.id.textInputEditTextVin).setText(model!!.post.car.vin)
                    }
                }
            }
        } catch (e: Exception) {

        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The check is made on the fragment's current host activity, while the callbacks are taken
        // from the context argument.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks?

        onShow()
    }

    override fun onShow() {

    }

    override fun validate() {

    }

    companion object {

        private val ARG_KEY = "post_car_tech_details"

        fun create(key: String, model: SNCreateCarModel): CarTechNumbersFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = CarTechNumbersFragment()
            fragment.model = model

            fragment.arguments = args
            return fragment
        }
    }
}

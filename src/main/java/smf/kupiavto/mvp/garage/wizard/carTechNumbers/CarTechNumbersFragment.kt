/*
 * Fragment for a wizard step that edits the vehicle VIN held in a shared CreateCarModel. create
 * puts the page key into the arguments and sets the model directly as a field. onCreate resolves
 * the CarTechNumbersPage through the activity's PageFragmentCallbacks and, if the model is still
 * null, asks the activity for it. The VIN field strips nothing but rejects whitespace, caps length
 * and uppercases, and each edit is written to model.car.vin. setMenuVisibility copies the stored
 * VIN back into the field.
 */
package smf.kupiavto.mvp.garage.wizard.carTechNumbers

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

import smf.kupiavto.R
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarTechNumbersFragment : Fragment(), KaskoPageInterface {
    private var mPage: CarTechNumbersPage? = null
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Returns a new empty list on each call.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> = ArrayList()
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var model: CreateCarModel? = null
    private var selectedPos: Int = 0
    lateinit var adapter: DataInfoListAdapter

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Both onAttach overloads require the host activity to implement PageFragmentCallbacks,
        // which onCreate dereferences with !!.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Throws if the fragment was made without arguments, so instances should come from create.
        mKey = args!!.getString(ARG_KEY)
        // The page registered under this key must be a CarTechNumbersPage, or the cast throws.
        mPage = mCallbacks!!.onGetPage(mKey) as CarTechNumbersPage
        // The model is not stored in the arguments, so it is null unless create set it; the
        // activity then supplies it.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val rootView = inflater
                .inflate(R.layout.fragment_car_tech_numbers, container, false)
        ((rootView.findViewById(android.R.id.title)) as TextView)
                .text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rejects any inserted text that contains whitespace
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                if (Character.isWhitespace(source[i])) {
                    // Returning "" drops the whole inserted chunk, so pasting "AB C" inserts
                    // nothing, while returning null keeps the input as typed.
                    return@InputFilter ""
                }
            }
            null
        }
        requireView().findViewById<TextInputEditText>(R.id.textInputEditTextVin)
                .filters = arrayOf(filter, InputFilter.LengthFilter(17), InputFilter.AllCaps())
        requireView().findViewById<TextInputEditText>(R.id.textInputEditTextVin)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        if (s != null) {
                            if (model != null) {
                                if (model!!.car != null) {
                                    // Stores the full current text on every change, including text
                                    // set programmatically in setMenuVisibility.
                                    model!!.car.vin = s.toString()
                                }
                            }
                        }
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }
                })

        requireView().findViewById<ImageView>(R.id.imageViewInfoVin).setOnClickListener {
            // The info icon opens a dialog with a custom layout and a single OK button.
            MaterialDialog.Builder(activity!!)
                    .customView(R.layout.dialog_vin_numver, true)
                    .positiveText(R.string.ok)
                    .show()
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // requireView throws when the view does not exist yet; the catch swallows that and any
        // other failure here.
        try {
            if (model != null) {
                if (model!!.car != null) {
                    if (model!!.car.vin != null)
                        requireView().findViewById<TextInputEditText>(R.id.textInputEditTextVin)
                                .setText(model!!.car.vin)
                }
            }
        } catch (ignored: Exception) {

        }
    }

    override fun onShow() {

    }

    override fun validate() {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        // onShow is empty in this class.
        onShow()

    }

    companion object {
        private const val ARG_KEY = "post_car_tech_details"
        fun create(key: String, model: CreateCarModel): CarTechNumbersFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = CarTechNumbersFragment()
            fragment.arguments = args
            // The model travels only in this field, not in the Bundle.
            fragment.model = model
            return fragment
        }
    }
}

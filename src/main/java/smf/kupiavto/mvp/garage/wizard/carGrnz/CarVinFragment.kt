/*
 * Wizard page fragment where the user types a car VIN, which is written straight into the shared
 * CreateRequestModel at request.car.vin. The model comes from create() or, when that field is
 * still null, from the hosting activity as ReviewFragment.Callbacks. The page object is looked up
 * through PageFragmentCallbacks using the key stored in the arguments. onViewCreated fills the
 * field from the model, then a TextWatcher keeps the model in sync and switches the status dot.
 * setMenuVisibility runs setupVin again so the field shows the model's VIN when the page is shown.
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
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import kotlinx.android.synthetic.main.fragment_car_vin.*

import smf.kupiavto.R
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel

class CarVinFragment : Fragment(), KaskoPageInterface {
    private var mKey: String? = null
    private var mPage: CarVinPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    lateinit var adapter: DataInfoListAdapter

    private var model: CreateRequestModel? = null
    private var selectedPos: Int = 0

    private var listData: ArrayList<DataInfoModel> = ArrayList()

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val lstData: ArrayList<DataInfoModel> = ArrayList()

        return lstData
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
        // Requires arguments set by create(); a fragment built any other way fails here.
        mKey = arguments!!.getString(ARG_KEY)
        // The cast fails unless the page registered under this key is a CarVinPage.
        mPage = mCallbacks!!.onGetPage(mKey) as CarVinPage
        // create() assigns model directly and it is not saved in the arguments, so a recreated
        // fragment gets it from the activity here.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateRequestModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val rootView: View =
            inflater!!.inflate(
                R.layout.fragment_car_vin,
                container, false
            )

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the watcher is attached, so filling the field from the model does not write
        // the same value back.
        setupVin()
        // With AllCaps and a 17-character cap, the watcher's length check below can only be met by
        // exactly 17 non-space characters.
        textInputEditTextVINNumber.filters = arrayOf(
            InputFilter.AllCaps(),
            InputFilter.LengthFilter(17)
        )
        // Store the entered VIN and mark it complete once it has 17 characters
        textInputEditTextVINNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The watcher is detached while it handles the change and reattached at the end,
                // so changes made during handling do not re-enter it.
                textInputEditTextVINNumber.removeTextChangedListener(this)
                s?.let {
                    try {
                        model!!.request.car.vin = s.toString()
                        // Spaces are stripped before counting. For example, 17 characters with no
                        // spaces show the done dot, but 17 characters that include one space count
                        // as 16 and show the required dot.
                        if (s.toString().replace(" ", "").length == 17) {
                            view.findViewById<ImageView>(R.id.imageViewNumberDot).setImageResource(R.drawable.done_circle)
                        } else {
                            view.findViewById<ImageView>(R.id.imageViewNumberDot).setImageResource(R.drawable.required_circle)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                textInputEditTextVINNumber.addTextChangedListener(this)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        imageViewInfoGosNumber.setOnClickListener {
            MaterialDialog.Builder(activity!!)
                .customView(R.layout.dialog_vin_numver, true)
                .positiveText(R.string.ok)
                .show()
        }
    }

    /**
     * Fills the field only when the model has a non-empty VIN. The dot is set to done only at
     * exactly 17 characters and is otherwise left unchanged. The view!! call throws if the view
     * does not exist yet.
     */
    fun setupVin() {
        if (model != null) {
            if (model!!.request.car != null) {
                if (model!!.request.car.vin != null) {
                    if (model!!.request.car.vin.length != 0) {
                        var txtGos: EditText? = view!!.findViewById(R.id.textInputEditTextVINNumber)
                        txtGos!!.setText(model!!.request.car.vin)
                        if (model!!.request.car.vin.length == 17)
                            view?.findViewById<ImageView>(R.id.imageViewNumberDot)?.setImageResource(R.drawable.done_circle)
                    }
                }
            }
        }
    }

    override fun validate() {

    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // This can be called before the view exists, so the exception from setupVin is swallowed.
        try {
            setupVin()
        } catch (e: Exception) {
        }
    }

    override fun onShow() {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // After the check, the callbacks reference is taken from the context.
        mCallbacks = context as PageFragmentCallbacks?
        onShow()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to a detached activity.
        mCallbacks = null
    }

    companion object {
        private val ARG_KEY = "post_car_tech_details"
        fun create(key: String, model: CreateRequestModel): CarVinFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment =
                CarVinFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

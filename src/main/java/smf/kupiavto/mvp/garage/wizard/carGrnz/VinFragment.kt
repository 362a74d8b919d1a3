/*
 * A wizard page where the user types a vehicle VIN, which is written straight into the shared
 * VinCheckModel that VinPage checks for completion. The hosting activity must implement
 * PageFragmentCallbacks, because onAttach stores it and onCreate uses it to look up the VinPage by
 * the key from the arguments bundle. The model comes from create() or, failing that, from the
 * activity's ReviewFragment.Callbacks. onViewCreated first restores the saved VIN via setupVin and
 * then attaches the TextWatcher, so that restore does not echo back through the watcher. setupVin
 * also runs again whenever the pager changes this page's menu visibility.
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
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import smf.kupiavto.R
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.vinCheck.VinCheckModel

class VinFragment : Fragment(), KaskoPageInterface {
    lateinit var adapter: DataInfoListAdapter
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var selectedPos = 0
    private var mKey: String? = null
    private var mPage: VinPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * The same VinCheckModel instance held by VinPage when built through create(); edits to
     * request.vin and noVin land there.
     */
    private var model: VinCheckModel? = null


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        try {
            mCallbacks = activity as PageFragmentCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as VinPage
        // Fills the model only when create() did not set it, e.g. an instance rebuilt by the
        // no-arg constructor, which keeps the arguments bundle but not the field.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? VinCheckModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_car_vin, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title;

        val tvShowDemo = rootView.findViewById<View>(R.id.showDemoLayout) as TextView;
        val demoLayout = rootView.findViewById<View>(R.id.demo_layout) as LinearLayout;
        // The demo layout toggles between shown and gone on each tap of the link text.
        tvShowDemo.setOnClickListener {
            if (demoLayout.visibility == View.VISIBLE) {
                demoLayout.visibility = View.GONE;
            } else {
                demoLayout.visibility = View.VISIBLE;
            }
        }
        return rootView
    }

    /**
     * Builds and returns a new empty list on every call; the local shadows the listData field.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val listData = ArrayList<DataInfoModel>()

        return listData
    }

    override fun validate() {

    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupVin()
        // Assigning filters replaces any filters set in the layout; typed letters become upper
        // case and input stops at 17 characters.
        view.findViewById<EditText>(R.id.textInputEditTextVINNumber).filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(17))
        view.findViewById<EditText>(R.id.textInputEditTextVINNumber).addTextChangedListener(object : TextWatcher {


            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The watcher detaches itself while it runs and reattaches at the end, so a text
            // change made in between would not call it again.
            override fun afterTextChanged(editable: Editable?) {
                // Remove listener
                requireView().findViewById<EditText>(R.id.textInputEditTextVINNumber).removeTextChangedListener(this)

                try {
                    if (null != editable) {
                        // If model is null, the !! throws, the catch prints the stack trace, and
                        // the icon and cursor stay unchanged.
                        model!!.request.vin = editable.toString()

                        // Spaces are ignored when counting: 11 remaining characters shows the done
                        // icon, 10 shows the required icon; setupVin instead marks done only at
                        // exactly 17.
                        if (editable.toString().replace(" ", "").length > 10) {
                            view.findViewById<ImageView>(R.id.imageViewNumberDot).setImageResource(R.drawable.done_circle)
                        } else {
                            view.findViewById<ImageView>(R.id.imageViewNumberDot).setImageResource(R.drawable.required_circle)
                        }
                        // Keep the cursor at the end of the text
                        requireView().findViewById<EditText>(R.id.textInputEditTextVINNumber).setSelection(requireView().findViewById<EditText>(R.id.textInputEditTextVINNumber).length())


                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                // Set Listener
                requireView().findViewById<EditText>(R.id.textInputEditTextVINNumber).addTextChangedListener(this)
            }
        })

        // The info icon opens a dialog with a custom layout and a single OK button.
        view.findViewById<ImageView>(R.id.imageViewInfoGosNumber).setOnClickListener {
            MaterialDialog.Builder(requireActivity())
                .customView(R.layout.dialog_vin_numver, true)
                .positiveText(R.string.ok)
                .show()
        }
    }


    /**
     * Checks the activity rather than the context, then casts the context; onShow is called here
     * but does nothing in this class.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (getActivity() !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks?

        onShow()
    }

    override fun onShow() {
    }

    /**
     * Every view lookup goes through view?, so before onCreateView, or after the view is gone,
     * only the model reads happen and nothing changes on screen. When called after the watcher is
     * attached, setText fires it and writes the same VIN back into the model.
     */
    fun setupVin() {
        if (model != null) {
            val vinRequest = model!!.request
            if (vinRequest.vin.isNotEmpty()) {
                view?.findViewById<EditText>(R.id.textInputEditTextVINNumber)?.setText(vinRequest.vin)

                // A shorter non-empty VIN leaves the icon as it was, whether from the layout or
                // from the watcher.
                if (vinRequest.vin.length==17){
                    view?.findViewById<ImageView>(R.id.imageViewNumberDot)?.setImageResource(R.drawable.done_circle)
                }
            }



            // Only for model type "ru" is the demo link hidden and the no-VIN row shown; other
            // types keep the default layout.
            if (model!!.type == "ru") {
                view?.findViewById<TextView>(R.id.showDemoLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.subActionRow)?.let {
                    it.visibility = View.VISIBLE

                    view?.findViewById<TextView>(R.id.textViewEnableSubAction)?.text = "У меня не указан VIN в ПТС / Тех. паспорте"
                    val checkboxNoCar = view?.findViewById<CheckBox>(R.id.checkboxEnableSubAction)
                    // A tap anywhere on the row flips the checkbox by hand and copies its state to
                    // model.noVin. Checking it pops an OK-only prompt about the body number, and
                    // the field title switches between the body-number and VIN-code strings to
                    // match.
                    it.setOnClickListener {
                        if (null != checkboxNoCar) {
                            checkboxNoCar.isChecked = !checkboxNoCar.isChecked
                            model!!.noVin = checkboxNoCar.isChecked;
                            if (checkboxNoCar.isChecked) {
                                MaterialDialog.Builder(requireContext())
                                    .title(getString(R.string.enter_body_num))
                                    .positiveText(R.string.ok)
                                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show()
                            }

                            var tvTitle = getView()?.findViewById<TextView>(R.id.textViewTitleGos);
                            if (checkboxNoCar.isChecked) {
                                tvTitle?.setText(R.string.a_nomer_kuzova_vin)
                            } else
                                tvTitle?.setText(R.string.a_vin_kod_avtomobilya)

                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * VinIntroFragment uses the same key name for its argument.
         */
        private val ARG_KEY = "post_car_tech_details"

        /**
         * The key goes in the arguments bundle, which survives recreation; the model is set only
         * on this instance's field.
         */
        fun create(key: String, model: VinCheckModel): VinFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = VinFragment()
            fragment.setArguments(args)
            fragment.model = model
            return fragment
        }
    }
    /**
     * Reruns setupVin each time the pager changes this page's menu visibility, so the field and
     * the no-VIN row reflect the current model; any exception is silently dropped.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        try {
            setupVin()
        }
        catch (e:Exception)
        {

        }
    }
}

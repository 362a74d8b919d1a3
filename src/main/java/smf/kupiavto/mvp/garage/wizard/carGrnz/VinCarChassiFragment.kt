/*
 * Handles the wizard step where the user types a chassis number into the VIN field and writes each
 * edit straight into the shared VinCheckModel's request.chassi_num. The fragment gets its page
 * from the host activity's PageFragmentCallbacks and its model from create or the activity.
 * setupVin refills the field from the model when the view is built and whenever menu visibility
 * changes. The rest of onViewCreated adapts a shared layout: it sets the title, hint and icons,
 * adds an expandable explanation, and adds a toggle that hides the input.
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
import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.vinCheck.VinCheckModel

class VinCarChassiFragment : Fragment(), KaskoPageInterface {
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: VinCarChassiPage? = null
    /**
     * Set by create before attach. If the fragment is rebuilt without create, this is null and
     * onCreate tries to get it from the activity instead.
     */
    private var model: VinCheckModel? = null
    private var listData = ArrayList<DataInfoModel>()
    private var selectedPos = 0
    lateinit var adapter: DataInfoListAdapter



    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = ArrayList<DataInfoModel>()
        return list
    }


    /**
     * Both onAttach overloads run the same host check, so mCallbacks is set before onCreate
     * dereferences it with !!.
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
        val args = arguments
        // Needs the arguments Bundle that create sets; without it this throws a
        // NullPointerException.
        mKey = args!!.getString(ARG_KEY)
        // Throws ClassCastException if the key maps to a page of another type.
        mPage =  mCallbacks!!.onGetPage(mKey) as VinCarChassiPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? VinCheckModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        // The inflated layout is shared with other steps, so onViewCreated retitles it and hides
        // the parts this step doesn't use.
        val rootView=inflater.inflate(R.layout.fragment_car_vin, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).setText(mPage!!.getTitle())
        return rootView
    }


    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference so a detached fragment does not keep it alive.
        mCallbacks = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the TextWatcher is added, so restoring the saved value does not echo it back
        // into the model.
        setupVin()

        //переводит в верхний регистр
        getView()!!.findViewById<EditText>(R.id.textInputEditTextVINNumber).filters = arrayOf(InputFilter.AllCaps(),InputFilter.LengthFilter(17))
        //считываетданные
        getView()!!.findViewById<EditText>(R.id.textInputEditTextVINNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s:  CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Detaching during the callback keeps any edit made here from re-entering
                // afterTextChanged; it is reattached below.
                getView()!!.findViewById<EditText>(R.id.textInputEditTextVINNumber).removeTextChangedListener(this)

                if (s != null) {
                    try {
                        // The stored text is already upper-case and at most 17 characters because
                        // of the filters. A null model throws here, and the catch only logs it.
                        model!!.request.chassi_num = s.toString()                                      //сохраняем номер шасси
                        s.toString().replace(" ", "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                getView()!!.findViewById<EditText>(R.id.textInputEditTextVINNumber).addTextChangedListener(this)
            }
        })


        // показываем диалог с подсказкой по номеру
        getView()!!.findViewById<ImageView>(R.id.imageViewInfoGosNumber).setOnClickListener {
            // Opens a help dialog showing the dialog_vin_numver layout with a single OK button.
            MaterialDialog.Builder(requireActivity())
                    .customView(R.layout.dialog_vin_numver, true)
                    .positiveText(R.string.ok)
                    .show()
        }

        //задаем заголовок "А номер шасси"
        view.findViewById<TextView>(R.id.textViewTitleGos).text = AvtoVseApplication.cx.resources.getString(R.string.a_nomer_shassi)

        //скрываем иконку
        view.findViewById<ImageView>(R.id.imageViewInfoGos2).visibility = View.GONE

        //очищаем hint
        view.findViewById<EditText>(R.id.textInputEditTextGos2).hint = ""

        //показываем номер шасси не указан в ПТС
        view.findViewById<LinearLayout>(R.id.subActionRow).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.textViewEnableSubAction).text =
                AvtoVseApplication.cx.resources.getString(R.string.a_nomer_shassi_ne_ukazan_v_teh_pasporte)

        view.findViewById<TextView>(R.id.checkboxEnableSubAction).setOnClickListener {
            // The TextView's selected state serves as the checkbox value. Hiding the input does
            // not clear chassi_num already saved in the model.
            it.isSelected = !it.isSelected //выбор чекбокса
            if (it.isSelected) {
                //убираем поле ввода
                view.findViewById<LinearLayout>(R.id.editTextRow).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.showNumberDemoExpansionRoot).visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.editTextRow).visibility = View.VISIBLE
                // Deselecting shows the explanation again even if it had been collapsed before the
                // toggle was checked.
                view.findViewById<LinearLayout>(R.id.showNumberDemoExpansionRoot).visibility = View.VISIBLE
            }
        }


        // включаем отображение номера шасси и скрываем
        val showDemoLayoutTextView = view.findViewById<TextView>(R.id.showDemoLayout)
        val showDemoExpansionRoot = view.findViewById<LinearLayout>(R.id.showNumberDemoExpansionRoot)
        val vinDescriptionTextView = view.findViewById<TextView>(R.id.vinDescriptionText)
        // описание номера шасси, по умолчанию скрыто
        showDemoExpansionRoot.visibility = View.GONE
        showDemoLayoutTextView.text = AvtoVseApplication.cx.resources.getString(R.string.a_chto_takoe_nomer_shassi_i_gde_ego_posmotreti)
        // The safe call skips this text if the layout has no vinDescriptionText view.
        vinDescriptionTextView?.text = AvtoVseApplication.cx.resources.getString(R.string.a_v_chastyh_sluchayah_v_tehpasporte_ts_nomer_shassi_ne_ukazyvaetsya_esli_eto_tak_nazhmite_galochku_nomer_shassi_ne_ukazan_v_teh_pasporte)

        // Toggles the explanation between VISIBLE and GONE on each tap.
        showDemoLayoutTextView.setOnClickListener{
            if(showDemoExpansionRoot.visibility == View.VISIBLE) showDemoExpansionRoot.visibility = View.GONE
            else showDemoExpansionRoot.visibility = View.VISIBLE
        }

        //скрываем лишнюю иконку
        view.findViewById<ImageView>(R.id.copyRegNumber).visibility = View.GONE


        view.findViewById<ImageView>(R.id.examplePic).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.tp_vin_chassi))

    }

    /**
     * Refreshes the field from the model each time the page's menu visibility changes. When no
     * view exists yet, setupVin throws a NullPointerException, which is swallowed here.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        try {
            setupVin()
        } catch (e: Exception) {
        }
    }

    fun setupVin(){
        // Fills the field only when model, request and chassi_num are all non-null and the value
        // is non-empty; otherwise the field keeps its current text.
        if (model!=null && model!!.request!=null && model!!.request.chassi_num!=null && model!!.request.chassi_num.length !=0){
          val textInputEditTextVINNumber = getView()?.findViewById<EditText>(R.id.textInputEditTextVINNumber)
            // Once the watcher is attached, this setText makes afterTextChanged write the same
            // value back into the model.
            textInputEditTextVINNumber!!.setText(model!!.request.chassi_num)
        }
    }


    /**
     * Checks the activity rather than the passed context, then casts the context to
     * PageFragmentCallbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Validate that our parent activity implements PageFragmentCallbacks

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
        private const val ARG_KEY = "post_car_tech_details"

        /**
         * The key travels in the arguments Bundle, but the model is only assigned to a field.
         */
        fun create(key: String,  model: VinCheckModel): VinCarChassiFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = VinCarChassiFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

/*
 * Edits a car's VIN, tech passport number and tech passport issue date as one wizard step, writing
 * each change straight into the car object of a shared KaskoWizardModel. The instance takes its
 * page key from the arguments bundle, and its model either from create() or, when that field is
 * null, from a host activity acting as ReviewFragment.Callbacks. onAttach must run before
 * onCreate, because onCreate looks up the page through the stored PageFragmentCallbacks. setupVin
 * copies stored values back into the fields once when the view is created and again on each menu
 * visibility change, and the info icons open dialogs.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import android.app.Activity
import android.app.DatePickerDialog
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
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import smf.kupiavto.R
import smf.kupiavto.components.EditTextTechNumberMask
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarVinFragment : Fragment(), KaskoPageInterface {
    lateinit var adapter: DataInfoListAdapter
    private var model: KaskoWizardModel? = null
    private var selectedPos = 0
    val dataInfoAddCar: ArrayList<DataInfoModel>
        get() = ArrayList()
    private var listData = arrayListOf<DataInfoModel>()
    private var mPage: CarVinPage? = null //Содержит заголовок поста и данные
    private var mKey: String? = null
    private var mCallbacks//Это нужно для связи с роителем Activity

            : PageFragmentCallbacks? = null

    override fun onAttach(activity: Activity) { //Присоедение фрагмента к Activity
        super.onAttach(activity)
        // Both onAttach overloads make this check, so a host that is not PageFragmentCallbacks
        // fails here rather than at the onGetPage call in onCreate.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Arguments exist only when the instance came from create(); without them this throws
        // NullPointerException.
        mKey = args!!.getString(ARG_KEY)
        // The cast throws ClassCastException if the page registered under this key is not a
        // CarVinPage.
        mPage = mCallbacks!!.onGetPage(mKey) as CarVinPage //Получаем пост с заданным ключом
        // A fragment recreated by the system loses the model set by create(), so the model is
        // fetched again from the activity; it stays null if the activity is not
        // ReviewFragment.Callbacks or returns another model type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? KaskoWizardModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_kasko_car_vin, container, false)
        val textView = rootView.findViewById<TextView>(android.R.id.title)
        textView.text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the detached fragment keeps no reference to the activity.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Runs before the filters and watchers below are attached, so the restored text does not
        // pass through them and is not written back to the model.
        setupVin()

        //VIN Номер
        requireView().findViewById<EditText>(R.id.textInputEditTextVINNumber).filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(17))
        requireView().findViewById<EditText>(R.id.textInputEditTextVINNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<EditText>(R.id.textInputEditTextVINNumber).removeTextChangedListener(this)
                if (s != null) {
                    // If the model or its car is null, the exception is printed and swallowed, and
                    // the icon update is skipped as well.
                    try {
                        model!!.car!!.vin = s.toString()
                        // Spaces are stripped before counting and the length filter caps input at
                        // 17, so only a full 17-character entry shows the done icon; for example,
                        // 16 characters keep the required icon.
                        if (s.toString().replace(" ", "").length == 17) {
                            view.findViewById<ImageView>(R.id.imageViewValidateOkVin).setImageResource(R.drawable.done_circle)
                        } else {
                            view.findViewById<ImageView>(R.id.imageViewValidateOkVin).setImageResource(R.drawable.required_circle)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                requireView().findViewById<EditText>(R.id.textInputEditTextVINNumber).addTextChangedListener(this)

            }
        })

        //Кнопка инфо VIN
        requireView().findViewById<ImageView>(R.id.imageViewInfoGosNumber).setOnClickListener {
            MaterialDialog.Builder(activity!!)
                    .customView(R.layout.dialog_vin_numver, true)
                    .positiveText(R.string.ok)
                    .show()
        }


        //**************************************** Номер техпаспорта ********************************************
        //############ Настройка поля номера техпаспорта ###############
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            var i = start
            // Any whitespace in the inserted span rejects the whole insertion, not just the space:
            // pasting "AB 12" adds nothing, while returning null accepts the input as typed.
            while (i < end) {
                if (Character.isWhitespace(source[i])) {
                    return@InputFilter ""
                }
                i++
            }
            null
        }
        // Filters run in array order: whitespace rejection first, then the 11-character cap, then
        // upper-casing.
        requireView().findViewById<EditText>(R.id.textInputEditTextTechpassportKasko).filters = arrayOf<InputFilter>(filter, InputFilter.LengthFilter(11), InputFilter.AllCaps())
        requireView().findViewById<EditText>(R.id.textInputEditTextTechpassportKasko).addTextChangedListener(EditTextTechNumberMask.insert(requireView().findViewById<EditText>(R.id.textInputEditTextTechpassportKasko)))
        requireView().findViewById<EditText>(R.id.textInputEditTextTechpassportKasko).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) model!!.car!!.techPassport = s.toString()
            }
        })

        //Информация о техпаспорте
        requireView().findViewById<ImageView>(R.id.imageViewInfoTechPassportKasko).setOnClickListener {
            MaterialDialog.Builder(activity!!)
                    .customView(R.layout.dialog_techpassport, true)
                    .positiveText(R.string.ok)
                    .show()
        }


        //############ Настройка Поля Дата ###############
        requireView().findViewById<EditText>(R.id.editTextFragmentTechpassportDate).setOnClickListener {
            val v = it
            // The picker opens on today's date, not on a date already stored in the model.
            val calendar = Calendar.getInstance()
            val date = DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                calendar.set(Calendar.YEAR, year)
                // DatePicker months are zero-based like Calendar.MONTH, so no offset is needed.
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                val myFormat = "dd.MM.yyyy"
                val myFormat1 = "dd MMM yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                val sdf1 = SimpleDateFormat(myFormat1, Locale.getDefault())
                // The model gets the numeric dd.MM.yyyy form in the US locale, while the field
                // shows the day, the short month name and the year in the device locale. Picking 5
                // March 2020 stores "05.03.2020" and shows "05 Mar 2020" on an English device, and
                // after setupVin restores the stored string the field shows the numeric form.
                val date = sdf.format(calendar.time)
                (v as EditText).setText(sdf1.format(calendar.time))
                model!!.car!!.techPassportDate = date
            }
            DatePickerDialog(activity!!, R.style.CustomDatePickerDialogTheme, date, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        //Информация о дате техпаспорта
        requireView().findViewById<ImageView>(R.id.imageViewInfoTechPassportDateKasko).setOnClickListener {
            MaterialDialog.Builder(activity!!)
                    .customView(R.layout.dialog_techpassport_date, true)
                    .positiveText(R.string.ok)
                    .show()
        }

    }

    /**
     * Pager adapters toggle menu visibility as pages become current, so this refreshes the fields
     * from the model; any exception is ignored, such as requireView failing before the view
     * exists.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        try {
            setupVin()
        } catch (e: Exception) {

        }
    }

    fun setupVin() {
        // Only non-empty stored values are copied, so an empty model field never clears text
        // already in the view; the VIN icon is set to done at exactly 17 characters but is never
        // reset here.
        if (this.model != null && this.model!!.car != null) {
            if (this.model!!.car!!.vin != null && this.model!!.car!!.vin!!.length != 0) {
                // When called after onViewCreated, this setText fires the watchers, which write
                // the same value back into the model.
                requireView().findViewById<EditText>(R.id.textInputEditTextVINNumber).setText(this.model!!.car!!.vin)
                if (this.model!!.car!!.vin!!.length == 17) {
                    view?.findViewById<ImageView>(R.id.imageViewValidateOkVin)?.setImageResource(R.drawable.done_circle)
                }
            }
            if (this.model!!.car!!.techPassport != null && this.model!!.car!!.techPassport!!.length != 0) {
                requireView().findViewById<EditText>(R.id.textInputEditTextTechpassportKasko).setText(this.model!!.car!!.techPassport)
            }
            if (this.model!!.car!!.techPassportDate != null && this.model!!.car!!.techPassportDate!!.length != 0) {
                requireView().findViewById<EditText>(R.id.editTextFragmentTechpassportDate).setText(this.model!!.car!!.techPassportDate)
            }
        }
    }

    override fun onAttach(paramContext: Context) {
        super.onAttach(paramContext)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        } else {
            mCallbacks = paramContext as PageFragmentCallbacks
            onShow()
        }
    }

    override fun onShow() {

    }

    override fun validate() {

    }


    companion object {

        /**
         * Bundle key under which the page key travels.
         */
        private const val ARG_KEY = "post_car_tech_details"
        /**
         * The model goes into a field rather than the bundle, so it reaches only this instance;
         * onCreate falls back to the activity when it is missing.
         */
        fun create(key: String, model: KaskoWizardModel): CarVinFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CarVinFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

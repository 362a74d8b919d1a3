/*
 * Shows the wizard step where the user enters the insurance expiry date and, when the car is old
 * enough or unknown, the technical inspection expiry date. getDataInfoAddCar builds the rows from
 * the shared CreateCarModel, and onViewCreated shows them in a RecyclerView. Tapping a row opens a
 * DatePickerDialog limited to the coming year. Each picked date is written twice: as a localized
 * label on the row and as a fixed dd.MM.yyyy string on model.car. The host activity must implement
 * PageFragmentCallbacks. The model comes from create, or from the activity in onCreate when create
 * did not set it.
 */
package smf.kupiavto.mvp.garage.wizard.carExpirations

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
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
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_car_expirations.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarExpirationsFragment: Fragment(), KaskoPageInterface {

    /**
     * Page key read from the arguments in onCreate and used to look up mPage.
     */
    private var mKey: String? = null
    private var mPage: CarExpirationsPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Set directly by create rather than through the arguments bundle, so a fragment the framework
     * rebuilds starts with it null.
     */
    private var model: CreateCarModel? = null
    lateinit var adapter: DataInfoListAdapter

    /**
     * Rows shown by the adapter; filled in onViewCreated and edited in place by the date
     * listeners.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()


    private var selectedPos = 0

    /**
     * Older attach callback; both attach overloads require the host to implement
     * PageFragmentCallbacks and throw ClassCastException otherwise.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity !is PageFragmentCallbacks) throw ClassCastException("Activity must implement PageFragmentCallbacks")

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // The cast throws ClassCastException if the page registered under this key is not a
        // CarExpirationsPage.
        mPage = mCallbacks!!.onGetPage(mKey) as CarExpirationsPage
        // Recovers the model from the activity when create did not supply it, for example after
        // the fragment is recreated from saved state.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_car_expirations,
            container, false
        )

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference so the fragment does not hold the activity after detaching.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val horizontalLayoutManager =
            LinearLayoutManagerWithSmoothScroller(activity!!)
        recyclerViewGarageCarDetails.layoutManager = horizontalLayoutManager
        recyclerViewGarageCarDetails.isNestedScrollingEnabled = false

        adapter = DataInfoListAdapter(
            activity!!,
            listData
        )

        recyclerViewGarageCarDetails.adapter = adapter
        // Rows are added after the adapter is built, so notifyDataSetChanged is needed for them to
        // appear.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
        adapter.setOnClickListener { position, _ ->

            val dataInfoModel =
                listData[position]
            selectedPos = position
            // Type 16 is the type getDataInfoAddCar gives to both of its rows; the key then
            // decides which car field receives the picked date.
            when (dataInfoModel.type) {
                16 -> {
                    when (dataInfoModel.key) {
                        "techServiceDate" -> {
                            // A new calendar on each tap, so the picker always opens on today
                            // rather than on a previously chosen date.
                            val myCalendar = Calendar.getInstance()

                            val date =
                                OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                                    myCalendar[Calendar.YEAR] = year
                                    // DatePicker months and Calendar.MONTH are both zero-based, so
                                    // the value is copied as is; the formatters print it
                                    // one-based, so monthOfYear 2 becomes 03.
                                    myCalendar[Calendar.MONTH] = monthOfYear
                                    myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                                    // US-locale dd.MM.yyyy string stored on the car, so its format
                                    // does not depend on the device language.
                                    val myDateRequest =
                                        SimpleDateFormat(
                                            "dd.MM.yyyy",
                                            Locale.US
                                        ).format(
                                            myCalendar.time
                                        )
                                    // Label for the row, with the month name in the device locale.
                                    val myDate =
                                        SimpleDateFormat(
                                            "dd MMM yyyy",
                                            Locale.getDefault()
                                        ).format(
                                            myCalendar.time
                                        )

                                    dataInfoModel.txtValue = myDate
                                    dataInfoModel.value = myDate
                                    // Skipped when the model or its car is null, in which case
                                    // only the row label changes.
                                    model?.car?.run {
                                        techServiceDate = myDateRequest
                                    }
                                    adapter.notifyDataSetChanged()
                                }

                            // Upper bound for the picker: one year from the current moment.
                            val mStartTime = Calendar.getInstance()
                            mStartTime.add(Calendar.YEAR, 1)

                            val dialog = DatePickerDialog(
                                activity!!, date, myCalendar[Calendar.YEAR],
                                myCalendar[Calendar.MONTH], myCalendar[Calendar.DAY_OF_MONTH]
                            )
                            // Earlier dates cannot be picked, so the allowed range runs from today
                            // to one year ahead.
                            dialog.datePicker.minDate = Date().time
                            dialog.datePicker.maxDate = mStartTime.timeInMillis
                            dialog.show()
                        }
                        "insuranceDate" -> {
                            // Same flow as techServiceDate, but the formatted date goes to
                            // car.insuranceDate.
                            val myCalendar = Calendar.getInstance()

                            val date =
                                OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                                    myCalendar[Calendar.YEAR] = year
                                    myCalendar[Calendar.MONTH] = monthOfYear
                                    myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                                    val myDateRequest =
                                        SimpleDateFormat(
                                            "dd.MM.yyyy",
                                            Locale.US
                                        ).format(
                                            myCalendar.time
                                        )
                                    val myDate =
                                        SimpleDateFormat(
                                            "dd MMM yyyy",
                                            Locale.getDefault()
                                        ).format(
                                            myCalendar.time
                                        )

                                    dataInfoModel.txtValue = myDate
                                    dataInfoModel.value = myDate
                                    model?.car?.run {
                                        insuranceDate = myDateRequest
                                    }
                                    adapter.notifyDataSetChanged()
                                }

                            val mStartTime = Calendar.getInstance()
                            mStartTime.add(Calendar.YEAR, 1)

                            val dialog = DatePickerDialog(
                                requireActivity(), date, myCalendar[Calendar.YEAR],
                                myCalendar[Calendar.MONTH], myCalendar[Calendar.DAY_OF_MONTH]
                            )
                            dialog.datePicker.minDate = Date().time
                            dialog.datePicker.maxDate = mStartTime.timeInMillis
                            dialog.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the rows in display order: insurance always first, then technical inspection when
     * needed. Each row starts with the value already stored on the car, or an empty string.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val listDataInfo = ArrayList<DataInfoModel>()
        var name = ""


        // Falls back to an empty value when the model, its car or the stored date is missing.
        name =
            if (model == null) ""
            else if (model?.car == null) ""
            else if (model!!.car.insuranceDate.isNotEmpty()) model!!.car.insuranceDate
            else ""

        listDataInfo.add(
            DataInfoModel(
                null,
                AvtoVseApplication.cx.resources.getString(R.string.insrurance_until),
                name,
                "insuranceDate",
                name, false, 16, false, "", false
            )
        )
        var needShowTechService = false


        name = ""
        // Year from the device clock: if car.year is eight below it, 8 > 7 and the row is shown;
        // if it is seven below, 7 is not greater than 7 and the row is hidden.
        val currentYear = Calendar.getInstance()[Calendar.YEAR]

        // Technical inspection is only asked for cars older than seven years
        if (model == null) needShowTechService = true
        else if (model?.car == null) needShowTechService = true
        else if (currentYear - model!!.car.year > 7) {
            needShowTechService = true

            name =
                if (model?.car?.techServiceDate!!.isNotEmpty()) model!!.car.techServiceDate
                else ""
        }

        // When the model or its car is missing, the row is still shown, but with an empty value.
        if (needShowTechService)
            listDataInfo.add(
                DataInfoModel(
                    null,
                    AvtoVseApplication.cx.resources.getString(R.string.a_data_istecheniya_tehnicheskogo_osmotra),
                    name,
                    "techServiceDate",
                    name, false, 16, false, "", false
                )
            )


        return listDataInfo
    }

    /**
     * Context overload with the same host check; it also calls onShow, which does nothing here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) throw ClassCastException("Activity must implement PageFragmentCallbacks")

        mCallbacks = context as PageFragmentCallbacks

        onShow()
    }

    /**
     * Required by KaskoPageInterface; left empty here, like validate below.
     */
    override fun onShow() {

    }

    override fun validate() {

    }

    companion object {
        /**
         * Arguments key under which create stores the page key.
         */
        private const val ARG_KEY = "post_car_tech_details"

        /**
         * Puts the key in the arguments bundle but sets the model on the field, and the framework
         * does not save fields when it recreates the fragment.
         */
        fun create(key: String, model: CreateCarModel): CarExpirationsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = CarExpirationsFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

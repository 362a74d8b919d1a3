/*
 * Shows a wizard page with two date rows, insurance expiry and technical inspection expiry, for
 * the car held in a shared SNCreateCarModel. The page key comes from the fragment arguments and
 * the page object from the host activity's PageFragmentCallbacks. The model comes either from
 * create or from the activity's ReviewFragment.Callbacks. onViewCreated fills a RecyclerView with
 * rows built by getDataInfoAddCar. Tapping a row opens a DatePickerDialog limited to the coming
 * year, and the chosen date is written into the model as dd.MM.yyyy and shown in the row as dd MMM
 * yyyy.
 */
package smf.kupiavto.mvp.garage.modificationWizard.pages.carExpirations

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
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
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarExpirationsFragment : Fragment(), KaskoPageInterface {

    private var mKey: String? = null
    private var mPage: CarExpirationsPage? = null

    private var mCallbacks: PageFragmentCallbacks? = null
    lateinit var adapter: DataInfoListAdapter
    /**
     * Backing list handed to the adapter by reference, so rows added here show once
     * notifyDataSetChanged is called.
     */
    private var listData: ArrayList<DataInfoModel> = arrayListOf()

    /**
     * Set directly by create before attachment; if still null, onCreate looks it up from the
     * activity.
     */
    private var model: SNCreateCarModel? = null
    private var selectedPos: Int = 0

    /**
     * Builds the insurance row and the tech inspection row, both with type 16 and with keys that
     * the click listener in onViewCreated matches on.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        // Cars older than 7 years keep the stored date, newer ones get a date derived from the model year
        val techServiceDate = run {
            // A missing model or year counts as 0, so the difference exceeds 7 and the stored-date
            // branch runs. Example: with model year Y no more than 7 years back, the result is 1
            // February of Y+7, since Calendar month 1 is February.
            if (Calendar.getInstance().get(Calendar.YEAR) - (model?.post?.car?.year ?: 0) > 7) {
                // A null stored date and an empty one both yield an empty string.
                if (model?.post?.car?.techServiceDate ?: "" != "") model?.post?.car?.techServiceDate ?: "" else ""
            } else Calendar.getInstance().apply {
                set(Calendar.YEAR, (model?.post?.car?.year ?: 0) + 7)
                set(Calendar.MONTH, 1)
                set(Calendar.DAY_OF_MONTH, 1)
            }.let {
                SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(
                        it.time
                )
            }
        }
        return arrayListOf<DataInfoModel>(
                DataInfoModel(null, AvtoVseApplication.cx.resources.getString(R.string.insrurance_until), model?.post?.car?.insuranceDate
                        ?: "", "insuranceDate", model?.post?.car?.insuranceDate ?: "", false, 16, false, AvtoVseApplication.cx.resources.getString(R.string.a_polizovateli_ukazavshie_datu_strahovki_mogut_poluchiti_do_30_vygody_pri_oformlenii_strahovogo_polisa), false),
                DataInfoModel(null, AvtoVseApplication.cx.resources.getString(R.string.a_data_istecheniya_tehnicheskogo_osmotra), techServiceDate, "techServiceDate", techServiceDate, false, 16, false, "", false),


                )
    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity must implement PageFragmentCallbacks, or attachment fails with
        // ClassCastException.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // Needs mCallbacks from onAttach and the argument set by create; both !! throw if missing,
        // and the cast throws if the page under this key is not a CarExpirationsPage.
        mPage = mCallbacks!!.onGetPage(mKey) as CarExpirationsPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreateCarModel
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_car_expirations, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }


    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerViewGarageCarDetails.layoutManager =
                LinearLayoutManagerWithSmoothScroller(requireActivity())
        recyclerViewGarageCarDetails.isNestedScrollingEnabled = false
        // The adapter is created on the empty list before the rows are added; the notify call that
        // follows makes them appear.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        recyclerViewGarageCarDetails.adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
        // Rows whose type is not 16, or whose key matches neither branch, do nothing when tapped.
        adapter.setOnClickListener { position, _ ->
            val item = listData.get(position)
            selectedPos = position
            if (item.type == 16) {
                when (item.key) {
                    "techServiceDate" -> {
                        // The dialog opens on today's date; the same calendar is then reused to
                        // hold the picked date.
                        val calendar = Calendar.getInstance()
                        DatePickerDialog(
                                requireActivity(),
                                object : DatePickerDialog.OnDateSetListener {
                                    override fun onDateSet(
                                            view: DatePicker,
                                            year: Int,
                                            month: Int,
                                            dayOfMonth: Int
                                    ) {
                                        // The picker's month is zero-based like Calendar.MONTH, so
                                        // it is set without adjustment.
                                        calendar.set(Calendar.YEAR, year)
                                        calendar.set(Calendar.MONTH, month)
                                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                        // Example: picking 5 March of year Y gives "05.03.Y" for
                                        // the model and, in an English locale, "05 Mar Y" for the
                                        // row; Locale.US keeps the model's digits independent of
                                        // the device locale.
                                        val sp = SimpleDateFormat(
                                                "dd.MM.yyyy",
                                                Locale.US
                                        ).format(calendar.time)
                                        val myFormat = "dd MMM yyyy"
                                        val sdf =
                                                SimpleDateFormat(myFormat, Locale.getDefault())
                                        item.txtValue = sdf.format(calendar.time)
                                        item.value = sdf.format(calendar.time)
                                        // The model holds the numeric form, while the row's
                                        // txtValue and value hold the display form;
                                        // notifyDataSetChanged redraws the list.
                                        model?.post?.car?.techServiceDate = sp
                                        adapter.notifyDataSetChanged()
                                    }

                                }, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)
                        ).apply {

                            // Limits the choice to dates from now up to one year ahead.
                            val c = Calendar.getInstance()
                            c.add(Calendar.YEAR, 1)
                            datePicker.minDate = Date().time
                            datePicker.maxDate = c.timeInMillis

                            show()
                        }

                    }
                    "insuranceDate" -> {
                        // Same flow as the tech inspection branch, but the result goes to
                        // insuranceDate.
                        val calendar = Calendar.getInstance()
                        DatePickerDialog(
                                requireActivity(),
                                object : DatePickerDialog.OnDateSetListener {
                                    override fun onDateSet(
                                            view: DatePicker,
                                            year: Int,
                                            month: Int,
                                            dayOfMonth: Int
                                    ) {
                                        calendar.set(Calendar.YEAR, year)
                                        calendar.set(Calendar.MONTH, month)
                                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                        val sp = SimpleDateFormat(
                                                "dd.MM.yyyy",
                                                Locale.US
                                        ).format(calendar.time)
                                        val myFormat = "dd MMM yyyy"
                                        val sdf =
                                                SimpleDateFormat(myFormat, Locale.getDefault())
                                        item.txtValue = sdf.format(calendar.time)
                                        item.value = sdf.format(calendar.time)
                                        model?.post?.car?.insuranceDate = sp
                                        adapter.notifyDataSetChanged()
                                    }

                                }, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)
                        ).apply {

                            val c = Calendar.getInstance()
                            c.add(Calendar.YEAR, 1)
                            datePicker.minDate = Date().time
                            datePicker.maxDate = c.timeInMillis

                            show()
                        }

                    }
                }
            }

        }
    }

    /**
     * Does the same check and assignment as the Activity overload, then calls onShow, which is
     * empty here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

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
        /**
         * Bundle key under which create stores the page key that onCreate reads back.
         */
        private const val ARG_KEY = "post_car_tech_details"

        /**
         * Passes the model by direct assignment and only the page key through the arguments
         * Bundle.
         */
        fun create(key: String, model: SNCreateCarModel): CarExpirationsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = CarExpirationsFragment()
            fragment.model = model
            fragment.arguments = args
            return fragment
        }
    }

}

/*
 * Builds the wizard step where the user turns new-penalty notifications on or off for a car and,
 * when they are on, enters the owner's identifier. The car's plate number decides whether that
 * identifier is a company BIN or a personal IIN. getDataInfoAddCar turns this into a one-row list
 * that DataInfoListAdapter shows inside lLayoutPenaltyField. Edits in that row are written
 * straight into the car of the CreateCarModel, and CarPenaltyPage reads the same car when it
 * checks completeness. The adapter must be assigned in onViewCreated before loadData can refresh
 * it, and the model comes either from create or, failing that, from the host activity in onCreate.
 */
package smf.kupiavto.mvp.garage.wizard.carPenalty

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import kotlinx.android.synthetic.main.fragment_car_penalty.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.components.EditTextGovNumberMask
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarPenaltyFragment : Fragment(), KaskoPageInterface {
    private var mKey: String? = null
    private var mPage: CarPenaltyPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    lateinit var adapter: DataInfoListAdapter
    /**
     * The adapter is given this same list, so loadData refills it in place and
     * notifyDataSetChanged makes the adapter show the new rows.
     */
    private val listData = ArrayList<DataInfoModel>()
    private var model: CreateCarModel? = null
    private var selectedPos = 0
    /**
     * If this runs before onViewCreated has assigned the lateinit adapter, loadData throws and the
     * empty catch ignores it; onViewCreated loads the list itself afterwards.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        try {
            loadData()
        } catch (e: Exception) {}
    }
    /**
     * Returns exactly one row, so index 0 in the callbacks below is always this row. A company
     * plate gives a BIN row, while any other plate, a missing car or a failed detection gives an
     * IIN row. When the stored value is empty, the third argument is the prompt string; otherwise
     * it is null.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val tempList: ArrayList<DataInfoModel> = ArrayList<DataInfoModel>()

        var iin: String? = ""
        var bin: String? = ""

        // Company plates need a BIN instead of an IIN
        var isJur = false

        model?.let { model ->
            model.car?.let { car ->
                try {
                    // Any exception here leaves isJur false, so the IIN row is used.
                    isJur = listOf(EditTextGovNumberMask.GRNZTYPE.KZ_COMPANY, EditTextGovNumberMask.GRNZTYPE.KZ_COMPANY_OLD)
                        .contains(EditTextGovNumberMask.detectGrnzType(model.car.govNumber, true))
                } catch (exceptionGrnz : Exception){ }


                iin = model.car.iin
                bin = model.car.bin
            }
        }



        if(isJur)
            tempList.add(
                DataInfoModel(
                    null,
                    AvtoVseApplication.cx.resources.getString(R.string.a_bin_kompanii),
                    if(bin.isNullOrEmpty()) AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_bin) else null,
                    "iin",
                    if(!(bin.isNullOrEmpty())) bin else "",
                    true,
                    20,
                    false,
                    "",
                    false,
                    {
                        // Clearing the field empties the car's BIN while the row itself keeps "0".
                        // Each edit is copied into both the model and row 0, so
                        // CarPenaltyPage.isCompleted sees the latest text.
                        model!!.car.bin = ""
                        listData[0].value = "0"
                        listData[0].txtValue = "0"
                    },
                    {
                        val iinText = it.toString()
                        model!!.car.bin = iinText
                        listData[0].value = iinText
                        listData[0].txtValue = iinText
                    }
                )
            )
        else tempList.add(
            DataInfoModel(
                    null,
                    AvtoVseApplication.cx.resources.getString(R.string.owner_iin),
                    if(iin.isNullOrEmpty()) AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_iin) else null,
                    "iin",
                    if(!(iin.isNullOrEmpty())) iin else "",
                    true,
                    20,
                    false,
                    "",
                    false,
                    {
                        // Same pair of callbacks as the BIN row, but writing to car.iin.
                        model!!.car.iin = ""
                        listData[0].value = "0"
                        listData[0].txtValue = "0"
                    },
                    {
                        val iinText = it.toString()
                        model!!.car.iin = iinText
                        listData[0].value = iinText
                        listData[0].txtValue = iinText
                    }
            )
        )
        return tempList
    }
    /**
     * Rebuilds the rows from the current model; it touches the adapter, so it only succeeds after
     * onViewCreated.
     */
    fun loadData() {
        listData.clear()
        listData.addAll(getDataInfoAddCar())

        adapter.notifyDataSetChanged()
    }
    companion object {
        private const val ARG_KEY = "post_car_tech_details"

        /**
         * The model is kept in a plain field, not in the arguments Bundle, so a fragment recreated
         * by the system starts with model null and onCreate fetches it from the activity.
         */
        fun create(key: String, model: CreateCarModel): CarPenaltyFragment {
            val fragment = CarPenaltyFragment()
            val args = Bundle()
            args.putString(ARG_KEY, key)
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    /**
     * Performs the same check as onAttach(Context) below, and both store the host activity as the
     * page callbacks.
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

        // Depends on create having set the arguments and on onAttach having set mCallbacks; the
        // page found by key must be a CarPenaltyPage, or the cast throws.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as CarPenaltyPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_car_penalty, container, false
        )

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    /**
     * Checks the fragment's host activity, not context, before casting context; then calls onShow,
     * which does nothing here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManagerHorizontal =
            LinearLayoutManagerWithSmoothScroller(activity!!)
        recyclerViewGarageCarDetails.layoutManager = layoutManagerHorizontal
        recyclerViewGarageCarDetails.isNestedScrollingEnabled = false
        // The adapter is created over listData before loadData, so the refresh has a target.
        adapter = DataInfoListAdapter(activity!!, listData)
        recyclerViewGarageCarDetails.adapter = adapter

        loadData()
        // The checkbox defaults to checked and is overwritten by the car's stored flag when a car
        // exists; the field's visibility then follows the checkbox.
        checkboxEnablePenalty.isChecked = true

        model?.let { model ->
            model.car?.let { car ->
                checkboxEnablePenalty.isChecked = car.notifyNewPenalties
            }
        }

        if(checkboxEnablePenalty.isChecked)
            lLayoutPenaltyField.visibility = View.VISIBLE
        else lLayoutPenaltyField.visibility = View.GONE

        // Toggles by the field's current visibility rather than by the checkbox: a visible field
        // means notifications were on, so the field is hidden and the flag set false, and the
        // reverse otherwise. model must be non-null here, or !! throws.
        checkboxEnablePenalty.setOnClickListener {

            val check = lLayoutPenaltyField.isVisible
            model!!.car.notifyNewPenalties = check

            if(check){
                lLayoutPenaltyField.visibility = View.GONE
                model!!.car.notifyNewPenalties = false
            }
            else{
                lLayoutPenaltyField.visibility = View.VISIBLE
                model!!.car.notifyNewPenalties = true
            }
        }

        // Only rows of type 16 react to taps. They open a list picker seeded with the row's
        // command, current text, title and key. The chosen Lists item updates the row, and for the
        // keys carState_id or color_id it also updates the matching car field. The identifier row
        // has key "iin", so it changes neither car field.
        adapter.setOnClickListener { listPos, view ->

            var info: DataInfoModel = listData[listPos]
            selectedPos = listPos

            when (info.type) {
                16 -> BaseActivity.showCrudList(
                    context!!,
                    layoutInflater,
                    info.command,
                    info.txtValue,
                    info.title,
                    info.key,
                    { el ->
                        var model = el as Lists
                        info.value = model.identifier
                        info.txtValue = model.title
                        adapter.notifyDataSetChanged()

                        if (info.key.equals("carState_id")) {
                            this.model!!.car.carState.identifier = model.identifier
                            this.model!!.car.carState.title = model.title
                        } else if (info.key.equals("color_id")) {
                            this.model!!.car.color.identifier = model.identifier
                            this.model!!.car.color.title = model.title
                        }
                    })
            }
        }
    }


    override fun onShow() {

    }

    /**
     * This step is validated by CarPenaltyPage.isCompleted, not here.
     */
    override fun validate() {

    }
}

/*
 * Shows four technical attributes of a car (fuel, gearbox, drive, body) as rows in a RecyclerView
 * and lets the user pick each from a list. The rows come from getDataInfoAddCar, which reads the
 * current ids and titles from the shared CreateCarModel. Tapping a row with type 16 opens
 * BaseActivity.showCrudList, and the chosen item is written both into the row and into the
 * matching field of the model's car. The model is set by create() or, if still null in onCreate,
 * taken from the host activity.
 */
package smf.kupiavto.mvp.garage.wizard.carTechDetails

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarTechDetailsFragment : Fragment(), KaskoPageInterface {


    /**
     * Index of the row most recently tapped in the list.
     */
    private var selectedPos = 0

    /**
     * Assigned in onViewCreated; setUserVisibleHint touches it only once listData is non-empty,
     * which first happens after this assignment.
     */
    lateinit var adapter: DataInfoListAdapter

    /* ********************************************************************************************************* */
    /* ***************************************************    LIFE CYCLE      ******************************* */
    /* ********************************************************************************************************* */
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: CarTechDetailsPage? = null
    /**
     * The adapter holds this same list, so rows are changed in place here and then announced with
     * notifyDataSetChanged.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    /**
     * The CreateCarModel whose car this screen edits; create() may set it before the fragment is
     * attached.
     */
    private var model: CreateCarModel? = null


    /**
     * The host activity must implement PageFragmentCallbacks, or attaching throws
     * ClassCastException.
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

        // Needs arguments holding ARG_KEY and callbacks set in onAttach; the cast throws if the
        // key resolves to a page of another type.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as CarTechDetailsPage
        // Falls back to the activity's model only when create() did not supply one.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarModel
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }


    override fun onDetach() {
        super.onDetach()
        // Drops the reference to the activity once the fragment is detached.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)
            .layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)
            .isNestedScrollingEnabled = false


        // The adapter gets listData by reference, so rows added below appear after the notify
        // call.
        adapter = DataInfoListAdapter(activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter

        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // pos indexes listData; the second argument is ignored.
        adapter.setOnClickListener { pos, _ ->


            val model = listData[pos]
            selectedPos = pos
            // 16 marks a row that opens a selectable list
            if (model.type == 16) {

                // Opens the picker with the row's command, current text, title and key; the
                // callback's item is cast to Lists and throws ClassCastException on any other
                // type.
                BaseActivity.showCrudList(
                    context!!,
                    layoutInflater,
                    model.command,
                    model.txtValue,
                    model.title,
                    model.key
                ) { selected ->
                    val lists = selected as Lists
                    // Updates the row so the list shows the chosen title at once.
                    model.value = lists.identifier
                    model.txtValue = lists.title

                    adapter.notifyDataSetChanged()
                    // update result
                    if (model.key.equals("carBody_id")) {
                        // The lambda's local model shadows the field, so this.model is the
                        // CreateCarModel; the row key chooses which car field gets the picked id
                        // and title, and other keys change only the row.
                        this.model!!.car.carBody.identifier = lists.identifier
                        this.model!!.car.carBody.title = lists.title
                    } else if (model.key.equals("gasolineType_id")) {
                        this.model!!.car.gasolineType.identifier = lists.identifier
                        this.model!!.car.gasolineType.title = lists.title
                    } else if (model.key.equals("transmissionType_id")) {
                        this.model!!.car.transmissionType.identifier = lists.identifier
                        this.model!!.car.transmissionType.title = lists.title
                    } else if (model.key.equals("wheelType_id")) {
                        this.model!!.car.wheelType.identifier = lists.identifier
                        this.model!!.car.wheelType.title = lists.title
                    }

                }
            }
        }
    }

    /**
     * Rebuilds the rows from the model so choices made elsewhere show up. An empty list is
     * skipped, so the adapter is never touched before onViewCreated has set it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (!listData.isEmpty()) {

            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        }


    }



    /* ****************************************************  CALL BACKS    ********************************* */


    override fun onAttach(context: Context) {
        // Checks the fragment's activity but casts the context, then calls onShow.
        super.onAttach(context)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks?
        onShow()
    }

    /**
     * Does nothing.
     */
    override fun onShow() {
    }

    /**
     * Does nothing; completion is checked by CarTechDetailsPage.isCompleted.
     */
    override fun validate() {

    }



    companion object {
        /**
         * ARG_KEY is also the bundle key name.
         */
        private val ARG_KEY = "post_car_tech_details"

        /**
         * The page key goes into the arguments bundle, but the model is only kept in a field, so
         * onCreate falls back to the activity when this field is null.
         */
        fun create(key: String, model: CreateCarModel): CarTechDetailsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = CarTechDetailsFragment()
            fragment.arguments = args
            fragment.model = model

            return fragment
        }
    }

    /**
     * Builds rows in a fixed order: fuel, gearbox, drive, body. An id of 0 means nothing is
     * chosen. For example, gasolineType identifier 3 with title X gives a row showing X with value
     * 3, while identifier 0 gives the prompt string with value null.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = ArrayList<DataInfoModel>()

        var gasolineTypeId = 0
        var gasolineTypeValue = ""
        var transmissionTypeId = 0
        var transmissionTypeValue = ""
        var wheelTypeId = 0
        var wheelTypeValue = ""
        var carBodyId = 0
        var carBodyValue = ""
        // With no model or no car, every id stays 0, so all four rows show their prompts.
        if(model != null) {
            if(model!!.car != null) {
                gasolineTypeId = model!!.car.gasolineType.identifier
                gasolineTypeValue = model!!.car.gasolineType.title
                transmissionTypeId = model!!.car.transmissionType.identifier
                transmissionTypeValue = model!!.car.transmissionType.title
                wheelTypeId = model!!.car.wheelType.identifier
                wheelTypeValue = model!!.car.wheelType.title
                carBodyId = model!!.car.carBody.identifier
                carBodyValue = model!!.car.carBody.title
            }
        }

        //gasolineType_id
        var value = getString(R.string.toplivo)
        // Shows a prompt instead of an empty title when no fuel type is chosen.
        if (gasolineTypeId == 0) {
            gasolineTypeValue =
                AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_topliva)
        }
        // Type 16 makes the click handler open a picker; the key must match one of the keys
        // checked there for the choice to reach the model.
        list.add(
            DataInfoModel(
                "crudListGasolineType",
                value,
                gasolineTypeValue,
                "gasolineType_id",
                if (gasolineTypeId != 0) gasolineTypeId else null,
                true,
                16,
                false,
                "",
                false
            )
        )

        //transmissionType_id
        value = getString(R.string.karobka)
        if (transmissionTypeId == 0) {
            transmissionTypeValue =
                AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_korobki_peredach)
        }
        list.add(
            DataInfoModel(
                "crudListTransmissionType",
                value,
                transmissionTypeValue,
                "transmissionType_id",
                if (transmissionTypeId != 0) transmissionTypeId else null,
                true,
                16,
                false,
                "",
                false
            )
        )
        //wheelType_id
        value = getString(R.string.privod)
        if (wheelTypeId == 0) {
            wheelTypeValue =
                AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_privoda)
        }
        list.add(
            DataInfoModel(
                "crudListWheelType",
                value,
                wheelTypeValue,
                "wheelType_id",
                if (wheelTypeId != 0) wheelTypeId else null,
                true,
                16,
                false,
                "",
                false
            )
        )
        //carBody_id
        value = getString(R.string.kuzov)
        if (carBodyId == 0) {
            carBodyValue =
                AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_kuzova)
        }
        list.add(
            DataInfoModel(
                "crudListCarBody",
                value,
                carBodyValue,
                "carBody_id",
                if (carBodyId != 0) carBodyId else null,
                true,
                16,
                false,
                "",
                false
            )
        )



        // Returns a new list each call; callers copy it into listData.
        return list
    }

}

/*
 * Shows a wizard step where the buyer sets body type, fuel, drive and transmission for a buy post,
 * and writes each choice back into the shared SNCreateBuyPostModel. The model comes from create,
 * or from the host activity in onCreate if it is still null. onViewCreated sets up the list of all
 * options and then calls showManualModification, which builds the manual rows from the model's
 * current car values. Tapping a manual row opens a BaseActivity picker, and the picker's callback
 * updates both that row and the matching field of the model's car. onCreate asks the callbacks
 * stored in onAttach for the page by key, so the host activity must implement
 * PageFragmentCallbacks.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy.pages.buyModification

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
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
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickBuyModificationFragment : Fragment(), KaskoPageInterface,
    CommonWizardListAdapter.Listener {

    /**
     * Adapter for the manual rows, backed by listData. It is assigned in initManualModification,
     * so it must not be read before that runs.
     */
    lateinit var adapter: DataInfoListAdapter

    /**
     * Adapter for recyclerViewAll, assigned in onViewCreated. getDataInfoAddCar empties it.
     */
    lateinit var allAdapter: CommonWizardListAdapter

    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    private var mPage: PickBuyModificationPage? = null

    /**
     * Index of the last tapped manual row, set in the click handler.
     */
    private var selectedPos: Int = 0
    /**
     * The adapter is given this same list, so rows added here show after notifyDataSetChanged.
     * Each initManualModification call appends four more rows.
     */
    private var listData = ArrayList<DataInfoModel>()

    private var model: SNCreateBuyPostModel? = null


    companion object {
        private const val ARG_KEY = "PickModificationFragment"
        /**
         * The key goes into the arguments Bundle, but the model is only set on a field. A fragment
         * recreated by the system therefore starts with a null model, and onCreate then asks the
         * activity for it.
         */
        fun create(key: String, model: SNCreateBuyPostModel): PickBuyModificationFragment {
            val args: Bundle = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PickBuyModificationFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    /**
     * Hides the manual layout, shows the button that switches to manual entry, and clears the
     * all-options list. It returns a new empty list.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {

        this.requireView().findViewById<LinearLayout>(R.id.manualModificationLayout).visibility =
            View.GONE
        this.requireView().findViewById<TextView>(R.id.manualModificationBtn).visibility =
            View.VISIBLE
        allAdapter.lists = listOf()
        allAdapter.notifyDataSetChanged()

        val list: ArrayList<DataInfoModel> = arrayListOf()
        (requireActivity().application as AvtoVseApplication)

        return list
    }

    /**
     * Builds four rows in a fixed order: body, fuel, drive, transmission. An identifier of 0 means
     * nothing is chosen, so the row shows the a_vse_tipy string with a null value. For example,
     * carBody identifier 3 with title X gives title X and value 3, while identifier 0 gives the
     * generic text and null. Each row has type 16, which routes taps to a picker. The list is
     * empty when model is null.
     */
    fun getManualDataInfo(): ArrayList<DataInfoModel> {

        val list: ArrayList<DataInfoModel> = arrayListOf()

        model?.let {


            val volume = it.post.car.volume

            val title =
                if (it.post.car.carBody.identifier != 0) it.post.car.carBody.title else AvtoVseApplication.cx.resources.getString(
                    R.string.a_vse_tipy
                )
            list.add(
                DataInfoModel(
                    "crudListCarBody", getString(R.string.kuzov), title, "carBody_id",
                    if (it.post.car.carBody.identifier != 0) it.post.car.carBody.identifier else null,
                    false, 16, false, "", false
                )
            )

            val titleG =
                if (it.post.car.gasolineType.identifier != 0) it.post.car.gasolineType.title else AvtoVseApplication.cx.resources.getString(
                    R.string.a_vse_tipy
                )
            list.add(
                DataInfoModel(
                    "crudListGasolineType", getString(R.string.toplivo), titleG, "gasolineType_id",
                    if (it.post.car.gasolineType.identifier != 0) it.post.car.gasolineType.identifier else null,
                    false, 16, false, "", false
                )
            )

            val titleW =
                if (it.post.car.wheelType.identifier != 0) it.post.car.wheelType.title else AvtoVseApplication.cx.resources.getString(
                    R.string.a_vse_tipy
                )
            list.add(
                DataInfoModel(
                    "crudListWheelType", getString(R.string.privod), titleW, "wheelType_id",
                    if (it.post.car.wheelType.identifier != 0) it.post.car.wheelType.identifier else null,
                    false, 16, false, "", false
                )
            )

            val titleT =
                if (it.post.car.transmissionType.identifier != 0) it.post.car.transmissionType.title else AvtoVseApplication.cx.resources.getString(
                    R.string.a_vse_tipy
                )
            list.add(
                DataInfoModel(
                    "crudListTransmissionType", getString(R.string.karobka),
                    titleT, "transmissionType_id",
                    if (it.post.car.transmissionType.identifier != 0) it.post.car.transmissionType.identifier else null,
                    false, 16, false, "", false
                )
            )

        }

        return list

    }

    override fun searchTextChanged(text: String) {

    }

    override fun onShow() {

    }

    fun initManualModification() {

        // Uses requireActivity and requireView, so this must only run while the fragment is
        // attached and its view exists.
        val context = this.requireActivity()

        val layoutManager = LinearLayoutManagerWithSmoothScroller(context)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewManualModification)
            .setLayoutManager(layoutManager)


        requireView().findViewById<RecyclerView>(R.id.recyclerViewManualModification)
            .isNestedScrollingEnabled = false

        // The adapter is attached before the rows are added. The notifyDataSetChanged call below
        // is what makes the new rows appear.
        adapter = DataInfoListAdapter(context, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewManualModification)
            .adapter = adapter

        listData.addAll(getManualDataInfo())
        adapter.notifyDataSetChanged()

        // The picker callbacks change the same DataInfoModel instance held in listData, so
        // notifyDataSetChanged redraws the changed row.
        adapter.setOnClickListener { position, _ ->

            val item = listData[position]

            selectedPos = position

            // check for item click an open relative module
            model?.let { buyModel ->
                when (item.type) {

                    16 -> {

                        if (item.key == "volume") {
                            BaseActivity.volumeSinglePicker(
                                this.requireActivity(),
                                item.title,
                                item.value.toString()
                            ) {

                                val txt: String = it as String
                                val volumet: Double = txt.toDouble()
                                item.value = volumet
                                item.txtValue = txt
                                item.error = false

                                adapter.notifyDataSetChanged()

                                buyModel.post.car.volume = item.value as Double

                            }
                        } else {

                            // Other rows open the crud list named by item.command. The chosen
                            // Lists entry's identifier and title go to the row, and to the car
                            // field whose key matches item.key. A key with no branch here updates
                            // only the row.
                            BaseActivity.showCrudList(
                                context = this.requireContext(),
                                layoutInflater = layoutInflater,
                                command = item.command,
                                value = item.txtValue,
                                titleHeader = item.title,
                                key = item.key
                            ) {

                                val listCar: Lists = it as Lists

                                item.value = listCar.identifier
                                item.txtValue = listCar.title

                                adapter.notifyDataSetChanged()

                                if (item.key == "carBody_id") {
                                    buyModel.post.car.carBody.identifier = listCar.identifier
                                    buyModel.post.car.carBody.title = listCar.title
                                } else if (item.key == "gasolineType_id") {
                                    buyModel.post.car.gasolineType.identifier = listCar.identifier
                                    buyModel.post.car.gasolineType.title = listCar.title
                                } else if (item.key == "transmissionType_id") {
                                    buyModel.post.car.transmissionType.identifier = listCar.identifier
                                    buyModel.post.car.transmissionType.title = listCar.title
                                } else if (item.key == "wheelType_id") {
                                    buyModel.post.car.wheelType.identifier = listCar.identifier
                                    buyModel.post.car.wheelType.title = listCar.title
                                }


                            }


                        }
                    }

                }

            }
        }
    }

    /**
     * Stores the activity as the wizard callbacks, which onCreate needs. It throws
     * ClassCastException if the activity does not implement PageFragmentCallbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    /**
     * Keeps at most one option selected: first clear every selected option, then toggle the tapped
     * one. If the tapped option was already selected, the loop clears it and the toggle sets it
     * again, so a second tap leaves it selected.
     */
    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        adapter.lists.forEachIndexed{index, _lists ->
            if(_lists.selected) {
                _lists.selected = false
                adapter.notifyItemChanged(index)

            }

        }
        lists.selected = !lists.selected

        adapter.notifyItemChanged(position)
    }

    /**
     * Relies on onAttach having set mCallbacks and on create having set the arguments, because
     * both !! calls throw otherwise. The cast assumes the page registered under this key is a
     * PickBuyModificationPage.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PickBuyModificationPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreateBuyPostModel
    }

    /**
     * Reads mPage, so onCreate must have run first to set it.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater
            .inflate(R.layout.fragment_common_pick_modification, container, false)

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    /**
     * Drops the activity reference so the detached fragment does not hold it.
     */
    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun validate() {

    }

    /**
     * Wires recyclerViewAll to allAdapter with this fragment as the click listener. It then
     * switches straight to manual entry, which needs the view to exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireActivity()

        val layoutManagerPopular = LinearLayoutManagerWithSmoothScroller(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll)
            .setLayoutManager(layoutManagerPopular)

        allAdapter = CommonWizardListAdapter(context, this)
        allAdapter.useDisplayTitle = true
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll)
            .adapter = allAdapter

        showManualModification()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

    }

    /**
     * Builds the manual list first, then hides the automatic layout and the switch button and
     * shows the manual layout. These visibility changes are the reverse of those in
     * getDataInfoAddCar.
     */
    fun showManualModification() {

        initManualModification()
        this.requireView().findViewById<LinearLayout>(R.id.autoModificationLayout).visibility =
            View.GONE
        this.requireView().findViewById<TextView>(R.id.manualModificationBtn).visibility =
            View.GONE
        this.requireView().findViewById<LinearLayout>(R.id.manualModificationLayout).visibility =
            View.VISIBLE // show manual

    }

}

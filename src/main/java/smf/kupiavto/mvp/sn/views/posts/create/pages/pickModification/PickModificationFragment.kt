/*
 * Shows the car modifications available for the post's car on one wizard page and lets the user
 * pick one, or enter the engine and body details by hand. Each time the page becomes visible,
 * setMenuVisibility calls getDataInfoAddCar, which fetches modifications for model.post.car into
 * allAdapter. A tap in that list goes through onClick to model.pickedModification. When the fetch
 * returns no items, or the manual button is tapped, showManualModification builds five editable
 * rows, and each edit is written back into model.post.car. onAttach must set mCallbacks before
 * onCreate resolves mPage, and onViewCreated must create allAdapter before the first fetch.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickModification

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import kotlinx.android.synthetic.main.fragment_common_pick_modification.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.posts.create.ObjectType
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickModificationFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {
    private var mKey: String? = null
    private var mPage: PickModificationPage? = null

    lateinit var allAdapter: CommonWizardListAdapter
    lateinit var adapter: DataInfoListAdapter

    private var mCallbacks: PageFragmentCallbacks? = null

    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var model: SNCreatePostModel? = null

    /**
     * Index of the manual row last tapped; set in the click handler of initManualModification.
     */
    private var selectedPos: Int = 0

    /**
     * Resets the page to the fetched-list state: the manual form is hidden, the manual button is
     * shown and the list is emptied, and then an asynchronous fetch starts. The fetched items
     * reach the screen through allAdapter inside the success listener, not through the returned
     * list. requireView throws IllegalStateException if this runs before the view exists.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        requireView().findViewById<LinearLayout>(R.id.manualModificationLayout)?.visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.manualModificationBtn)?.visibility =
            View.VISIBLE

        allAdapter.lists = emptyList()
        allAdapter.notifyDataSetChanged()

        val list = ArrayList<DataInfoModel>()
        val application = requireActivity().application as AvtoVseApplication
        // With no model nothing is fetched, and the list stays empty.
        model?.let { m ->
            application.crudDataRepository
                .getObjectList(m.post.car, ObjectType.MODIFICATION)
                .addOnSuccessListener {
                    val l = it.list
                    // No modifications known for this car: fall back to manual input
                    if (it.list == null || it.list.isEmpty()) {
                        showManualModification()
                    }
                    if (l.isNotEmpty()) {
                        // Keeps an earlier pick highlighted: if the car's modification identifier
                        // is 7, only the item with identifier 7 is marked selected.
                        for (item in l) {
                            item.selected =
                                m.post.car.modification.identifier == item.identifier
                        }
                        // The header is hidden only when there are items to show.
                        if (view?.findViewById<View>(R.id.allHeader) != null)
                            view?.findViewById<TextView>(R.id.allHeader)?.visibility =
                                View.GONE
                        allAdapter.lists = l
                        allAdapter.notifyDataSetChanged()
                    }
                }
        }
        return list
    }

    /**
     * Builds the five manual rows in the order volume, body, fuel, drive, transmission. A volume
     * of 0.0 or an identifier of 0 counts as unset, so the row shows a prompt string and its value
     * is null. The keys given here are the ones the click handler in initManualModification
     * matches on, and type 16 marks a row as editable there.
     */
    val manualDataInfo: ArrayList<DataInfoModel>
        get() {
            val list = ArrayList<DataInfoModel>()
            val car = model?.post?.car ?: return list

            val volume = car.volume
            list.add(
                DataInfoModel(
                    null,
                    getString(R.string.obiem),
                    if (volume != .0) volume.toString() else AvtoVseApplication.cx.resources.getString(
                        R.string.none_selected_car
                    ),
                    "volume",
                    if (volume != .0) volume else null,
                    true,
                    16,
                    false,
                    "",
                    false
                )
            )

            list.add(
                DataInfoModel(
                    "crudListCarBody",
                    getString(R.string.kuzov),
                    if (car.carBody.identifier != 0) car.carBody.title else AvtoVseApplication.cx.resources.getString(
                        R.string.a_vyberite_tip_kuzova
                    ),
                    "carBody_id",
                    if (car.carBody.identifier != 0) car.carBody.identifier else null,
                    true,
                    16,
                    false,
                    "",
                    false
                )
            )

            list.add(
                DataInfoModel(
                    "crudListGasolineType",
                    getString(R.string.toplivo),
                    if (car.gasolineType.identifier != 0) car.gasolineType.title else AvtoVseApplication.cx.resources.getString(
                        R.string.a_vyberite_tip_topliva
                    ),
                    "gasolineType_id",
                    if (car.gasolineType.identifier != 0) car.gasolineType.identifier else null,
                    true,
                    16,
                    false,
                    "",
                    false
                )
            )

            list.add(
                DataInfoModel(
                    "crudListWheelType",
                    getString(R.string.privod),
                    if (car.wheelType.identifier != 0) car.wheelType.title else AvtoVseApplication.cx.resources.getString(
                        R.string.a_vyberite_tip_privoda
                    ),
                    "wheelType_id",
                    if (car.wheelType.identifier != 0) car.wheelType.identifier else null,
                    true,
                    16,
                    false,
                    "",
                    false
                )
            )

            list.add(
                DataInfoModel(
                    "crudListTransmissionType",
                    getString(R.string.karobka),
                    if (car.transmissionType.identifier != 0) car.transmissionType.title else AvtoVseApplication.cx.resources.getString(
                        R.string.a_vyberite_tip_korobki_peredach
                    ),
                    "transmissionType_id",
                    if (car.transmissionType.identifier != 0) car.transmissionType.identifier else null,
                    true,
                    16,
                    false,
                    "",
                    false
                )
            )

            return list
        }

    /**
     * Creates a new adapter on each call and refills listData from the model, so the rows always
     * show the car's current values.
     */
    fun initManualModification() {
        val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        recyclerViewManualModification.layoutManager = linearLayoutManager
        recyclerViewManualModification.isNestedScrollingEnabled = false
        adapter = DataInfoListAdapter(requireActivity(), listData)
        recyclerViewManualModification.adapter = adapter
        listData.clear()
        listData.addAll(manualDataInfo)
        adapter.notifyDataSetChanged()
        // Only type 16 rows react. The "volume" row opens a numeric picker, and every other row
        // opens a list chosen by its command string.
        adapter.setOnClickListener { pos, _ ->
            val editDataInfoModel = listData[pos]
            selectedPos = pos
            model?.let { m ->
                if (editDataInfoModel.type == 16) {
                    if (editDataInfoModel.key.equals("volume")) {
                        BaseActivity.volumeSinglePicker(
                            requireActivity(),
                            editDataInfoModel.title,
                            "${editDataInfoModel.value}"
                        ) { str ->
                            val value = str as String
                            if (value == "0.0") value == ""
                            editDataInfoModel.value = value.toDouble()
                            editDataInfoModel.txtValue = value
                            editDataInfoModel.error = false
                            adapter.notifyDataSetChanged()
                            // Writing back to the model lets PickModificationPage.isCompleted
                            // accept a volume above zero.
                            m.post.car.volume = editDataInfoModel.value as Double
                        }
                    } else BaseActivity.showCrudList(
                        requireContext(),
                        layoutInflater,
                        editDataInfoModel.command,
                        editDataInfoModel.txtValue,
                        editDataInfoModel.title,
                        editDataInfoModel.key
                    ) {
                        val item = it as Lists
                        editDataInfoModel.value = item.identifier
                        editDataInfoModel.txtValue = item.title
                        adapter.notifyDataSetChanged()
                        // The row key decides which car field receives the picked item's
                        // identifier and title.
                        if (editDataInfoModel.key.equals("carBody_id")) {
                            m.post.car.carBody.identifier = item.identifier
                            m.post.car.carBody.title = item.title
                        } else if (editDataInfoModel.key.equals("gasolineType_id")) {
                            m.post.car.gasolineType.identifier = item.identifier
                            m.post.car.gasolineType.title = item.title
                        } else if (editDataInfoModel.key.equals("transmissionType_id")) {
                            m.post.car.transmissionType.identifier = item.identifier
                            m.post.car.transmissionType.title = item.title
                        } else if (editDataInfoModel.key.equals("wheelType_id")) {
                            m.post.car.wheelType.identifier = item.identifier
                            m.post.car.wheelType.title = item.title
                        }
                    }
                }
            }
        }
    }

    override fun searchTextChanged(text: String) {

    }

    override fun onShow() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // onCreate needs mCallbacks to look up the page, so the host activity must implement
        // PageFragmentCallbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    /**
     * Keeps at most one item selected: every selected item is cleared and its row refreshed, and
     * then the tapped item is toggled. If item 2 was selected and item 5 is tapped, 2 is cleared
     * and 5 becomes selected. Tapping the already selected item clears it in the loop, and the
     * toggle selects it again.
     */
    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        for ((i, item) in adapter.lists.withIndex()) {
            if (item.selected) {
                item.selected = false
                adapter.notifyItemChanged(i)
            }
        }
        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)
        model?.pickedModification(lists)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key comes from create(); the !! throws if the fragment was built without arguments.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PickModificationPage
        // create() may already have set model; otherwise the host activity is asked for it, and a
        // wrong type leaves model null.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_common_pick_modification,
            container,
            false
        )
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }


    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerViewAll.layoutManager =
            LinearLayoutManagerWithSmoothScroller(requireActivity())
        // allAdapter is lateinit, so getDataInfoAddCar must not run before this line.
        allAdapter = CommonWizardListAdapter(requireActivity(), this)
        allAdapter.useDisplayTitle = true
        recyclerViewAll.adapter = allAdapter

        manualModificationBtn.setOnClickListener {
            showManualModification()
        }
    }

    /**
     * The fetch runs again every time the page becomes visible, which also switches the page back
     * from manual mode to the fetched list.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible)
            getDataInfoAddCar()
    }

    /**
     * Switches to manual mode, hiding both the fetched list and the button that leads here.
     */
    fun showManualModification() {
        initManualModification()
        requireView().findViewById<LinearLayout>(R.id.autoModificationLayout)?.visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.manualModificationBtn)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.manualModificationLayout)?.visibility =
            View.VISIBLE
    }

    override fun validate() {
    }

    companion object {
        private const val ARG_KEY = "PickModificationFragment"

        /**
         * The model is set directly on the instance and is not stored in the arguments, so
         * onCreate falls back to the activity when the field is null.
         */
        fun create(key: String, model: SNCreatePostModel): PickModificationFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PickModificationFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

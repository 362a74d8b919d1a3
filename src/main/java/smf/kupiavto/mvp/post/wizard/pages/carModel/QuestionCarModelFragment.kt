/*
 * Builds an editable list of car details for one page of the car question wizard and writes each
 * choice back into the shared CreateCarQuestionWizardModel. create stores the model and page key,
 * onAttach takes the host's PageFragmentCallbacks, and onCreate uses both to find its
 * QuestionCarModelPage. The rows depend on the model's carType. getDataInfoAddCar turns
 * model.post.car into DataInfoModel rows, and onViewCreated shows them through
 * DataInfoListAdapter. A row click opens a picker or list dialog whose callback updates both the
 * row and the model. setUserVisibleHint rebuilds the rows from the model.
 */
package smf.kupiavto.mvp.post.wizard.pages.carModel

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.fragment.GarageCarListFragment
import smf.kupiavto.fragment.GenerationListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.Car
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel

class QuestionCarModelFragment : Fragment(), KaskoPageInterface {
    /**
     * Looked up by key in onCreate. onCreateView uses its title, so onCreate must run first.
     */
    private var mPage: QuestionCarModelPage? = null
    private var mKey: String? = null
    /**
     * Set in onAttach and cleared in onDetach. onCreate dereferences it with !!, so it needs
     * attach to come before create.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Created in onViewCreated; setUserVisibleHint checks isInitialized before using it.
     */
    lateinit var adapter: DataInfoListAdapter
    /**
     * The adapter is given this list itself, so rows are edited or replaced here and then shown
     * with notifyDataSetChanged. Handlers also address rows by fixed index (0 to 3).
     */
    private var listData = ArrayList<DataInfoModel>()
    /**
     * Set by create, or fetched from the host in onCreate; every picker callback writes the user's
     * choice into it.
     */
    private var model: CreateCarQuestionWizardModel? = null
    private var selectedPos = 0;

    /**
     * Returns four rows in fixed order: car picker (0), generation (1), year (2), volume (3). The
     * type 19 handler writes listData[1] to listData[3] by these positions.
     */
    fun autoDataInfo(): List<DataInfoModel> {
        val array = ArrayList<DataInfoModel>()
        // An identifier of 0 counts as no generation chosen and selects the placeholder text and a
        // null value.
        val modelEntity: Int = model?.post?.car?.generation?.identifier ?: 0
        var modelText = model?.post?.car?.generation?.displayTitle ?: ""
        // Both use !!, so a null model, post, car, year or volume throws NullPointerException
        // here.
        val yearEntity: Int = model?.post?.car?.year!!
        val volumeEntity: Double = model?.post?.car?.volume!!
        // Has only a key and type, no title or value; clicking it opens the garage car list.
        array.add(DataInfoModel.init().setKey("carPicker").setType(19))
        array.add(
            DataInfoModel.init().setCommand("crudListBrand")
                .setTitle(getString(R.string.marka_and_model_and_generation))
                .setTxtValue(if (modelEntity == 0) AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_pokolenie_avto) else {
                    modelText
                })
                .setKey("generation_id")
                .setValue(if (modelEntity == 0) null else {
                    modelEntity
                })
                .setRequired(true)
                .setType(16)
        )
        // Year has no zero check, so a year of 0 is shown as "0" rather than as a placeholder.
        array.add(
            DataInfoModel.init().setTitle(getString(R.string.year))
                .setTxtValue(yearEntity.toString())
                .setKey("year")
                .setValue(yearEntity)
                .setRequired(true)
                .setType(16)
        )
        // A volume of 0.0 counts as unset. For example, 1.6 gives text "1.6" and value 1.6, while
        // 0.0 gives the placeholder text and a null value.
        array.add(
            DataInfoModel.init().setTitle(getString(R.string.obiem))
                .setTxtValue(
                    if (volumeEntity == 0.0) {
                        AvtoVseApplication.cx.resources.getString(R.string.none_selected_car)
                    } else {
                        volumeEntity.toString()
                    }
                )
                .setKey("volume")
                .setValue(if (volumeEntity == 0.0) {
                    null
                } else {
                    volumeEntity
                })
                .setRequired(true)
                .setType(16)
        )
        return array
    }

    /**
     * "AUTOMOBILE" gets the four rows from autoDataInfo. Every other value, including a null
     * model, gets a sub type row first, plus a brand row only for "COMMERCIAL" or "MOTORBIKE". Any
     * other carType yields the sub type row alone.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val array = ArrayList<DataInfoModel>()
        if (model?.carType == "AUTOMOBILE") {
            array.addAll(autoDataInfo())
        } else {
            // Zero ids and empty texts stand for nothing chosen; they stay that way unless the car
            // has positive identifiers.
            var newModelText: String? = ""
            var typeCarEntity = 0
            var typeCarText = ""
            var modelText = ""
            var modelEntity: Int? = 0
            model?.post?.car?.let { car ->
                car.model?.let { ma ->
                    if (ma.identifier > 0) {
                        modelEntity = ma.identifier
                        // The brand title and model title joined by a space, e.g. brand "A" and
                        // model "B" give "A B".
                        modelText = ma.brand.title + " " + ma.title
                    }
                }
                car.subCarType?.let {
                    if (it.id > 0) {
                        typeCarEntity = it.id
                        typeCarText = it.title
                    }
                }
                newModelText = car?.modelText
            }
            // Positional arguments start with command, title, shown text, key and value. In
            // non-automobile lists this row is always index 0, which the carSubType_id handler
            // relies on.
            array.add(
                DataInfoModel(
                    "get_sub_car_types",
                    AvtoVseApplication.cx.resources.getString(R.string.carSubType),
                    if (typeCarEntity == 0) AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_transporta) else typeCarText,
                    "carSubType_id",
                    if (typeCarEntity == 0) null else typeCarEntity,
                    true,
                    16,
                    false,
                    "",
                    false
                )
            )

            // The brand row's command differs by type, and the model_id click handler passes it to
            // CrudListFragment as "command".
            if (model?.carType == "COMMERCIAL") {
                array.add(
                    DataInfoModel(
                        "crudListBrandCOMMERCIAL",
                        getString(R.string.marka),
                        if (modelEntity == 0) AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_marku) else modelText,
                        "model_id",
                        if (modelEntity == 0) null else modelEntity,
                        true,
                        16,
                        false,
                        "",
                        false
                    )
                )
            } else if ( model?.carType == "MOTORBIKE") {
                // Same row as the commercial one, but with the motorbike command.
                array.add(DataInfoModel("crudListBrandMOTORBIKE",getString(R.string.marka), if (modelEntity == 0) AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_marku) else modelText,"model_id", if (modelEntity == 0) null else modelEntity, true, 16, false,"", false))
            }
        }
        return array
    }

    /**
     * Activity overload of onAttach; like the Context one, it refuses a host that does not
     * implement PageFragmentCallbacks.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Checks the host activity but casts the context; both refer to the same host when
        // attached normally. onShow is a no-op here.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are required; create supplies them, and a missing bundle throws.
        val args = arguments!!

        mKey = args.getString(ARG_KEY)
        // The cast throws ClassCastException if the page found under this key is not a
        // QuestionCarModelPage.
        mPage  = mCallbacks!!.onGetPage(mKey) as QuestionCarModelPage
        // When the fragment is recreated from its arguments instead of via create, model is null.
        // It is then taken from the host if the host implements ReviewFragment.Callbacks and
        // returns the right type; otherwise it stays null.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarQuestionWizardModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Fills the standard title view with the page title; needs mPage set in onCreate.
        val rootView = inflater
            .inflate(R.layout.fragment_carmodel, container, false)

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped so the fragment does not keep the host after detaching.
        mCallbacks = null
    }

    /**
     * Both interface members are no-ops, so this page runs no checks of its own.
     */
    override fun onShow() = Unit

    override fun validate() = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val llm = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager =
            llm
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled =
            false
        // The adapter is built before rows are added; it sees them because it shares listData and
        // notifyDataSetChanged follows.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // Type 16 rows open a list or picker for their key; type 19 picks a whole car from the garage
        adapter.setOnClickListener { pos, v ->
            selectedPos = pos
            // The clicked row object is mutated in place by each callback, which keeps it in sync
            // with what the adapter displays.
            val dataInfo: DataInfoModel = listData[pos]
            if (dataInfo.type == 16) {
                // model_id rows appear only in the commercial and motorbike lists.
                if (dataInfo.key == "model_id") {
                    val bundle = Bundle()
                    // The row's type-specific command and the "garage" origin reach
                    // CrudListFragment as arguments.
                    bundle.putString("command", dataInfo.command)
                    bundle.putString("from", "garage")
                    requireActivity().let {
                        val ft = it.supportFragmentManager.beginTransaction()

                        val candidateListFragment = CrudListFragment()
                        candidateListFragment.arguments = bundle
                        candidateListFragment.show(ft, "filter_brand")
                        // The listener is attached after show is called; it fires only on a later
                        // user selection, so the order is fine.
                        candidateListFragment.setOnItemPostCardListener { obj, pos ->
                            val lists = obj as Lists
                            BaseActivity.showLog("SelectedValue", obj.toString())
                            // A non-empty brand title selects the model-with-brand case. The value
                            // becomes "modelId,brandId", e.g. model 12 and brand 3 give "12,3",
                            // and the ids and titles are copied into the model. Otherwise only the
                            // row gets the bare identifier and the model is left unchanged.
                            if (lists.brand.title.isNotEmpty()) {
                                dataInfo.value = lists.identifier.toString() + "," + lists.brand.identifier.toString()
                                dataInfo.txtValue = lists.brand.title + " " + lists.title
                                model!!.post.car.model.identifier = lists.identifier
                                model!!.post.car.model.title = lists.title
                                model!!.post.car.brand.identifier = lists.brand.identifier
                                model!!.post.car.brand.title = lists.brand.title
                                model!!.post.car.model_id = lists.identifier
                                model!!.post.car.brand_id = lists.brand.identifier
                            } else {
                                dataInfo.value = lists.identifier
                                dataInfo.txtValue = lists.title
                            }
                            dataInfo.error = false
                            adapter.notifyDataSetChanged()
                        }
                    }

                } else if (dataInfo.key == "carSubType_id") {
                    // The model's carType is passed to showCrudList as the JSON property
                    // "car_type".
                    val jcar = JsonObject()
                    jcar.addProperty("car_type", model!!.carType)
                    context!!.let { c ->
                        BaseActivity.showCrudList(
                            c,
                            layoutInflater,
                            dataInfo.command,
                            dataInfo.txtValue,
                            dataInfo.title,
                            dataInfo.key,
                            jcar
                        ) {
                            // Sets both id and identifier on the sub type. listData[0] is the sub
                            // type row in non-automobile lists, so it and dataInfo are the same
                            // row there.
                            val lists = it as Lists
                            dataInfo.value = lists.id
                            dataInfo.txtValue = lists.title
                            model!!.post.car.subCarType.id = lists.id
                            model!!.post.car.subCarType.identifier = lists.id
                            model!!.post.car.subCarType.title = lists.title
                            listData.get(0).value = lists.id
                            listData.get(0).txtValue = lists.title
                            adapter.notifyDataSetChanged()
                        }
                    }
                } else if (dataInfo.key == "year") {
                    // With no generation chosen (identifier 0) the picker is unbounded. Otherwise
                    // it is limited to the generation's yearFrom and yearTo, which the generation
                    // handler fills.
                    if (model!!.post.car.generation.identifier == 0) {
                        BaseActivity.showSingleNumberPicker(
                            requireActivity(), dataInfo.title
                        ) {
                            val year = it as Int
                            dataInfo.value = year
                            dataInfo.txtValue = year.toString()
                            dataInfo.error = false
                            adapter.notifyDataSetChanged()
                            model!!.post.car.year = year
                        }
                    } else {
                        val from = model!!.post.car.generation.yearFrom
                        val to = model!!.post.car.generation.yearTo
                        BaseActivity.showSingleRangeNumberPicker(
                            requireActivity(), dataInfo.title, from, to
                        ) {
                            val year = it as Int
                            dataInfo.value = year
                            dataInfo.txtValue = year.toString()
                            dataInfo.error = false
                            adapter.notifyDataSetChanged()
                            model!!.post.car.year = year
                        }
                    }
                } else if (dataInfo.key == "generation_id") {
                    requireActivity().let {
                        val ft = it.supportFragmentManager.beginTransaction()

                        // Shown without arguments, unlike the brand and garage lists.
                        val candidateListFragment = GenerationListFragment()
                        candidateListFragment.show(ft, "filter_brand")
                        candidateListFragment.setOnItemPostCardListener { obj, pos ->
                            val lists = obj as Lists
                            BaseActivity.showLog("SelectedValue", obj.toString())
                            // If the chosen item carries a model title, the text becomes "Brand
                            // displayTitle"; otherwise the plain title is used. The value is
                            // stored as a string.
                            var title = lists.title
                            if (lists.model.title.isNotEmpty()) {
                                title = lists.model.brand.title + " " + lists.displayTitle
                            }
                            dataInfo.value = "${lists.identifier}"
                            dataInfo.txtValue = title
                            dataInfo.error = false
                            adapter.notifyDataSetChanged()
                            // Copies generation, model, brand and their ids into the model. The
                            // year and volume rows are not changed by this choice.
                            model!!.post.car.generation.identifier = lists.identifier
                            model!!.post.car.generation.title = lists.title
                            model!!.post.car.generation.model = lists.model
                            model!!.post.car.generation.model.brand = lists.brand
                            model!!.post.car.generation.displayTitle = lists.displayTitle
                            model!!.post.car.model = lists.model
                            model!!.post.car.brand = lists.brand
                            model!!.post.car.model_id = lists.model.identifier
                            model!!.post.car.brand_id = lists.brand.identifier
                            // The year bounds arrive as strings. If yearFrom fails to parse,
                            // neither bound changes. If only yearTo fails, yearFrom is updated and
                            // yearTo keeps its old value. The year picker then uses whatever is
                            // stored.
                            try {
                                model!!.post.car.generation.yearFrom = lists.yearFrom.toInt()
                                model!!.post.car.generation.yearTo = lists.yearTo.toInt()
                            } catch (ex: Exception) {
                            }
                        }
                    }
                } else if (dataInfo.key == "volume") {
                    // The current value is passed as text; a null value becomes the string "null".
                    BaseActivity.volumeSinglePicker(
                        requireActivity(), dataInfo.title, dataInfo.value.toString()
                    ) {


                        var value = it as String
                        if (value == "0.0") {
                            value == ""
                        }
                        dataInfo.value = value.toDouble()
                        dataInfo.txtValue = value
                        dataInfo.error = false
                        adapter.notifyDataSetChanged()
                        model!!.post.car.volume = dataInfo.value as Double
                    }
                } else {
                    // Fallback for other keys: a generic crud list. Only carBody_id and brand_id
                    // are also written to the model; for any other key just the row changes.
                    context!!.let {
                        BaseActivity.showCrudList(
                            it,
                            layoutInflater,
                            dataInfo.command,
                            dataInfo.txtValue,
                            dataInfo.title,
                            dataInfo.key
                        ) {
                            val lists = it as Lists
                            dataInfo.value = lists.identifier
                            dataInfo.txtValue = lists.title
                            adapter.notifyDataSetChanged()

                            if (dataInfo.key == "carBody_id") {
                                model!!.post.car.carBody.identifier = lists.identifier
                                model!!.post.car.carBody.title = lists.title
                            } else if (dataInfo.key == "brand_id") {
                                model!!.post.car.brand_id = lists.identifier
                                model!!.post.car.brand.identifier = lists.identifier
                                model!!.post.car.brand.title = lists.title
                            }
                        }
                    }
                }
            }
            else if (dataInfo.type == 19) {
                requireActivity().let {
                    val ft = it.supportFragmentManager.beginTransaction()

                    // The garage list receives the model's carType as its "carType" argument.
                    val candidateListFragment = GarageCarListFragment()
                    val extras = Bundle()
                    extras.putString("carType", model!!.carType)
                    candidateListFragment.arguments = extras
                    candidateListFragment.show(ft, "filter_brand")
                    candidateListFragment.setOnItemPostCardListener { obj, pos ->
                        val car = obj as Car
                        BaseActivity.showLog("SelectedValue", obj.toString())
                        // Replaces the whole car, then copies the model and brand ids and the
                        // car's city into the post.
                        model!!.post.car = car
                        model!!.post.car.model_id = car.model.identifier
                        model!!.post.car.brand_id = car.brand.identifier
                        model!!.post.city = car.city
                        // Photos are replaced only when the garage car has a non-empty image list;
                        // otherwise the previous photos stay.
                        if (car.images != null) {
                            if (car.images.isNotEmpty()) {
                                val images = ArrayList<Value>()
                                car.images.forEach { image ->
                                    images.add(
                                        Value(
                                            image.code, "",
                                            image.big, image.small, image.small, image.normal
                                        )
                                    )

                                }
                                model!!.photos = images
                            }
                        }
                        // Positions 1 to 3 are generation, year and volume in the automobile list,
                        // the only list with a type 19 row. Volume text comes straight from the
                        // double, so 0.0 shows "0.0" instead of the placeholder used by
                        // autoDataInfo.
                        listData[1].value = model!!.post.car.generation.identifier
                        listData[1].txtValue = model!!.post.car.generation.displayTitle
                        listData[2].value = model!!.post.car.year
                        listData[2].txtValue = model!!.post.car.year.toString()
                        listData[3].value = model!!.post.car.volume
                        listData[3].txtValue = model!!.post.car.volume.toString()
                        adapter.notifyDataSetChanged()
                    }
                }

            }
        }
    }

    /**
     * Each visibility change rebuilds every row from the model, so a row value that was never
     * written to the model is replaced. Before onViewCreated the adapter does not exist yet and
     * nothing happens.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (!this::adapter.isInitialized) return
        listData.clear()
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
    }


    companion object {
        /**
         * Bundle key under which the page key is stored.
         */
        private val ARG_KEY = "post_car_model"

        /**
         * The key goes into the arguments, but the model is kept only in a field, so only this
         * instance holds it; recreated instances rely on the fallback in onCreate.
         */
        fun create(key: String, model: CreateCarQuestionWizardModel): QuestionCarModelFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = QuestionCarModelFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

}

/*
 * Shows one wizard page where the user picks the vehicle for a car review, as a list of rows, and
 * writes each choice into the shared CreateCarReviewWizardModel. The rows come from
 * dataInfoAddCar, which gives a car-picker, generation, year and volume layout when the type is
 * AUTOMOBILE, and a sub-type row plus, for COMMERCIAL or MOTORBIKE, a brand row otherwise.
 * onViewCreated wires a click listener that opens a picker based on the row's type and key. Each
 * picker callback updates both the row and model.post.car, then asks the adapter to redraw. The
 * host activity must supply the page through PageFragmentCallbacks, and the model either through
 * create or through ReviewFragment.Callbacks.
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
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel

/**
 * Keeps no copy of the answers of its own: each choice is written straight into model.post.car
 * (and sometimes model.post.city or model.photos), so other wizard pages see it at once.
 */
class ReviewCarModelFragment : Fragment(), KaskoPageInterface {
    /**
     * Page key read from the arguments in onCreate and used to look the page up through
     * mCallbacks.
     */
    private var mKey: String? = null
    /**
     * Supplies the title shown in onCreateView; it is fetched in onCreate, so it is non-null only
     * after onCreate.
     */
    private var mPage: ReviewCarModelPage? = null
    /**
     * Set by create, or in onCreate from the activity if still null; most click handlers
     * dereference it with !!.
     */
    private var model: CreateCarReviewWizardModel? = null
    /**
     * Set in onAttach and cleared in onDetach; onCreate needs it, which relies on attach coming
     * before create.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Position of the most recently clicked row, written by the click listener.
     */
    private var selectedPos = 0
    /**
     * Passed to the adapter in onViewCreated and refilled from dataInfoAddCar there and in
     * setUserVisibleHint; click handlers index into it by position.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    /**
     * Created only in onViewCreated, which is why setUserVisibleHint checks isInitialized before
     * using it.
     */
    lateinit var adapter: DataInfoListAdapter

    /**
     * Builds the four AUTOMOBILE rows in a fixed order: car picker at index 0, generation at 1,
     * year at 2 and volume at 3; the garage-car callback writes to indices 1 to 3 based on this
     * order.
     */
    fun autoDataInfo(): List<DataInfoModel> {
        var identifier = 0
        var displayTitle = ""
        // Only the generation lookup is guarded: if any link is null, identifier stays 0 and the
        // row shows the placeholder text.
        if (model != null && model!!.post != null && model!!.post.car != null && model!!.post.car.generation != null) {
            identifier = model!!.post.car.generation.identifier
            displayTitle = model!!.post.car.generation.displayTitle
        }
        // Year and volume are read without null checks, so model and post.car must be present by
        // the time this runs.
        val year = model!!.post.car.year
        val volume = model!!.post.car.volume
        val data: MutableList<DataInfoModel> = ArrayList()
        // Row with only a key and type 19; clicking it opens the garage car list instead of a
        // single-field picker.
        data.add(
            DataInfoModel.init()
                .setKey("carPicker")
                .setType(19)
        )
        // A generation identifier of 0 counts as no choice: the row shows the prompt string and
        // carries a null value; for example, identifier 42 gives value 42 and the generation's
        // displayTitle.
        data.add(
            DataInfoModel.init().setCommand("crudListBrand")
                .setTitle(getString(R.string.marka_and_model_and_generation))
                .setTxtValue(
                    if (identifier == 0) AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_pokolenie_avto) else displayTitle
                )
                .setKey("generation_id")
                .setValue(if (identifier != 0) identifier else null)
                .setRequired(true)
                .setType(16)
        )
        // The year is shown as given with no empty case, so a year of 0 is displayed as "0".
        data.add(
            DataInfoModel.init()
                .setTitle(getString(R.string.year))
                .setTxtValue(year.toString())
                .setKey("year")
                .setValue(year)
                .setRequired(true)
                .setType(16)
        )
        // A volume of 0.0 counts as unset and shows the none-selected string with a null value;
        // for example, 1.6 shows "1.6" with value 1.6.
        data.add(
            DataInfoModel.init()
                .setTitle(getString(R.string.obiem))
                .setTxtValue(if (volume != 0.0) volume.toString() else AvtoVseApplication.cx.resources.getString(R.string.none_selected_car))
                .setKey("volume")
                .setValue(if (volume != 0.0) volume else null)
                .setRequired(true)
                .setType(16)
        )
        return data
    }

    /**
     * Activity-based attach hook: it fails fast unless the activity implements
     * PageFragmentCallbacks, then stores it.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    /**
     * Context-based attach hook: it checks the host activity's type, casts the context itself,
     * then calls onShow, which has no body here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are required; create always sets them, so a fragment built any other way fails
        // here.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as ReviewCarModelPage
        // Keeps a model set by create; otherwise asks the activity for it, and the result stays
        // null if the activity is not a ReviewFragment.Callbacks or returns a different model
        // type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarReviewWizardModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain a TextView with android.R.id.title and the RecyclerView
        // recyclerViewKaskoCarDetails, both of which are looked up by id.
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
        // Set the title view to show the page title.
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val linearLayoutManagerWithSmoothScroller =
            LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager =
            linearLayoutManagerWithSmoothScroller
        // With nested scrolling off, the list does not run its own nested scroll inside a
        // scrolling parent.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled =
            false
        adapter = DataInfoListAdapter(activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter
        // Rows are added after the adapter is attached, so notifyDataSetChanged is needed to
        // display them.
        listData.addAll(dataInfoAddCar)
        adapter.notifyDataSetChanged()
        // Dispatches on the row's type, then on its key for type 16; other types do nothing.
        adapter.setOnClickListener { position, _ ->
            val dataInfoModel = listData[position]
            selectedPos = position
            when (dataInfoModel.type) {
                16 -> {
                    // Brand/model row used for COMMERCIAL and MOTORBIKE; the row's command selects
                    // which list the dialog loads.
                    if (dataInfoModel.key == "model_id") {
                        val data = Bundle()
                        data.putString("command", dataInfoModel.command)
                        data.putString("from", "garage")

                        val crudListFragment: CrudListFragment = CrudListFragment()
                        val transaction = activity!!.supportFragmentManager.beginTransaction()
                        crudListFragment.arguments = data
                        crudListFragment.show(transaction, "filter_brand")
                        // The result callback is registered after show; each selection overwrites
                        // the row and, when a brand title is present, the model's brand and model
                        // fields.
                        crudListFragment.setOnItemPostCardListener { `object`, pos ->
                            val lists = `object` as Lists
                            BaseActivity.showLog("SelectedValue", lists.toString())
                            if (lists.brand.title.isNotEmpty()) {
                                // With a brand, the value packs both ids as "modelId,brandId"; for
                                // example, model 12 of brand 3 gives "12,3" and text "<brand>
                                // <model>".
                                dataInfoModel.value = lists.identifier.toString() + "," + lists.brand.identifier
                                dataInfoModel.txtValue = lists.brand.title + " " + lists.title
                                model!!.post.car.model.identifier = lists.identifier
                                model!!.post.car.model.title = lists.title
                                model!!.post.car.brand.identifier = lists.brand.identifier
                                model!!.post.car.brand.title = lists.brand.title
                                model!!.post.car.model_id = lists.identifier
                                model!!.post.car.brand_id = lists.brand.identifier
                            } else {
                                // Without a brand title only the row changes, and model.post.car
                                // is left as it was.
                                dataInfoModel.value = lists.identifier
                                dataInfoModel.txtValue = lists.title
                            }
                            dataInfoModel.error = false
                            adapter.notifyDataSetChanged()
                        }
                    } else if (dataInfoModel.key == "carSubType_id") {
                        val data = JsonObject()
                        // Passes the current car type as an extra parameter, so the sub-type list
                        // can be limited to that type.
                        data.addProperty("car_type", model!!.carType)
                        BaseActivity.showCrudList(context!!, layoutInflater, dataInfoModel.command, dataInfoModel.txtValue, dataInfoModel.title, dataInfoModel.key, data) { `object` ->
                            val lists = `object` as Lists
                            dataInfoModel.value = lists.id
                            dataInfoModel.txtValue = lists.title
                            model!!.post.car.subCarType.id = lists.id
                            model!!.post.car.subCarType.identifier = lists.id
                            model!!.post.car.subCarType.title = lists.title
                            // Index 0 is where dataInfoAddCar puts the sub-type row for
                            // non-AUTOMOBILE types, so this row is refreshed as well.
                            listData[0].value = lists.id
                            listData[0].txtValue = lists.title
                            adapter.notifyDataSetChanged()
                        }
                    } else if (dataInfoModel.key == "year") {
                        // With no generation chosen (identifier 0) the year picker has no bounds;
                        // otherwise the generation's year span is passed, for example yearFrom
                        // 2005 and yearTo 2012.
                        if (model!!.post.car.generation.identifier == 0) BaseActivity.showSingleNumberPicker(activity!!, dataInfoModel.title) { `object` ->
                            val value = `object` as Int
                            dataInfoModel.value = value
                            dataInfoModel.txtValue = value.toString()
                            dataInfoModel.error = false
                            adapter.notifyDataSetChanged()
                            model!!.post.car.year = value
                        } else {
                            val year_min = model!!.post.car.generation.yearFrom
                            val year_max = model!!.post.car.generation.yearTo
                            BaseActivity.showSingleRangeNumberPicker(activity!!, dataInfoModel.title, year_min, year_max) { `object` ->
                                val value = `object` as Int
                                // Each picker callback updates the row, clears its error flag and
                                // redraws before storing the year in the model.
                                dataInfoModel.value = value
                                dataInfoModel.txtValue = value.toString()
                                dataInfoModel.error = false
                                adapter.notifyDataSetChanged()
                                model!!.post.car.year = value
                            }
                        }
                    } else if (dataInfoModel.key == "generation_id") {
                        val generationListFragment: GenerationListFragment = GenerationListFragment()
                        val transaction = activity!!.supportFragmentManager.beginTransaction()
                        generationListFragment.show(transaction, "filter_brand")
                        generationListFragment.setOnItemPostCardListener { `object`, _ ->
                            val item = `object` as Lists
                            BaseActivity.showLog("SelectedValue", item.toString())
                            var title = item.title
                            // When the item has a model title, the row text becomes brand title
                            // plus displayTitle; otherwise the item's plain title is used.
                            if (item.model.title.isNotEmpty()) {
                                title = item.model.brand.title + " " + item.displayTitle;
                            }
                            // Stored as a string here, while autoDataInfo stores the generation
                            // identifier as a number.
                            dataInfoModel.value = "" + item.identifier
                            dataInfoModel.txtValue = title
                            dataInfoModel.error = false
                            adapter.notifyDataSetChanged()
                            // Copies the generation together with its model and brand into the
                            // car, so later year picks use the new generation's year range.
                            model!!.post.car.generation.identifier = item.identifier
                            model!!.post.car.generation.title = item.title
                            model!!.post.car.generation.model = item.model
                            model!!.post.car.generation.model.brand = item.brand
                            model!!.post.car.generation.displayTitle = item.displayTitle
                            model!!.post.car.model = item.model
                            model!!.post.car.brand = item.brand
                            model!!.post.car.model_id = item.model.identifier
                            model!!.post.car.brand_id = item.brand.identifier
                            // If yearFrom or yearTo cannot be parsed as an Int, the exception is
                            // swallowed and the year bounds that fail keep their earlier values.
                            try {
                                model!!.post.car.generation.yearFrom = item.yearFrom.toInt()
                                model!!.post.car.generation.yearTo = item.yearTo.toInt()
                            } catch (e: Exception) {

                            }
                        }
                    } else if (dataInfoModel.key == "volume") {
                        // The picker gets the current value as a string, so an unset null volume
                        // is passed as "null".
                        BaseActivity.volumeSinglePicker(activity!!, dataInfoModel.title, dataInfoModel.value.toString()) { `object` ->
                            val volume = `object` as String
                            if (volume == "0.0") {
                                volume == ""
                            }
                            dataInfoModel.value = volume.toDouble()
                            dataInfoModel.txtValue = volume
                            dataInfoModel.error = false
                            adapter.notifyDataSetChanged()
                            model!!.post.car.volume = dataInfoModel.value as Double
                        }
                    } else {
                        // Fallback for any other type-16 key: a generic list picker that always
                        // updates the row and, for carBody_id and brand_id only, the matching
                        // model fields.
                        BaseActivity.showCrudList(context!!, layoutInflater, dataInfoModel.command, dataInfoModel.txtValue, dataInfoModel.title, dataInfoModel.key) { `object` ->
                            val lists = `object` as Lists
                            dataInfoModel.value = lists.identifier
                            dataInfoModel.txtValue = lists.title
                            adapter.notifyDataSetChanged()
                            if (dataInfoModel.key == "carBody_id") {
                                model!!.post.car.carBody.identifier = lists.identifier
                                model!!.post.car.carBody.title = lists.title
                            } else if (dataInfoModel.key == "brand_id") {
                                model!!.post.car.brand_id = lists.identifier
                                model!!.post.car.brand.identifier = lists.identifier
                                model!!.post.car.brand.title = lists.title
                            }
                        }
                    }
                }
                // Type 19 is the car-picker row; choosing a garage car replaces the whole car in
                // the post.
                19 -> {
                    val garageCarListFragment: GarageCarListFragment = GarageCarListFragment()
                    val transaction = activity!!.supportFragmentManager.beginTransaction()
                    val data = Bundle()
                    // Passes the wizard's car type so the garage list can be limited to matching
                    // cars.
                    data.putString("carType", model!!.carType)
                    garageCarListFragment.arguments = data
                    garageCarListFragment.show(transaction, "filter_brand")
                    garageCarListFragment.setOnItemPostCardListener { `object`, pos ->
                        val car = `object` as Car
                        BaseActivity.showLog("SelectedValue", car.toString())
                        // Replaces post.car with the chosen object, then sets model_id and
                        // brand_id from its nested model and brand.
                        model!!.post.car = car
                        model!!.post.car.model_id = car.model.identifier
                        model!!.post.car.brand_id = car.brand.identifier
                        model!!.post.city = car.city
                        // Photos are replaced only when the car has images; a car with none leaves
                        // model.photos unchanged.
                        if (car.images != null && car.images.isNotEmpty()) {
                            val value: ArrayList<Value> = ArrayList<Value>()
                            for (image in car.images) {
                                value.add(Value(image.code, "", image.big, image.small, image.small, image.normal))
                            }
                            model!!.photos = value;
                        }
                        // Indices 1 to 3 are the generation, year and volume rows in
                        // autoDataInfo's order, refreshed from the newly set car.
                        listData[1].value = model!!.post.car.generation.identifier
                        listData[1].txtValue = model!!.post.car.generation.displayTitle
                        listData[2].value = model!!.post.car.year
                        listData[2].txtValue = model!!.post.car.year.toString()

                        listData[3].value = model!!.post.car.volume
                        listData[3].txtValue = model!!.post.car.volume.toString()
                        adapter.notifyDataSetChanged()
                    }
                }
                else -> {}
            }
        }
    }


    /**
     * Rebuilt on every read, so each call returns a fresh list that reflects the current model.
     */
    val dataInfoAddCar: ArrayList<DataInfoModel>
        get() {
            val data: ArrayList<DataInfoModel> = ArrayList()
            // AUTOMOBILE returns only autoDataInfo's rows; a null model or any other type goes on
            // to build the sub-type layout.
            if (model != null && model!!.carType == "AUTOMOBILE") {
                data.addAll(autoDataInfo());
                return data
            }
            var modelId = 0
            var modelTitle = ""
            var subCarTypeId = 0
            var subCarTypeTitle = ""
            if (model != null && model!!.post.car != null) {
                // A model counts as chosen only with an identifier above 0; its text is brand
                // title plus model title.
                if (model!!.post.car.model != null && model!!.post.car.model.identifier > 0) {
                    modelId = model!!.post.car.model.identifier
                    modelTitle = model!!.post.car.model.brand.title + " " + model!!.post.car.model.title
                }
                if (model!!.post.car.subCarType != null && model!!.post.car.subCarType.id > 0) {
                    subCarTypeId = model!!.post.car.subCarType.id
                    subCarTypeTitle = model!!.post.car.subCarType.title
                }
                model!!.post.car.modelText
            }
            // The sub-type row is always added, with type 16 and key carSubType_id, and shows the
            // prompt string while no sub-type id is set.
            data.add(DataInfoModel(
                "get_sub_car_types",
                AvtoVseApplication.cx.resources.getString(R.string.carSubType),
                if (subCarTypeId != 0) subCarTypeTitle else AvtoVseApplication.cx.resources.getString(
                    R.string.a_vyberite_tip_transporta
                ),
                "carSubType_id",
                if (subCarTypeId != 0) subCarTypeId else null,
                true,
                16,
                false,
                "",
                false
            ));
            if (model != null) {
                // The brand row differs only in command between COMMERCIAL and MOTORBIKE; any
                // other type gets no brand row, leaving a single row.
                if (model!!.carType == "COMMERCIAL") {
                    data.add(DataInfoModel(
                        "crudListBrandCOMMERCIAL",
                        getString(R.string.marka),
                        if (modelId != 0) modelTitle else AvtoVseApplication.cx.resources.getString(
                            R.string.a_vyberite_marku
                        ),
                        "model_id",
                        if (modelId != 0) modelId else null,
                        true,
                        16,
                        false,
                        "",
                        false
                    ))
                } else if (model!!.carType == "MOTORBIKE") {
                    data.add(DataInfoModel(
                        "crudListBrandMOTORBIKE",
                        getString(R.string.marka),
                        if (modelId != 0) modelTitle else AvtoVseApplication.cx.resources.getString(
                            R.string.a_vyberite_marku
                        ),
                        "model_id",
                        if (modelId != 0) modelId else null,
                        true,
                        16,
                        false,
                        "",
                        false
                    ))
                }
            }
            return data
        }

    /**
     * No work is done on show, so the onShow call from onAttach has no effect.
     */
    override fun onShow() {}

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Rebuilds the rows whenever visibility changes, so edits made on other pages show up; it
        // is skipped before onViewCreated has created the adapter.
        if (this::adapter.isInitialized) { // make sure adapter created
            listData.clear()
            listData.addAll(dataInfoAddCar)
            adapter.notifyDataSetChanged()
        }
    }

    override fun validate() {}

    companion object {
        /**
         * Bundle key under which create stores the page key and onCreate reads it.
         */
        private const val ARG_KEY = "post_car_model"

        /**
         * Factory method that returns a new instance of this fragment for the given page key.
         */
        fun create(key: String, model: CreateCarReviewWizardModel): ReviewCarModelFragment {
            val args = Bundle()
            // The page key goes into arguments, but the model is set only as a field, so onCreate
            // must ask the activity for it if the field is lost.
            args.putString(ARG_KEY, key)
            val fragment = ReviewCarModelFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

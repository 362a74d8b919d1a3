/*
 * Shows one page of a post-creation wizard where the user picks a vehicle subtype and a brand and
 * types a model name, and writes each choice into a shared CreatePostModel. The host activity
 * supplies the page callbacks in onAttach. onCreate resolves the page and the model. onCreateView
 * sets the title, and onViewCreated fills the list with rows built from the current model and
 * installs one click listener. That listener dispatches on each row's type and key to a picker
 * dialog, and each picker's callback updates the row, redraws the adapter and copies the choice
 * into model.post.car. Several callbacks address rows by position in listData (0 subtype, 1 brand,
 * 2 model text), so that order must stay fixed.
 */
package smf.kupiavto.mvp.post.wizard.pages.carModelSimplified

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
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
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.Car
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Image
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

/**
 * Page fragment that takes its page definition from the wizard host and its data from a
 * CreatePostModel, either given to create or fetched from the host activity.
 */
class PostCarModelSimplifiedFragment() : Fragment(), KaskoPageInterface {
    /**
     * Rows shown by the adapter; click callbacks both read and mutate entries here by position.
     */
    private var listData = ArrayList<DataInfoModel>()
    /**
     * Page key read from the fragment arguments in onCreate and passed to onGetPage.
     */
    private var mKey: String? = null
    private var mPage: PostCarModelSimplifiedPage? = null
    /**
     * Host callbacks, set in onAttach and cleared in onDetach, so they are only usable while
     * attached.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Assigned directly by create; after the system recreates the fragment this field is null
     * until onCreate fetches the model from the host activity.
     */
    private var model: CreatePostModel? = null
    private var selectedPos: Int = 0
    /**
     * Assigned in onViewCreated; the click and picker callbacks use it and run only after that
     * point.
     */
    lateinit var adapter: DataInfoListAdapter

    /**
     * Builds the three rows for this page from the current model, falling back to placeholder text
     * when a value is missing. With no model, no post or no car, every local keeps its default and
     * all rows show placeholders.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val mList = ArrayList<DataInfoModel>()
        // car type
        var subCarId = 0
        // Defaults stand for "not chosen": a subtype or brand id of 0 and an empty or null model
        // text all select the placeholder branch below.
        var carSubTypeTitle = ""
        var model_text: String? = ""
        var marka_id = 0
        var marka_title = ""
        this.model?.let {
            if (it.post != null && it.post.car != null) {
                val car = it.post.car
                val brand = car.brand
                // Only a brand with a positive identifier counts as chosen; an identifier of 0 or
                // below leaves the placeholder.
                if (brand != null && brand.identifier > 0) {
                    marka_id = brand.identifier
                    marka_title = brand.title
                }
                val carSubType = car.subCarType
                if (carSubType != null) {
                    // Same rule for the subtype: for example id 5 titled "Van" gives subCarId 5
                    // and text "Van", while id 0 keeps the placeholder.
                    if (carSubType.id > 0) {
                        subCarId = carSubType.id
                        carSubTypeTitle = carSubType.title
                    }
                }
                model_text = car.modelText
            }
        }
        // Row 0, vehicle subtype. When nothing is chosen the shown text is the placeholder string
        // and the value is null; otherwise the text is the title and the value is the id. Its key
        // "carSubType_id" and type 16 are what the click handler matches to open the subtype list.
        mList.add(
            DataInfoModel(
                "get_sub_car_types",
                AvtoVseApplication.cx.resources.getString(R.string.carSubType),
                if (subCarId == 0) AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_transporta) else carSubTypeTitle,
                "carSubType_id",
                if (subCarId == 0) null else subCarId,
                true,
                16,
                false,
                "",
                false
            )
        )

        //BRAND ------ марка
        mList.add(
            DataInfoModel(
                "crudListBrandCOMMERCIAL",
                getString(R.string.marka),
                if (marka_id == 0) AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_marku) else marka_title,
                "brand_id",
                if (marka_id == 0) null else marka_id,
                true,
                16,
                false,
                "",
                false
            )
        )
        // SIMPLE TEXT INPUTS
        //MODEL_TEXT
        val model_title = getString(R.string.model)
        // Row 2, free-text model name, type 12. The click handler has no branch for 12, so this
        // row is edited only through the two callbacks below. Null or "" shows the placeholder
        // with value "", while "Camry" gives "Camry" as both text and value.
        mList.add(
            DataInfoModel(
                "crudListBrandCOMMERCIAL",
                model_title,
                if (model_text == "" || model_text == null) AvtoVseApplication.cx.resources.getString(R.string.a_nazvanie_modeli) else model_text,
                "model_text",
                if (model_text == "" || model_text == null) "" else model_text,
                true,
                12,
                false,
                "",
                false,
                MyCallback {
                    // Clears the model name held in the shared model.
                    model!!.post.car.modelText = ""
                },
                MyCallback {
                    // Stores the typed text in the model and mirrors it into row 2 so the row's
                    // value and text match the model.
                    model!!.post.car.modelText = it.toString()
                    val item = listData[2]
                    item.value = model!!.post.car.modelText
                    item.txtValue = model!!.post.car.modelText
                }
            )
        )

        return mList
    }

    /**
     * Activity overload of onAttach; it takes the page callbacks from the host and turns a host
     * that lacks them into a ClassCastException with a readable message.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Verify that the host activity implements the callback interface
        try {
            // Get the callbacks so we can get the appropriate Page instance
            mCallbacks = activity as PageFragmentCallbacks
        } catch (e: ClassCastException) {
            // The activity doesn't implement the interface, throw exception
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be present with the key set by create; a fragment built without create
        // fails here.
        mKey = arguments!!.getString(ARG_KEY)
        // Looks the page up by key through the host; the cast requires the host to return a
        // PostCarModelSimplifiedPage for this key.
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarModelSimplifiedPage
        // Keeps a model already set by create and only asks the host activity when the field is
        // empty. If the activity is not a ReviewFragment.Callbacks or returns another type, model
        // stays null.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_carmodel, container, false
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
        val layoutManager =
            LinearLayoutManagerWithSmoothScroller(activity!!)
        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false

        // The adapter is attached while listData is still empty; the rows are added on the next
        // line and notifyDataSetChanged asks the list to redraw with them.
        adapter = DataInfoListAdapter(activity!!, listData)
        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter

        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // Single dispatcher for every row click. It remembers the clicked position and branches
        // first on row type (16 or 19) and then, for type 16, on the row key; other types do
        // nothing.
        adapter.setOnClickListener { pos, text ->
            run {
                val data = listData[pos!!]
                selectedPos = pos
                when (data.type) {
                    16 ->
                        if (data.key == "carSubType_id") {
                            // The subtype list is filtered by the model's carType, sent as a
                            // car_type property in the request body.
                            val gson = JsonObject()
                            gson.addProperty("car_type", model!!.carType)
                            BaseActivity.showCrudList(
                                this@PostCarModelSimplifiedFragment.context!!,
                                this@PostCarModelSimplifiedFragment.layoutInflater!!,
                                data.command,
                                data.txtValue,
                                data.title,
                                data.key,
                                gson
                            ) { item ->
                                val selectedItem = item as Lists
                                data.value = selectedItem.id
                                data.txtValue = selectedItem.title
                                // Writes the chosen id into both id and identifier of the model's
                                // subtype, along with the title, then updates row 0 to the same
                                // values.
                                model!!.post.car.subCarType.id = selectedItem.id
                                model!!.post.car.subCarType.identifier = selectedItem.id
                                model!!.post.car.subCarType.title = selectedItem.title
                                listData[0].value = selectedItem.id
                                listData[0].txtValue = selectedItem.title
                                adapter.notifyDataSetChanged()
                            }
                        } else if (data.key == "city_id") {
                            // City picker opened as a dialog fragment in "garage" mode with this
                            // row's command; the choice updates the row and model.post.car.city.
                            val bundle: Bundle = Bundle()
                            bundle.putString("command", data.command)
                            bundle.putString("from", "garage")
                            val ft: FragmentTransaction =
                                activity!!.supportFragmentManager.beginTransaction()
                            val fragment = CrudListFragment()
                            fragment.arguments = bundle
                            fragment.show(ft, "filter_brand")
                            fragment.setOnItemPostCardListener { item, position ->
                                val selectedItem = item as Lists
                                BaseActivity.showLog("SelectedValue", selectedItem.toString())
                                data.value = selectedItem.identifier
                                data.txtValue = selectedItem.title
                                data.error = false
                                adapter.notifyDataSetChanged()
                                model!!.post.car.city.identifier = selectedItem.identifier
                                model!!.post.car.city.title = selectedItem.title

                            }
                        } else if (data.key == "year") {
                            // An identifier of 0 means no generation is chosen, so any year may be
                            // picked; otherwise the picker is limited to that generation's years,
                            // for example 2011 to 2017.
                            if (model!!.post.car.generation.identifier == 0) {
                                BaseActivity.showSingleNumberPicker(
                                    activity!!,
                                    data.title
                                ) { item ->
                                    val selectedItem = item as Int
                                    data.value = selectedItem
                                    data.txtValue = "" + selectedItem
                                    data.error = false
                                    adapter.notifyDataSetChanged()
                                    model!!.post.car.year = selectedItem
                                }
                            } else {
                                val yearFrom = model!!.post.car.generation.yearFrom
                                val yearTo = model!!.post.car.generation.yearTo
                                BaseActivity.showSingleRangeNumberPicker(
                                    activity!!,
                                    data.title,
                                    yearFrom,
                                    yearTo
                                ) { item ->
                                    val selectedItem = item as Int
                                    data.value = selectedItem
                                    data.txtValue = "" + selectedItem
                                    data.error = false
                                    adapter.notifyDataSetChanged()
                                    model!!.post.car.year = selectedItem
                                }
                            }
                        } else if (data.key == "generation_id") {
                            val ft: FragmentTransaction =
                                activity!!.supportFragmentManager.beginTransaction()
                            // Choosing a generation also sets the model and brand of the car, so
                            // one pick fills several fields of model.post.car.
                            val fragment = GenerationListFragment()
                            fragment.show(ft, "filter_brand")
                            fragment.setOnItemPostCardListener { item, position ->
                                val selectedItem = item as Lists
                                BaseActivity.showLog("SelectedValue", selectedItem.toString())
                                var txtTitle = selectedItem.title
                                // Shown text is built from the brand and display title only when
                                // the item carries a model title, for example "Kia" plus "Rio III"
                                // gives "Kia Rio III"; otherwise the plain generation title is
                                // used.
                                if (selectedItem.model.title.length > 0) {
                                    txtTitle = selectedItem.model.brand.title + " " + selectedItem.displayTitle
                                }
                                data.value =
                                    selectedItem.identifier.toString()
                                data.txtValue = txtTitle
                                data.error = false
                                adapter.notifyDataSetChanged()
                                model!!.post.car.generation.identifier =
                                    selectedItem.identifier
                                model!!.post.car.generation.title = selectedItem.title
                                model!!.post.car.generation.model = selectedItem.model
                                model!!.post.car.generation.model.brand = selectedItem.brand
                                model!!.post.car.generation.displayTitle =
                                    selectedItem.displayTitle
                                model!!.post.car.model = selectedItem.model
                                model!!.post.car.brand = selectedItem.brand
                                model!!.post.car.model_id =
                                    selectedItem.model.identifier
                                model!!.post.car.brand_id =
                                    selectedItem.brand.identifier
                                // The year bounds arrive as values that need toInt; if either
                                // conversion throws, the exception is swallowed and the bounds
                                // keep whatever they held before, so the range picker for year may
                                // use old bounds.
                                try {
                                    model!!.post.car.generation.yearFrom =
                                        selectedItem.yearFrom.toInt()
                                    model!!.post.car.generation.yearTo =
                                        selectedItem.yearTo.toInt()
                                } catch (e: Exception) {
                                }
                            }
                        } else if (data.key == "volume") {
                            // Volume picker seeded with the row's current value as text; the
                            // picked string is stored as a Double in both the row and the model.
                            BaseActivity.volumeSinglePicker(
                                activity!!,
                                data.title,
                                data.value.toString()
                            ) { item ->
                                val selectedItem = item as String
                                if (selectedItem == "0.0") {
                                    selectedItem == ""
                                }
                                data.value = selectedItem.toDouble()
                                data.txtValue = selectedItem
                                data.error = false
                                adapter.notifyDataSetChanged()
                                model!!.post.car.volume = data.value as Double
                            }
                        } else {
                            // Fallback for every other type-16 row: a plain list picker keyed by
                            // the row's command. The row is always updated, but only the
                            // carBody_id and brand_id keys are copied into the model.
                            BaseActivity.showCrudList(
                                this@PostCarModelSimplifiedFragment.context!!,
                                this@PostCarModelSimplifiedFragment.layoutInflater!!,
                                data.command,
                                data.txtValue,
                                data.title,
                                data.key
                            ) { item ->
                                val selectedItem = item as Lists
                                data.value = selectedItem.identifier
                                data.txtValue = selectedItem.title
                                adapter.notifyDataSetChanged()
                                if (data.key == "carBody_id") {
                                    model!!.post.car.carBody.identifier = selectedItem.identifier
                                    model!!.post.car.carBody.title = selectedItem.title
                                } else if (data.key == "brand_id") {
                                    // The brand id is kept in two places, brand_id and
                                    // brand.identifier, and both are set to the same value.
                                    model!!.post.car.brand_id = selectedItem.identifier
                                    model!!.post.car.brand.identifier = selectedItem.identifier
                                    model!!.post.car.brand.title = selectedItem.title
                                }
                            }
                        }
                    19 -> {
                        // Type 19 opens the user's saved cars filtered by carType; picking one
                        // replaces the whole car in the model instead of editing single fields.
                        val ft: FragmentTransaction =
                            activity!!.supportFragmentManager.beginTransaction()
                        val fragment = GarageCarListFragment()
                        val bundle = Bundle()
                        bundle.putString("carType", model!!.carType)
                        fragment.arguments = bundle
                        fragment.show(ft, "filter_brand")
                        fragment.setOnItemPostCardListener { item, position ->
                            val car = item as Car
                            BaseActivity.showLog("SelectedValue", car.toString())
                            // After replacing the car, brand_id and model_id are re-derived from
                            // the nested brand and model, and the car's city is copied up to the
                            // post.
                            model!!.post.car = car
                            model!!.post.car.model_id = car.model.identifier
                            model!!.post.car.brand_id = car.brand.identifier
                            model!!.post.city = car.city
                            val images = car.images
                            // Photos are replaced only when the chosen car has images; a null or
                            // empty list leaves the post's current photos untouched.
                            if (images != null && !images.isEmpty()) {
                                val list = ArrayList<Value>()
                                for (image: Image in images) {
                                    list.add(Value(image.code, "", image.big, image.small, image.small, image.normal))
                                }
                                model!!.photos = list
                            }
                            // Rows 1 to 3 are refreshed from the new car's generation, year and
                            // volume so the list reflects the replaced car.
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
    }

    companion object
    {
        // Argument key under which create stores the page key for onCreate.
        private val ARG_KEY = "post_car_model"

        // Factory for this page. The key goes into the arguments bundle, while the model is set
        // directly on the field and is not part of the arguments.
        fun create(key: String, model: CreatePostModel): PostCarModelSimplifiedFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostCarModelSimplifiedFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    /**
     * Required by KaskoPageInterface; this page performs no checks here.
     */
    override fun validate() {
    }

    /**
     * Context overload of onAttach; it checks the host activity and fails early when it lacks the
     * page callbacks, then stores them and calls onShow.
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
     * Hook from KaskoPageInterface, called at the end of onAttach(Context); it has no body on this
     * page.
     */
    override fun onShow() {
    }

}

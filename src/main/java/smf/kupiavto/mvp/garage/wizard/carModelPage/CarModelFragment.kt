/*
 * Shows one wizard page as a list of selection rows and writes each choice the user makes back
 * into the shared CreateCarModel. getDataInfoAddCar builds the rows from the model's car. A car
 * type of "COMMERCIAL" or "MOTORBIKE" gives two rows, sub-type and brand/model, and any other type
 * gives one generation row. The rows live in listData, which the DataInfoListAdapter holds by
 * reference, so a refresh clears and refills that list in place and then notifies the adapter. A
 * tap on a row opens a dialog or picker chosen by the row's type and key, and its callback updates
 * both the row and the model. The adapter only exists after onViewCreated, so refreshes that
 * arrive earlier through loadData, onShow or setMenuVisibility are either skipped or end in a
 * caught exception.
 */
package smf.kupiavto.mvp.garage.wizard.carModelPage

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
import smf.kupiavto.activity.BaseActivity.Companion.showCrudList
import smf.kupiavto.activity.BaseActivity.Companion.showLog
import smf.kupiavto.activity.BaseActivity.Companion.showSingleNumberPicker
import smf.kupiavto.activity.BaseActivity.Companion.showSingleRangeNumberPicker
import smf.kupiavto.activity.BaseActivity.Companion.volumeSinglePicker
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.fragment.GarageCarListFragment
import smf.kupiavto.fragment.GenerationListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.Car
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

/**
 * The page takes part in KaskoPageInterface through validate and onShow, and in the wizard through
 * the activity's PageFragmentCallbacks.
 */
class CarModelFragment : Fragment(), KaskoPageInterface {
    /**
     * Resolved in onCreate by asking mCallbacks for the page stored under mKey; only its title is
     * read, in onCreateView.
     */
    private var mPage: CarModelPage? = null
    private var mKey: String? = null
    /**
     * The shared model that every picker callback writes into. create sets it directly, and
     * onCreate fills it from the activity only if it is still null. The many model!! calls below
     * assume one of those two paths has supplied it.
     */
    private var model: CreateCarModel? = null
    /**
     * Set in onAttach and cleared in onDetach; onCreate dereferences it, so attach must come
     * before create.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Created in onViewCreated. Code that can run earlier must check isInitialized, as onShow
     * does, or be wrapped like loadData.
     */
    lateinit var adapter: DataInfoListAdapter
    /**
     * Written with the tapped position on every row click.
     */
    private var selectedPos: Int = 0
    /**
     * The same instance is passed to the adapter, so it must be changed in place and never
     * reassigned. Otherwise the adapter would keep showing the old list. Click callbacks also
     * index into it by fixed positions 0 to 3.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList<DataInfoModel>()

    companion object {
        // Bundle key under which the page key travels in the fragment arguments.
        private const val ARG_KEY = "post_car_model"

        // The page key goes into the arguments Bundle, so the framework restores it when it
        // recreates the fragment. The model is only assigned to a field, which a recreated
        // instance does not get back; onCreate's fallback covers that case.
        fun create(key: String, model: CreateCarModel): CarModelFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CarModelFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }


    /**
     * The body is empty, so this page adds no checks of its own.
     */
    override fun validate() {}
    /**
     * Returns a fresh list and leaves listData alone. The result is empty when model is null. A
     * field counts as selected only when its id is non-zero. Otherwise the row shows a prompt
     * string and carries a null value.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val dataList = ArrayList<DataInfoModel>()
        model?.let {
            // Commercial vehicles and motorbikes choose a sub-type and a brand/model pair. Every
            // other type chooses a generation, which already implies the brand and model.
            if (it.getCarType() == "COMMERCIAL" || it.getCarType() == "MOTORBIKE") {
                // error takes the car's suggestedTitle and becomes the brand row's description.
                // error2 is never assigned in this branch, so the sub-type row always gets an
                // empty description.
                var error = ""
                var brand = ""
                var id = 0
                var ids = 0
                var error2 = ""
                var sid = ""
                // Without a car, all ids stay 0 and both rows show their prompts.
                if (model?.car != null) {
                    // Example: model identifier 5, brand title "A" and model title "B" give the
                    // row text "A B" with value 5. Identifier 0 leaves id at 0, so the row shows
                    // the choose-brand prompt instead.
                    if (model!!.car.model.identifier > 0) {
                        id = model!!.car.model.identifier
                        brand =
                            model!!.car.model.brand.title + " " + model!!.car.model.title
                    }
                    // The sub-type must be non-null and have a positive id to count as chosen. The
                    // null check comes first, so reading the id cannot fail on a null sub-type.
                    if (model!!.car.subCarType != null && model!!.car.subCarType.id > 0) {
                        ids = model!!.car.subCarType.id
                        sid = model!!.car.subCarType.title
                    }
                    error = model!!.car.suggestedTitle

                }
                // The key "carSubType_id" sends taps on this row to the CrudListFragment branch in
                // the click listener. On that path, the row at index 0 is also rewritten
                // explicitly.
                dataList.add(
                    DataInfoModel(
                        "get_sub_car_types",
                        AvtoVseApplication.cx.resources.getString(R.string.carSubType),
                        if (ids != 0) sid else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_transporta),
                        "carSubType_id",
                        if (ids != 0) ids else null,
                        description = error2 ?: "",
                        type = 16, isError = true
                    )
                )
                // This string becomes the brand row's command. The "model_id" click branch passes
                // it on to CrudListFragment under the "command" argument.
                val types = if(model!!.getCarType() == "COMMERCIAL"){
                    "crudListBrandCOMMERCIAL"
                }else{
                    "crudListBrandMOTORBIKE"
                }

                // The key "model_id" routes taps on this row to the brand/model selection branch
                // of the click listener.
                dataList.add(
                    DataInfoModel(
                        types,
                        getString(R.string.marka_and_model),
                        if (id != 0) brand else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_marku),
                        "model_id",
                        if (id != 0) id else null,
                        description = error,
                        type = 16, isError = true
                    )
                )
            } else {
                // Every car type other than the two above goes through this branch and gets a
                // single generation row.
                var id: Int = 0
                var pokoleniye: String = ""
                var error: String? = ""
                var error2: String? = ""
                // Without a car, id stays 0, so the row shows the choose-generation prompt and has
                // no description.
                if (model?.car != null && model!!.car != null) {
                    // A non-null generation with identifier 0 still counts as unselected, because
                    // the row below only tests whether id is non-zero.
                    if (model!!.car.generation != null) {
                        id = model!!.car.generation.identifier
                        pokoleniye = model!!.car.generation.displayTitle
                    }

                    // When the suggested title is non-empty, the classification string is put in
                    // front of it. For example, a title "X" gives that prefix followed by "X". A
                    // null or empty title passes through unchanged, and the ?: "" below turns a
                    // null into an empty description.
                    error = model!!.car.suggestedTitle
                    if (error != null && error.length != 0) {
                        error2 =
                            AvtoVseApplication.cx.resources.getString(R.string.a_klassifikatsiya_vashego_avto_) + error
                    } else {
                        error2 = error
                    }
                }
                // This single row carries the key "generation_id", which opens
                // GenerationListFragment when tapped.
                dataList.add(
                    DataInfoModel(
                        "crudListBrand",
                        getString(R.string.marka_and_model_and_generation),
                        if (id != 0) pokoleniye else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_pokolenie_avto),
                        "generation_id",
                        if (id != 0) id else null,
                        description = error2 ?: "",
                        type = 16, isError = true
                    )
                )
            }

        }

        return dataList
    }

    /**
     * Rebuilds the rows from the model and redraws. Every exception is caught and dropped. If this
     * runs before onViewCreated, listData is still refilled, but the uninitialized adapter throws
     * before any notify.
     */
    fun loadData() {
        try {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        } catch (ex: Exception) {
        }
    }

    /**
     * Activity overload of onAttach. It rejects any host that does not implement
     * PageFragmentCallbacks and keeps the host as mCallbacks.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    /**
     * arguments!! requires the fragment to have been built with arguments, as create does. The
     * cast throws ClassCastException if the page under the key is not a CarModelPage.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as CarModelPage
        // Fallback for an instance whose model field was not set by create: it asks the activity
        // for the model through ReviewFragment.Callbacks. The safe casts leave model null if the
        // activity does not provide one or the result is not a CreateCarModel.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarModel

    }

    /**
     * Inflates the page layout and sets the title view from mPage. mPage must already have been
     * resolved in onCreate.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.getTitle()
        return rootView
    }

    /**
     * Drops the activity reference, so any later code that reads mCallbacks!! would throw.
     */
    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    /**
     * Same refresh as loadData, but it skips the work until the adapter exists instead of catching
     * an exception. Errors thrown while building rows are not caught here.
     */
    override fun onShow() {
        if (this::adapter.isInitialized && adapter != null) {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        }

    }

    /**
     * Sets up the RecyclerView, creates the adapter over listData and fills it. From this point
     * on, refreshes through onShow and loadData reach the screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity!! assumes the fragment is still attached when its view is created.
        val layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager =
            layoutManager

        // Nested scrolling is turned off so the list scrolls together with its parent rather than
        // on its own.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)
            .isNestedScrollingEnabled = false

        // The adapter receives listData itself, so the clear-and-refill in loadData and onShow is
        // visible to it after a notify call.
        adapter = DataInfoListAdapter(activity!!,
            listData
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter =
            adapter
        // First fill of the rows, now that the adapter exists.
        loadData()


        // Dispatches a tap first on the row's type, then on its key. pos indexes listData, so it
        // must match the list as the adapter last drew it.
        adapter.setOnClickListener { pos, obj ->
                val item =
                    listData[pos]
                selectedPos = pos
                when (item.type) {
                    // Type 19 opens the garage car list for the current car type. Picking a Car
                    // there replaces the model's whole car.
                    19 -> {

                        val transaction = activity!!.supportFragmentManager.beginTransaction()
                        val newFragment =
                            GarageCarListFragment()
                        val bundle = Bundle()

                        bundle.putString("carType", model!!.getCarType())
                        newFragment.arguments = bundle
                        newFragment.show(transaction, "filter_brand")
                        newFragment.setOnItemPostCardListener { obj, _ ->

                                val model = obj as Car
                                showLog("SelectedValue", model.toString())
                                // The whole car object is replaced. Its nested model and brand
                                // identifiers are then also copied into the flat model_id and
                                // brand_id fields.
                                this@CarModelFragment.model!!.car = model
                                this@CarModelFragment.model!!.car.model_id =
                                    model.model.identifier
                                this@CarModelFragment.model!!.car.brand_id =
                                    model.brand.identifier
                                this@CarModelFragment.model!!.car.city = model.city
                                // Photos are replaced only when the picked car has images.
                                // Otherwise the model keeps its previous photo list.
                                if (model.images != null && !model.images.isEmpty()) {

                                    val images =
                                        ArrayList<Value>()

                                    // Each car image becomes one Value built from the image's code
                                    // and its size variants. The small variant is passed twice.
                                    for (im in model.images) {
                                        images.add(
                                            Value(
                                                im.code,
                                                "",
                                                im.big,
                                                im.small,
                                                im.small,
                                                im.normal
                                            )
                                        )
                                    }

                                    this@CarModelFragment.model!!.photos = images

                                }

                                // Writes the rows at fixed positions 1, 2 and 3 from the new car's
                                // generation, year and volume. listData must hold at least four
                                // rows at this point, or these index writes throw.
                                listData[1].value = this@CarModelFragment.model!!.car.generation.identifier
                                listData[1].txtValue = this@CarModelFragment.model!!.car.generation.displayTitle

                                listData[2].value = this@CarModelFragment.model!!
                                    .car.year

                                listData[2].txtValue =
                                    this@CarModelFragment.model!!.car.year.toString()


                                listData[3].value = this@CarModelFragment.model!!
                                    .car.volume

                                listData[3].txtValue =
                                    this@CarModelFragment.model!!.car.volume.toString()

                                // A full redraw, because several rows changed at once.
                                adapter.notifyDataSetChanged()
                        }


                    }
                    // Type 16 rows are told apart only by their key string. Any key not listed
                    // here falls through to the generic showCrudList branch at the end.
                    16 -> if (item.key.equals("carSubType_id")) {

                        //Если выбран фильтр [Тип Транспорта]
                        val transaction = activity!!.supportFragmentManager.beginTransaction()
                        // The command, the car type and the origin "garage" are passed to
                        // CrudListFragment as arguments.
                        val newFragment =
                            CrudListFragment()
                        val bundle = Bundle()
                        bundle.putString("command", item.command)
                        bundle.putString("carType", model!!.getCarType())
                        bundle.putString("from", "garage")
                        newFragment.arguments = bundle

                        newFragment.show(transaction, "filter_brand")
                        // The listener is registered right after show; the callback only fires
                        // once the user picks an item.
                        newFragment.setOnItemPostCardListener { obj, _ ->

                                val model = obj as Lists
                                showLog("SelectedValue", model.toString())
                                item.setError(false)
                                item.setValue(model.id)

                                item.setTxtValue(model.title)
                                // The sub-type's id and identifier both receive the same picked
                                // id.
                                this@CarModelFragment.model!!.car.subCarType.id = model.id
                                this@CarModelFragment.model!!.car.subCarType.identifier = model.id
                                this@CarModelFragment.model!!.car.subCarType.title = model.title
                                // Row 0 is written even though item is already updated. In the
                                // two-row layout the sub-type row is at index 0, so both refer to
                                // the same row. Only the tapped position is redrawn.
                                listData[0].value = model.id
                                listData[0].txtValue = model.title
                                adapter.notifyItemChanged(pos)

                        }

                    } else if (item.key.equals("city_id")) {
                        // City choice. The row value and the model's city both use the picked
                        // item's identifier.
                        val bundle = Bundle()
                        bundle.putString("command", item.command)
                        bundle.putString("from", "garage")
                        val transaction = activity!!.supportFragmentManager.beginTransaction()
                        val newFragment =
                            CrudListFragment()
                        newFragment.arguments = bundle
                        newFragment.show(transaction, "filter_brand")
                        newFragment.setOnItemPostCardListener { obj, _ ->

                                val model = obj as Lists
                                showLog("SelectedValue", model.toString())
                                item.setValue(model.identifier)
                                item.txtValue = model.title

                                item.setError(false)
                                adapter.notifyDataSetChanged()
                                // The model's city object is changed in place here, whereas the
                                // garage-car path replaces the whole city.
                                this@CarModelFragment.model!!.car.city.identifier = model.identifier
                                this@CarModelFragment.model!!.car.city.title = model.title
                        }

                    } else if (item.key.equals("model_id")) {
                        // Brand/model choice through CrudListFragment, using the command stored on
                        // the row.
                        val bundle = Bundle()
                        bundle.putString("command", item.command)
                        bundle.putString("from", "garage")
                        val transaction = activity!!.supportFragmentManager.beginTransaction()
                        val newFragment =
                            CrudListFragment()
                        newFragment.arguments = bundle
                        newFragment.show(transaction, "filter_brand")
                        newFragment.setOnItemPostCardListener { obj, _ ->

                                val model = obj as Lists
                                showLog("SelectedValue", model.toString())
                                // A picked model with a non-empty brand title gets a combined
                                // value "modelId,brandId": model 7 with brand 3 gives "7,3". The
                                // car's model, brand, model.brand and the flat ids are all
                                // updated.
                                if (model.brand.title.length > 0) {
                                    item.value =
                                        model.identifier.toString() + "," + model.brand.identifier
                                    item.txtValue =
                                        model.brand.title + " " + model.title
                                    this@CarModelFragment.model!!.car.model.identifier = model.identifier
                                    this@CarModelFragment.model!!.car.model.title = model.title
                                    this@CarModelFragment.model!!.car.brand.identifier = model.brand.identifier
                                    this@CarModelFragment.model!!.car.brand.title = model.brand.title
                                    this@CarModelFragment.model!!.car.model.brand.identifier = model.brand.identifier
                                    this@CarModelFragment.model!!.car.model.brand.title = model.brand.title
                                    this@CarModelFragment.model!!.car.model_id = model.identifier
                                    this@CarModelFragment.model!!.car.brand_id = model.brand.identifier
                                } else {

                                    // With no brand title, only the row changes and the model is
                                    // left untouched.
                                    item.value = model.identifier
                                    item.txtValue = model.title
                                }

                                item.setError(false)

                                adapter.notifyDataSetChanged()
                        }

                    } else if (item.key.equals("year")) {
                        // Generation identifier 0 means no generation bounds are known, so an
                        // unrestricted year picker is shown. Otherwise the choice is limited to
                        // the generation's yearFrom to yearTo range.
                        if (this@CarModelFragment.model!!.car.generation.identifier == 0) {
                            showSingleNumberPicker(
                                activity!!,
                                item.title
                            ) { obj ->

                                        val year = obj as Int
                                        item.value =
                                            year
                                        item.txtValue = year.toString()

                                        item.setError(false)
                                        adapter.notifyDataSetChanged()
                                        this@CarModelFragment.model!!.car.year = year
                            }
                        } else {
                            // These bounds come from the generation branch, which parses them when
                            // a generation is picked.
                            val yearFrom = this@CarModelFragment.model!!.car.generation.yearFrom
                            val yearTo = this@CarModelFragment.model!!.car.generation.yearTo
                            showSingleRangeNumberPicker(
                                activity!!,
                                item.title,
                                yearFrom,
                                yearTo
                            ) { obj ->
                                        val year = obj as Int
                                        item.value = year

                                        item.txtValue = year.toString()

                                        item.setError(false)
                                        adapter.notifyDataSetChanged()
                                        this@CarModelFragment.model!!.car.year = year
                            }
                        }
                    } else if (item.key.equals("generation_id")) {

                        // Generation choice. The list fragment is shown without arguments.
                        val transaction = activity!!.supportFragmentManager.beginTransaction()
                        val newFragment =
                            GenerationListFragment()
                        newFragment.show(transaction, "filter_brand")
                        newFragment.setOnItemPostCardListener { obj, _ ->

                                val model = obj as Lists
                                showLog("SelectedValue", model.toString())

                                // The display title is used only when the picked generation's
                                // model has a non-empty title; otherwise the plain title is shown.
                                var displayTitle = model.title
                                if (model.model.title.length > 0) {
                                    displayTitle = model.displayTitle
                                }

                                // Unlike the other pickers, the row value is stored as a string.
                                item.value = model.identifier.toString()

                                item.txtValue = displayTitle

                                item.setError(false)
                                adapter.notifyDataSetChanged()
                                // The picked generation's fields are copied into the car's
                                // generation. The car's model, brand and flat ids are then set
                                // from the same pick, so all of them stay consistent.
                                this@CarModelFragment.model!!.car.generation.identifier = model.identifier
                                this@CarModelFragment.model!!.car.generation.title = model.title
                                this@CarModelFragment.model!!.car.generation.model = model.model
                                this@CarModelFragment.model!!.car.generation.model.brand = model.brand
                                this@CarModelFragment.model!!.car.generation.displayTitle =
                                    model.displayTitle

                                this@CarModelFragment.model!!.car.model = model.model
                                this@CarModelFragment.model!!.car.brand = model.brand
                                this@CarModelFragment.model!!.car.model_id =
                                    model.model.identifier

                                this@CarModelFragment.model!!.car.brand_id =
                                    model.brand.identifier
                                // Example: yearFrom "2010" parses to 2010. A failed parse is
                                // swallowed. If only yearTo fails, yearFrom has already been
                                // written and yearTo keeps its old value.
                                try {
                                    this@CarModelFragment.model!!.car.generation.yearFrom =
                                        model.yearFrom.toInt()

                                    this@CarModelFragment.model!!.car.generation.yearTo =
                                        model.yearTo.toInt()
                                } catch (ex: Exception) {
                                }

                        }

                    } else if (item.key.equals("volume")) {


                        // The picker starts from the row's current value as text. Its result
                        // arrives as a string.
                        volumeSinglePicker(
                            activity!!,
                            item.title,
                            item.value.toString()
                        ) { obj ->
                                    val value = obj as String
                                    if (value.equals("0.0")) {
                                        "";
                                    }
                                    item.value =
                                        value.toDouble()
                                    item.txtValue = value

                                    item.setError(false)
                                    adapter.notifyDataSetChanged()
                                    this@CarModelFragment.model!!.car.volume =
                                        item.value as Double

                        }
                    } else {

                        // Generic list picker for every other key. Besides updating the row, only
                        // the keys "carBody_id" and "model_id" are written back into the car.
                        showCrudList(
                            context!!,
                            layoutInflater,
                            item.command,
                            item.txtValue,
                            item.title,
                            item.key
                        ) { obj ->
                                    val models = obj as Lists
                                    item.setValue(models.identifier)
                                    item.setTxtValue(models.title)

                                    adapter.notifyDataSetChanged()
                                    // The row is updated for every key, but only these two keys
                                    // also reach the model.
                                    if (item.key.equals("carBody_id")) {
                                        model!!.car.carBody.identifier = models.identifier
                                        model!!.car.carBody.title = models.title
                                    } else if (item.key.equals("model_id")) {
                                        model!!.car.model.identifier = models.identifier
                                        model!!.car.model.title = models.title
                                        model!!.car.model.brand.identifier = models.brand.identifier
                                        model!!.car.model.brand.title = models.brand.title
                                        model!!.car.model_id = models.identifier
                                        model!!.car.brand_id = models.brand.identifier
                                    }

                        }
                    }
                }
        }


    }

    //При пролистывании нужно обновлять
    override fun setMenuVisibility(menuVisible: Boolean) {
        // Rebuilds the rows through loadData, whose catch covers calls that arrive before the
        // adapter exists.
        super.setMenuVisibility(menuVisible)
        loadData()
    }

    /**
     * Each visibility change refreshes through onShow, which does nothing until the adapter is
     * created.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        onShow()
    }

    /**
     * Context overload of onAttach, with the same host check as the Activity overload.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        // The check is made on activity while the cast is made on context; for an activity host
        // they are the same object. The onShow call that follows does nothing until the view and
        // adapter exist.
        mCallbacks = context as PageFragmentCallbacks?
        onShow()
    }


}

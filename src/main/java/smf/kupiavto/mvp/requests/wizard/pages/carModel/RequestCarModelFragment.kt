/*
 * Shows one page of a request wizard where the user picks a car's generation and year, and writes
 * each choice straight into the shared CreateRequestModel. create() stores the page key in the
 * arguments and keeps the model on the instance. onAttach takes the host's PageFragmentCallbacks,
 * which onCreate then uses to look up the page. onViewCreated builds a RecyclerView adapter over
 * listData and routes row clicks to pickers and dialogs. Their results update both the clicked row
 * and model.request.car. loadData rebuilds listData from the model whenever the view is set up or
 * the page's menu visibility changes.
 */
package smf.kupiavto.mvp.requests.wizard.pages.carModel

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.GarageCarListFragment
import smf.kupiavto.fragment.GenerationListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.Car
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Generation
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel

/**
 * Wizard page fragment. It also implements KaskoPageInterface, whose onShow and validate it leaves
 * empty.
 */
class RequestCarModelFragment : Fragment(), KaskoPageInterface {
    /**
     * Page key read from the arguments in onCreate. It is used to ask the host for the matching
     * page.
     */
    private var mKey: String? = null
    private var mPage: RequestCarModelPage? = null
    lateinit var adapter: DataInfoListAdapter
    /**
     * Row list handed to the adapter. It is always refilled in place, never reassigned, so the
     * adapter keeps seeing the same list.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    /**
     * Records the position of the last clicked row.
     */
    private var selectedPos:Int = 0
    /**
     * Request being edited. It is set by create(), or in onCreate from the host activity when
     * create() did not supply it.
     */
    private var model: CreateRequestModel? = null
    /**
     * Builds exactly two rows: a generation row (key "generation_id") and a year row (key "year").
     * Without a model or a car, both rows get fixed defaults: a placeholder prompt and a null
     * value for generation, and 2015 for year.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        var listData: ArrayList<DataInfoModel> = ArrayList()
        if(model != null){
            if (this.model!!.request.car != null) {
                val generationId = if(this.model!!.request.car.generation != null){
                    this.model!!.request.car.generation.identifier
                } else {
                    0
                }
                val generationOption = if(this.model!!.request.car.generation != null){
                    this.model!!.request.car.generation.displayTitle
                } else {
                    ""
                }
                val year = this.model!!.request.car.year
                var title: String? = this.model!!.request.car.suggestedTitle

                // Inside with, this is the original title. A non-empty title gets the
                // classification prefix, an empty one stays empty, and a null one stays null. For
                // example, a null title reaches the row as "" through the ?: below.
                with(title) {
                    title = if (this != null) {
                        var isTitle = isEmpty()
                        if (!isTitle) {
                            AvtoVseApplication.cx.resources.getString(R.string.a_klassifikatsiya_vashego_avto_) + title
                        } else {
                            title
                        }
                    } else {
                        null
                    }
                }

                // Row 0 is the generation row and row 1 is the year row. The click handler further
                // down indexes listData by this order.
                with(listData) {
                    add(
                        DataInfoModel(
                            "crudListBrand",
                            getString(R.string.marka_and_model_and_generation), if (generationId != 0) generationOption else {
                                AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_pokolenie_avto)
                            },
                            "generation_id", if (generationId != 0) generationId else null,
                            true, 16, false,
                            title ?: "", false
                        )
                    )

                    add(
                        DataInfoModel(
                            null,
                            getString(R.string.year), year.toString(), "year", year,
                            true, 16, false, "", false
                        )
                    )
                }
            } else {
                // Defaults used when the model exists but has no car. They match the no-model
                // branch below, so the generation row always shows the prompt and a null value
                // here.
                var year = 2015
                var title = ""
                var generationId = 0
                var generationOption = ""
                with(listData) {
                    add(
                        DataInfoModel(
                            "crudListBrand",
                            getString(R.string.marka_and_model_and_generation), if (generationId != 0) generationOption else {
                                AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_pokolenie_avto)
                            },
                            "generation_id", if (generationId != 0) generationId else null,
                            true, 16, false,
                            title, false
                        )
                    )

                    add(
                        DataInfoModel(
                            null,
                            getString(R.string.year), year.toString(), "year", year,
                            true, 16, false, "", false
                        )
                    )
                }
            }
        } else {
            // No model at all. This produces the same default rows as the no-car branch.
            var year = 2015
            var title = ""
            var generationId = 0
            var generationOption = ""
            with(listData) {
                add(
                    DataInfoModel(
                        "crudListBrand",
                        getString(R.string.marka_and_model_and_generation), if (generationId != 0) generationOption else {
                            AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_pokolenie_avto)
                        },
                        "generation_id", if (generationId != 0) generationId else null,
                        true, 16, false,
                        title, false
                    )
                )

                add(
                    DataInfoModel(
                        null,
                        getString(R.string.year), year.toString(), "year", year,
                        true, 16, false, "", false
                    )
                )
            }
        }
        return listData
    }

    /**
     * Clears and refills the shared list, then redraws. If the fragment is not attached, getString
     * throws after clear() and listData stays empty. If the adapter is not yet initialized, the
     * list is refilled but the redraw is skipped. In both cases the exception is caught here.
     */
    fun loadData() {
        try {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        } catch (x: Exception) {
        }
    }

    /**
     * Host callbacks. Set on attach and cleared on detach; onCreate dereferences them with !!, so
     * it must run while attached.
     */
    private var mCallbacks: PageFragmentCallbacks? = null

    /**
     * Older overload. It rejects a host activity that does not implement PageFragmentCallbacks by
     * throwing ClassCastException.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = activity
    }

    /**
     * Context overload. It checks the fragment's activity, keeps the context as the callbacks, and
     * then calls onShow.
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

        // Arguments are set only by create(). A fragment made without it fails at this !!.
        val args: Bundle = arguments!!
        mKey = args.getString(ARG_KEY)
        // The host must return a RequestCarModelPage for this key, otherwise the cast throws.
        mPage = mCallbacks!!.onGetPage(mKey) as RequestCarModelPage
        // A model passed through create() lives only on this instance. When it is null, the host
        // is asked instead; both safe casts leave it null if the host does not provide one.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateRequestModel
    }


    /**
     * The title view is filled from the page found in onCreate, so onCreate must have run first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    companion object {
        /**
         * Argument key under which the page key is stored.
         */
        private const val ARG_KEY = "request_car_model"
        /**
         * Preferred factory. It sets the page key argument and hands over the model, which is
         * shared rather than rebuilt.
         */
        fun create(key: String,model: CreateRequestModel) : RequestCarModelFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = RequestCarModelFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the callbacks here means onCreate cannot run again until the fragment is
        // reattached.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nested scrolling is turned off on the list, which uses a smooth-scrolling linear layout
        // manager.
        val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false
        // The adapter is built over listData itself, and loadData then fills it.
        this.adapter = DataInfoListAdapter(activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter

        loadData()
        // Dispatches on the clicked row's type. Type 16 rows are further split by key, type 19
        // opens a garage car picker, and any other type does nothing.
        adapter.setOnClickListener { position, _ ->
                var data = listData.get(position)
                selectedPos = position
                when(data.type){
                    16 -> {
                        if (data.key.equals("year", false)) {
                            // With no chosen generation (identifier 0), an unbounded number picker
                            // is shown. Otherwise the choice is limited to the generation's years,
                            // e.g. yearFrom 2010 and yearTo 2016 become the picker's min and max.
                            // Either way the chosen year updates the row and
                            // model.request.car.year.
                            if(this@RequestCarModelFragment.model!!.request.car.generation.identifier == 0){
                                BaseActivity.showSingleNumberPicker(
                                        activity!!,
                                        data.title
                                ) { year ->
                                    data.value = year as Int
                                    data.txtValue = year.toString()
                                    data.error = false
                                    adapter.notifyDataSetChanged()
                                    this@RequestCarModelFragment.model!!.request.car.year = year
                                }
                            } else {
                                val min = this@RequestCarModelFragment.model!!.request.car.generation.yearFrom
                                val max = this@RequestCarModelFragment.model!!.request.car.generation.yearTo
                                BaseActivity.showSingleRangeNumberPicker(activity!!,data.title,min, max
                                ) { year ->
                                    data.value = year as Int
                                    data.txtValue = year.toString()
                                    data.error = false
                                    adapter.notifyDataSetChanged()
                                    this@RequestCarModelFragment.model!!.request.car.year = year
                                }
                            }

                        } else if (data.key.equals("generation_id", false)) {
                            // Opens the generation list dialog. The listener is attached after
                            // show() and fires later, once the user picks an item.
                            val ft = activity!!.supportFragmentManager.beginTransaction()
                            val filterFragment = GenerationListFragment()
                            filterFragment.show(ft, "filter_brand")
                            filterFragment.setOnItemPostCardListener { obj, _ ->
                                val lists = obj as Lists
                                BaseActivity.showLog("SelectedValue", lists.toString())
                                var value = lists.title
                                // The shown text is built from the selection. When its model has a
                                // title, brand title and display title are joined with a space,
                                // e.g. "B" and "G" give "B G"; otherwise the plain title is used.
                                value = if (lists.model.title.isNotEmpty()) {
                                    lists.model.brand.title + " " + lists.displayTitle
                                } else {
                                    lists.title
                                }
                                // The row value is stored as the identifier's string, not as an
                                // Int.
                                data.value = lists.identifier.toString() + ""
                                data.txtValue = value
                                data.error = false
                                adapter.notifyDataSetChanged()
                                // The car may have no generation yet, so one is created before the
                                // fields below are written into it.
                                if (this@RequestCarModelFragment.model!!.request.car.generation == null) this@RequestCarModelFragment.model!!.request.car.generation = Generation()
                                this@RequestCarModelFragment.model!!.request.car.generation.identifier = lists.identifier
                                this@RequestCarModelFragment.model!!.request.car.generation.title = lists.title
                                this@RequestCarModelFragment.model!!.request.car.generation.model = lists.model
                                this@RequestCarModelFragment.model!!.request.car.generation.model.brand = lists.brand
                                this@RequestCarModelFragment.model!!.request.car.generation.displayTitle = lists.displayTitle

                                // The car's own model and brand and their ids are copied from the
                                // selection, so they agree with the generation just stored.
                                this@RequestCarModelFragment.model!!.request.car.model = lists.model
                                this@RequestCarModelFragment.model!!.request.car.brand = lists.brand

                                this@RequestCarModelFragment.model!!.request.car.model_id = lists.model.identifier
                                this@RequestCarModelFragment.model!!.request.car.brand_id = lists.brand.identifier
                                // Year bounds arrive as text and are parsed here. If yearFrom
                                // fails to parse, neither bound changes. If only yearTo fails,
                                // yearFrom keeps its new value.
                                try {
                                    this@RequestCarModelFragment.model!!.request.car.generation.yearFrom =
                                            lists.yearFrom.toInt()
                                    this@RequestCarModelFragment.model!!.request.car.generation.yearTo =
                                            lists.yearTo.toInt()
                                } catch (e: Exception) {
                                }
                            }
                        } else if (data.key.equals("volume", false)) {
                            //volume
                            BaseActivity.volumeSinglePicker(
                                    activity!!,
                                    data.title, data.value.toString()
                            ) { volume ->
                                var volume = volume as String
                                if (volume == "0.0") {
                                    volume == ""
                                }
                                // The picked string is parsed as a Double and stored as the row
                                // value, and the model's volume is then read back from that row
                                // value.
                                data.value = volume.toDouble()
                                data.txtValue = volume
                                data.error = false
                                adapter.notifyDataSetChanged()
                                this@RequestCarModelFragment.model!!.request.car.volume = data.value as Double
                            }
                        } else {
                            // Any other key opens a generic list picker for the row's command. The
                            // row is always updated, but only "carBody_id" also writes the
                            // selection into the model's car body.
                            BaseActivity.showCrudList(
                                    context!!,
                                    layoutInflater,
                                    data.command,
                                    data.txtValue,
                                    data.title,
                                    data.key
                            ) { obj: Any? ->
                                val lists = obj as Lists
                                data.value = lists.identifier
                                data.txtValue = lists.title
                                adapter.notifyDataSetChanged()
                                when(data.key)
                                {
                                    "carBody_id"->
                                    {
                                        this@RequestCarModelFragment.model!!.request.car.carBody.identifier = lists.identifier
                                        this@RequestCarModelFragment.model!!.request.car.carBody.title = lists.title
                                    }
                                }
                            }
                        }
                    }
                    19 -> {
                        // Garage car picker. A chosen car replaces model.request.car as a whole,
                        // and the request city is taken from it as well.
                        val ft = activity!!.supportFragmentManager.beginTransaction()
                        val filterFragment = GarageCarListFragment()
                        filterFragment.show(ft, "filter_brand")
                        filterFragment.setOnItemPostCardListener { obj, _ ->
                            val car = obj as Car
                            BaseActivity.showLog("SelectedValue", car.toString())
                            this@RequestCarModelFragment.model!!.request.car = car
                            this@RequestCarModelFragment.model!!.request.car.model_id = car.model.identifier
                            this@RequestCarModelFragment.model!!.request.car.brand_id = car.brand.identifier
                            this@RequestCarModelFragment.model!!.request.city = car.city
                            // Photos are replaced only when the car has images. Otherwise
                            // model.photos keeps its previous value.
                            if(car.images != null && car.images.isNotEmpty()){
                                val listImages = ArrayList<Value>()
                                car.images.forEach {
                                    listImages.add(Value(it.code, "",it.big ,it.small ,it.small ,it.normal ))
                                }
                                this@RequestCarModelFragment.model!!.photos = listImages
                            }
                            // The row at index 1 is refreshed from the new car's generation, and
                            // the list is then redrawn.
                            listData[1].value = this@RequestCarModelFragment.model!!.request.car.generation.identifier
                            listData[1].txtValue = this@RequestCarModelFragment.model!!.request.car.generation.displayTitle
                            adapter.notifyDataSetChanged()
                         }
                    }
                    else -> {

                    }
                }
        }
    }


    /**
     * Called from onAttach(Context); its empty body means attaching adds no page-specific work.
     */
    override fun onShow() {
    }

    override fun validate() {
    }

    /**
     * The pager toggles menu visibility when this page is shown or hidden. The rows are rebuilt
     * each time so they follow changes made to the model elsewhere.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        loadData()
    }
}

/*
 * Shows a post-wizard page where the user picks the vehicle for a post. It builds a list of
 * DataInfoModel rows from the shared CreatePostModel and shows them through DataInfoListAdapter.
 * Tapping a row opens a picker or dialog, whose callback writes the choice into that row and into
 * model.post.car. The rows depend on model.carType: "AUTOMOBILE" gets a garage-car picker plus
 * generation, year and volume rows, while other types get a sub-type row and, for "COMMERCIAL" or
 * "MOTORBIKE", a brand row. The host activity must implement PageFragmentCallbacks, and the model
 * comes from create() or, failing that, from the activity in onCreate.
 */
package smf.kupiavto.mvp.post.wizard.pages.carModel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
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
import smf.kupiavto.mvp.post.wizard.CreatePostModel

/**
 * Wizard page fragment that also implements KaskoPageInterface, so it exposes validate and onShow.
 */
class PostCarModelFragment : Fragment(), KaskoPageInterface {
    /**
     * The callback interface through which this fragment can access the model.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Created in onViewCreated; setUserVisibleHint checks isInitialized because it can run before
     * the view exists.
     */
    lateinit var adapter: DataInfoListAdapter

    /**
     * The wizard page shown by this fragment.
     */
    private var mPage: PostCarModelPage? = null
    /**
     * Set by create() before attachment or fetched in onCreate; most handlers below dereference it
     * with !!, so it must be non-null once the view is built.
     */
    private var model: CreatePostModel? = null
    /**
     * Read from the ARG_KEY argument and used to look up this fragment's page through the
     * callbacks.
     */
    private var mKey: String? = null
    private var selectedPos: Int = 0
    /**
     * The adapter holds this same list, so rows are changed in place and then announced with
     * notifyDataSetChanged. The type-19 handler relies on the row order built by autoDataInfo.
     */
    val listData = ArrayList<DataInfoModel>()

    /**
     * Builds the four AUTOMOBILE rows in a fixed order: 0 garage picker (type 19), 1 generation, 2
     * year, 3 volume.
     */
    fun autoDataInfo(): List<DataInfoModel> {
        val lists = arrayListOf<DataInfoModel>()

        var car_generation_id = 0
        var car_generation_value = ""
        // A generation id of 0 means "not chosen" and selects the prompt text below; it stays 0
        // unless post, car and generation are all present.
        if (model?.post != null && model?.post?.car != null && model?.post?.car?.generation != null) {
            val car_generation = model?.post?.car?.generation
            car_generation_id = car_generation?.identifier!!
            car_generation_value = car_generation?.displayTitle!!
        }


        // Unlike the guarded read above, this requires model to be non-null.
        val value_str = model!!.post.car.year
        val volume_str = model!!.post.car.volume

        val carpicker = DataInfoModel.init()
            .setKey("carPicker")
            .setType(19)

        lists.add(carpicker)
        // This local named model shadows the model field for the rest of the function.
        val model = DataInfoModel.init()
            .setCommand("crudListBrand")
            .setTitle(getString(R.string.marka_and_model_and_generation))
            .setTxtValue(
                if (car_generation_id == 0) {
                    AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_pokolenie_avto)
                } else {
                    car_generation_value
                }
            )
            .setKey("generation_id")
            .setValue(car_generation_id.takeIf { it != 0 })
            .setRequired(true)
            .setType(16)
        lists.add(model)

        val year = DataInfoModel.init()
            .setTitle(getString(R.string.year))
            .setTxtValue(value_str.toString())
            .setKey("year")
            .setValue(value_str)
            .setRequired(true)
            .setType(16)
        lists.add(year)

        val volume = DataInfoModel.init()
            .setTitle(getString(R.string.obiem))
            .setTxtValue(
                if (volume_str != 0.0) {
                    volume_str.toString()
                } else {
                    AvtoVseApplication.cx.resources.getString(R.string.none_selected_car)
                }
            )
            .setKey("volume")
            .setValue(volume_str.takeIf { it != 0.0 })
            .setRequired(true)
            .setType(16)

        lists.add(volume)

        return lists
    }

    /**
     * Returns the autoDataInfo rows for "AUTOMOBILE". Any other type gets a sub-type row at index
     * 0, followed by a brand row only for "COMMERCIAL" or "MOTORBIKE".
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val lists = arrayListOf<DataInfoModel>()

        if (model != null) {
            when {
                // The early return skips all the non-automobile row building below.
                model?.carType == "AUTOMOBILE" -> {
                    lists.addAll(autoDataInfo())
                    return lists
                }
            }
        }


        var car_type_id = 0
        var car_type_value = ""
        var car_model_id = 0
        var car_model_value = ""
        if (model?.post?.car != null) {
            // A model counts as chosen only when its identifier is greater than 0; its label joins
            // the brand title and the model title with a space.
            if (model?.post?.car?.model != null && model?.post?.car?.model?.identifier!! > 0) {
                car_model_id = model?.post?.car?.model!!.identifier
                car_model_value =
                    model?.post?.car?.model!!.brand.title + " " + model?.post?.car?.model!!.title
            }

            // The same rule applies to the sub car type: an id of 0 or below leaves the prompt in
            // place.
            if (model?.post?.car?.subCarType != null && model?.post?.car?.subCarType!!.id > 0) {
                car_type_id = model?.post?.car?.subCarType!!.id
                car_type_value = model?.post?.car?.subCarType!!.title
            }

            model?.post?.car!!.modelText
        }

        // This row is always index 0 of the non-automobile list, which the carSubType click
        // handler writes through listData[0].
        val type_sub_car = DataInfoModel(
            command = "get_sub_car_types",
            title = AvtoVseApplication.cx.resources.getString(R.string.carSubType),
            txtValue =
            if (car_type_id == 0) {
                AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_transporta)
            } else {
                car_type_value
            },
            key = "carSubType_id",
            value = car_type_id.takeIf { it != 0 },
            required = true,
            type = 16
        )

        lists.add(type_sub_car)

        if (model != null) {
            // The brand rows differ only in command, which the model_id handler passes to
            // CrudListFragment; any other carType adds no brand row.
            when (model?.carType) {
                "COMMERCIAL" -> {
                    val brand = DataInfoModel(
                        command = "crudListBrandCOMMERCIAL",
                        title = getString(R.string.marka),
                        txtValue =
                        if (car_model_id == 0) {
                            AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_marku)
                        } else {
                            car_model_value
                        },
                        key = "model_id",
                        value = car_model_id.takeIf { it != 0 },
                        required = true,
                        type = 16
                    )
                    lists.add(brand)
                }
                "MOTORBIKE" -> {
                    val brand = DataInfoModel(
                        command = "crudListBrandMOTORBIKE",
                        title = getString(R.string.marka),
                        txtValue =
                        if (car_model_id == 0) {
                            AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_marku)
                        } else {
                            car_model_value
                        },
                        key = "model_id",
                        value = car_model_id.takeIf { it != 0 },
                        required = true,
                        type = 16
                    )
                    lists.add(brand)
                }
            }
        }

        return lists
    }

    /**
     * Both onAttach overloads store the activity as mCallbacks and throw ClassCastException if it
     * does not implement PageFragmentCallbacks.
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
        val args = arguments
        // Requires arguments holding ARG_KEY, which create() puts there; without arguments the !!
        // throws.
        mKey = args!!.getString(ARG_KEY)

        // The page returned for mKey must be a PostCarModelPage, or the cast throws.
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarModelPage
        // A model passed in by create() takes precedence. Otherwise the safe casts give null if
        // the activity is not a ReviewFragment.Callbacks or its model is not a CreatePostModel.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The fragment manager attaches the returned view, so it is not attached to the container
        // here.
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)

        // The layout must contain a TextView with android.R.id.title.
        val pageTitle = rootView.findViewById<View>(android.R.id.title) as TextView
        pageTitle.text = mPage!!.getTitle()

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference to the activity once the fragment is detached.
        mCallbacks = null
    }

    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must provide recyclerViewKaskoCarDetails.
        val linearLayoutManager =
            LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)
            .layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)
            .isNestedScrollingEnabled = false

        // The adapter is built on the empty listData, which is then filled and announced with
        // notifyDataSetChanged.
        adapter = DataInfoListAdapter(activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter

        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // Rows of type 16 are dispatched by key to a matching picker. The type 19 row opens the
        // garage car list.
        adapter.setOnClickListener { position, item ->

            val data = listData[position]
            selectedPos = position

            when (data.type) {
                16 -> {
                    when {
                        // Passes the model's carType as the "car_type" parameter with the row's
                        // command.
                        data.key.equals("carSubType_id") -> {
                            val params = JsonObject()
                            params.addProperty("car_type", model!!.carType)
                            BaseActivity.showCrudList(
                                context!!,
                                layoutInflater,
                                data.command,
                                data.txtValue,
                                data.title,
                                data.key,
                                params
                            ) { value ->
                                val goods: Lists = value as Lists
                                // Writes the clicked row, then listData[0]; in the non-automobile
                                // layout these are the same row. Choosing id 5 titled "X" sets the
                                // row to 5/"X" and subCarType id and identifier to 5.
                                data.setValue(goods.id)
                                data.setTxtValue(goods.title)
                                model!!.post.car.subCarType.id = goods.id
                                model!!.post.car.subCarType.identifier = goods.id
                                model!!.post.car.subCarType.title = goods.title

                                listData.get(0).setValue(goods.id)
                                listData.get(0).setTxtValue(goods.title)

                                adapter.notifyDataSetChanged()
                            }
                        }
                        data.key.equals("year") -> {
                            // With no generation (identifier 0) any year can be picked. Otherwise
                            // the range picker is bounded by the generation's years, for example
                            // 2010 to 2015.
                            if (model!!.post.car.generation.identifier == 0) {
                                BaseActivity.showSingleNumberPicker(
                                    activity!!,
                                    data.title
                                ) { value ->
                                    val year = value as Int
                                    // setError(false) clears any error mark on the row once a
                                    // value is picked.
                                    data.setValue(year)
                                    data.setTxtValue(year.toString())
                                    data.setError(false)

                                    adapter.notifyDataSetChanged()
                                    model!!.post.car.year = year
                                }
                            } else {
                                val yearFrom = model!!.post.car.generation.yearFrom
                                val yearTo = model!!.post.car.generation.yearTo

                                BaseActivity.showSingleRangeNumberPicker(
                                    activity!!, data.title, yearFrom, yearTo
                                ) { value ->
                                    val year = value as Int
                                    data.setValue(year)
                                    data.setTxtValue(year.toString())
                                    data.setError(false)
                                    adapter.notifyDataSetChanged()

                                    model!!.post.car.year = year
                                }
                            }
                        }
                        // The listener is attached after show; it runs later, when the user picks
                        // a generation.
                        data.key.equals("generation_id") -> {
                            val ft = activity!!.supportFragmentManager.beginTransaction()
                            val dialog = GenerationListFragment()
                            dialog.show(ft, "filter_brand")
                            dialog.setOnItemPostCardListener { obj, position ->
                                val item: Lists = obj as Lists
                                BaseActivity.showLog("SelectedValue", item.toString())

                                val fullValue: String =
                                    if (item.model.title.isNotEmpty()) {
                                        item.model.brand.title + " " + item.displayTitle
                                    } else {
                                        item.title
                                    }


                                // Stores the identifier as a String, whereas autoDataInfo stores
                                // an Int for this key.
                                data.setValue("${item.identifier}")
                                data.setTxtValue(fullValue)
                                data.setError(false)
                                adapter.notifyDataSetChanged()

                                // Copies the generation and its model and brand into the car,
                                // keeping model_id and brand_id equal to the nested identifiers.
                                model!!.post.car.generation.identifier = item.identifier
                                model!!.post.car.generation.title = item.title
                                model!!.post.car.generation.model = item.model
                                model!!.post.car.generation.model.brand = item.brand
                                model!!.post.car.generation.displayTitle = item.displayTitle

                                model!!.post.car.model = item.model
                                model!!.post.car.brand = item.brand
                                model!!.post.car.model_id = item.model.identifier
                                model!!.post.car.brand_id = item.brand.identifier
                                // yearFrom and yearTo are converted with toInt; if that throws,
                                // the exception is ignored and the previous bounds stay on the
                                // generation.
                                try {
                                    model!!.post.car.generation.yearFrom = item.yearFrom.toInt()
                                    model!!.post.car.generation.yearTo = item.yearTo.toInt()
                                } catch (e: Exception) {
                                }

                            }
                        }
                        data.key.equals("volume") -> {
                            // The picker is seeded with the row's current value as text.
                            BaseActivity.volumeSinglePicker(
                                activity!!,
                                data.title,
                                data.value.toString()
                            ) { value ->

                                val volume = value as String

                                data.setValue(volume.toDouble())
                                data.setTxtValue(volume)
                                data.setError(false)
                                adapter.notifyDataSetChanged()
                                model!!.post.car.volume = (data.value as Double)
                            }

                        }
                        // Opens CrudListFragment with this row's command and "from" set to
                        // "garage".
                        data.key.equals("model_id") -> {
                            //dialog start

                            val bundle = bundleOf(
                                "command" to data.command,
                                "from" to "garage"
                            )
                            val ft = activity!!.supportFragmentManager.beginTransaction()
                            val dialog = CrudListFragment()

                            dialog.arguments = bundle
                            dialog.show(ft, "filter_brand")
                            dialog.setOnItemPostCardListener { obj, position ->
                                val item: Lists = obj as Lists
                                BaseActivity.showLog("SelectedValue", item.toString())

                                // With a brand, the row value packs both ids: item 12 of brand 3
                                // gives "12,3", and the text is brand title plus model title.
                                // Without a brand, only the row changes and the car is left as it
                                // was.
                                if (item.brand.title.isNotEmpty()) {
                                    data.setValue("${item.identifier},${item.brand.identifier}")
                                    data.setTxtValue("${item.brand.title} ${item.title}")

                                    model!!.post.car.model.identifier = item.identifier
                                    model!!.post.car.model.title = item.title
                                    model!!.post.car.brand.identifier = item.brand.identifier
                                    model!!.post.car.brand.title = item.brand.title
                                    model!!.post.car.model_id = item.identifier
                                    model!!.post.car.brand_id = item.brand.identifier
                                } else {
                                    data.setValue(item.identifier)
                                    data.setTxtValue(item.title)
                                }

                                data.setError(false)
                                adapter.notifyDataSetChanged()
                            }
                            // dialog end
                        }
                        else -> {
                            // Generic list picker; only the carBody_id and brand_id keys copy the
                            // choice into the car, and any other key updates just the row.
                            BaseActivity.showCrudList(
                                context!!,
                                layoutInflater,
                                data.command,
                                data.txtValue,
                                data.title,
                                data.key
                            ) { value ->
                                val goods: Lists = value as Lists
                                data.setValue(goods.identifier)
                                data.setTxtValue(goods.title)

                                adapter.notifyDataSetChanged()
                                if (data.key.equals("carBody_id")) {
                                    model!!.post.car.carBody.identifier = goods.identifier
                                    model!!.post.car.carBody.title = goods.title
                                } else if (data.key.equals("brand_id")) {
                                    model!!.post.car.brand_id = goods.identifier
                                    model!!.post.car.brand.identifier = goods.identifier
                                    model!!.post.car.brand.title = goods.title
                                }
                            }
                        }
                    }
                }
                // Offers the user's garage cars of the current carType.
                19 -> {
                    //dialog start

                    val ft = activity!!.supportFragmentManager.beginTransaction()
                    val dialog = GarageCarListFragment()
                    dialog.arguments = bundleOf("carType" to model!!.carType)
                    dialog.show(ft, "filter_brand")
                    dialog.setOnItemPostCardListener { obj, position ->
                        val item: Car = obj as Car
                        BaseActivity.showLog("SelectedValue", item.toString())

                        // The chosen Car replaces model.post.car entirely, then its model and
                        // brand ids and the post city are copied from it.
                        model!!.post.car = item
                        model!!.post.car.model_id = item.model.identifier
                        model!!.post.car.brand_id = item.brand.identifier
                        model!!.post.city = item.city
                        // Photos are replaced only when the car has images; otherwise the existing
                        // list stays.
                        if (item.images != null && item.images.isNotEmpty()) {
                            val list = arrayListOf<Value>()
                            for (e in item.images) {
                                list.add(
                                    Value(e.code, "", e.big, e.small, e.small, e.normal)
                                )
                            }
                            model!!.photos = list
                        }

                        // Indices 1 to 3 assume the autoDataInfo order, the only layout that has a
                        // type 19 row. Unlike autoDataInfo, unset values are written as 0 or 0.0
                        // text, not as a prompt.
                        listData[1].value = model!!.post.car.generation.identifier
                        listData[1].txtValue = model!!.post.car.generation.displayTitle

                        listData[2].value = model!!.post.car.year
                        listData[2].txtValue = model!!.post.car.year.toString()

                        listData[3].value = model!!.post.car.volume
                        listData[3].txtValue = model!!.post.car.volume.toString()

                        adapter.notifyDataSetChanged()
                    }
                    // dialog end
                }
            }
        }
    }

    override fun validate() {

    }

    override fun onShow() {

    }

    /**
     * Rebuilds every row from the model whenever the pager changes visibility, so changes made on
     * other pages show up here. The check skips this before onViewCreated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (this::adapter.isInitialized) {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Checks the activity but casts the context; both are expected to be the same host.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks?

        this.onShow()
    }

    companion object {
        private val ARG_KEY = "post_car_model"

        /**
         * The key goes into the arguments bundle, but the model is set on the field directly. If
         * the system recreates the fragment, the model is null and onCreate falls back to the
         * activity's model.
         */
        fun create(key: String, model: CreatePostModel): PostCarModelFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PostCarModelFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

/*
 * Shows one wizard page that lists the car details of a post being created as rows in a
 * RecyclerView, and writes each choice the user makes back into a shared CreatePostModel. The
 * model comes from create() or, if that left it null, from the host activity in onCreate.
 * getDataInfoAddCar turns the model into rows, and setUserVisibleHint rebuilds them on every
 * visibility change once the adapter exists. A tapped row is routed by its type and key to a
 * dialog or picker, whose callback updates both that row and the model and then refreshes the
 * adapter.
 */
package smf.kupiavto.mvp.post.wizard.pages.carSource

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import kotlinx.android.synthetic.main.fragment_carmodel.*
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
 * Also serves as a KaskoPageInterface page; the host must implement PageFragmentCallbacks, which
 * onAttach enforces.
 */
class PostCarSourceFragment : Fragment(),KaskoPageInterface {
    /**
     * The body is empty, so the call from onAttach(Context) does nothing yet.
     */
    override fun onShow() {

    }

    override fun validate() {

    }

    /**
     * Looked up in onCreate through mCallbacks using the key from the arguments; its title fills
     * the header TextView in onCreateView.
     */
    private var mPage: PostCarSourcePage? = null
    private var mKey: String? = null
    /**
     * Set in onAttach and cleared in onDetach; onCreate dereferences it with !!, so it is only
     * valid between attach and detach.
     */
    private var mCallbacks: PageFragmentCallbacks? = null

    /**
     * The adapter keeps this same list instance, so rows are cleared and refilled in place rather
     * than replaced, and notifyDataSetChanged then shows the new contents.
     */
    private var listData = ArrayList<DataInfoModel>()

    /**
     * Created in onViewCreated; setUserVisibleHint checks isInitialized because the visibility
     * hint can arrive before the view exists.
     */
    lateinit var adapter: DataInfoListAdapter
    /**
     * Position of the most recently tapped row, written by the click listener.
     */
    private var selectedPos: Int = 0

    /**
     * Shared with the rest of the wizard and changed in place by every selection callback, so
     * other pages see the same edits.
     */
    private var model: CreatePostModel? = null

    /**
     * Runs for both true and false, rebuilding the rows from the model each time, so edits made on
     * other pages appear here.
     */
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)

        if (::adapter.isInitialized) {
            if (listData != null && adapter != null) {
                listData.clear()
                listData.addAll(getDataInfoAddCar())
                adapter.notifyDataSetChanged()
            }
        }


    }


    /**
     * Returns a new list each call. For AUTOMOBILE it holds one type 19 row keyed carPicker whose
     * text is the year, e.g. year 2015 gives txtValue "2015" and value 2015, or "" and 0 when the
     * year is null. Any other car type gets a subtype row, followed by a brand row only for
     * COMMERCIAL or MOTORBIKE.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        var data = ArrayList<DataInfoModel>()


        if (model != null && model!!.carType.equals("AUTOMOBILE")) {
            var g_id = 0
            var generation_title = ""
            var year_id = 0
            var year = ""
            var volume_id = 0.0
            var volume = ""

            if (model != null && model!!.post != null && model!!.post.car != null && model!!.post.car.generation != null) {
                if (model!!.post.car.generation.identifier > 0) g_id =
                    model!!.post.car.generation.identifier
            }
            if (model != null && model!!.post != null && model!!.post.car != null && model!!.post.car.generation != null) {
                if (model!!.post.car.generation.displayTitle != null) generation_title =
                    model!!.post.car.generation.displayTitle
            }
            // year and year_id keep their defaults of "" and 0 when no year is set.
            if (model!!.post.car.year != null) {
                year = model!!.post.car.year.toString()
                year_id = model!!.post.car.year
            }
            if (model!!.post.car.volume != null) {
                volume = model!!.post.car.volume.toString()
                volume_id = model!!.post.car!!.volume.toDouble()
            }

            // Type 19 makes the click listener open the garage car picker, and the null command
            // means no list request is tied to this row.
            data.add(
                DataInfoModel(
                    null,
                    "",
                    year,
                    "carPicker",
                    year_id,
                    true,
                    19,
                    false,
                    "",
                    false
                )
            )

            return data
        } else {
            var m_id = 0
            var b_name = ""
            var sub_id = 0
            var volume = ""
            var subCartTypeName = ""
            var title = ""
            // m_id and b_name are filled only when the model identifier is positive; b_name joins
            // the brand title and the model title with one space.
            if (model != null && model!!.post != null && model!!.post.car != null && model!!.post.car.model != null) {
                if (model!!.post.car.model.identifier > 0) {
                    m_id = model!!.post.car.model.identifier
                    b_name = model!!.post.car.model.brand.title + " " + model!!.post.car.model.title
                }
            }
            // A sub_id of 0 means no subtype has been chosen.
            if (model != null && model!!.post != null && model!!.post.car != null && model!!.post.car.subCarType != null) {
                if (model!!.post.car.subCarType.id > 0) {
                    sub_id = model!!.post.car.subCarType.id
                    subCartTypeName = model!!.post.car.subCarType.title
                }
            }
            if (model != null && model!!.post.car != null && model!!.post.car.modelText != null) volume = model!!.post.car.modelText.toString()


            title = AvtoVseApplication.cx!!.resources.getString(R.string.carSubType)
            // With no subtype, the row shows the choose-a-type prompt and carries a null value
            // instead of 0.
            subCartTypeName =
                if (sub_id == 0) AvtoVseApplication.cx!!.resources.getString(R.string.a_vyberite_tip_transporta) else subCartTypeName
            // This row is always index 0 in the non-automobile list, which the carSubType_id
            // callback depends on when it writes listData[0].
            data.add(
                DataInfoModel(
                    "get_sub_car_types",
                    title,
                    subCartTypeName,
                    "carSubType_id",
                    if (sub_id == 0) null else sub_id,
                    true,
                    16,
                    false,
                    "",
                    false
                )
            )

            // The brand row differs between types only in its command, which CrudListFragment
            // receives. Car types other than COMMERCIAL and MOTORBIKE get no brand row.
            if (model != null && model!!.carType.equals("COMMERCIAL")) {
                title = getString(R.string.marka)
                if (m_id == 0) b_name = AvtoVseApplication.cx!!.resources.getString(R.string.a_vyberite_marku)
                data.add(
                    DataInfoModel(
                        "crudListBrandCOMMERCIAL",
                        title,
                        b_name,
                        "model_id",
                        if (m_id == 0) null else m_id,
                        true,
                        16,
                        false,
                        "",
                        false
                    )
                )
            } else if (model != null && model!!.carType.equals("MOTORBIKE")) {
                title = getString(R.string.marka)
                if (m_id == 0) b_name = AvtoVseApplication.cx!!.resources.getString(R.string.a_vyberite_marku)
                data.add(
                    DataInfoModel(
                        "crudListBrandMOTORBIKE",
                        title,
                        b_name,
                        "model_id",
                        if (m_id == 0) null else m_id,
                        true,
                        16,
                        false,
                        "",
                        false
                    )
                )
            }


            return data
        }
    }


    /**
     * This legacy overload and the Context overload both verify the host and assign mCallbacks to
     * the same activity.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }


    /**
     * Needs arguments holding ARG_KEY, as create() sets; without them the !! throws. The safe
     * casts leave model null if the activity is not a ReviewFragment.Callbacks or returns a
     * different model type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarSourcePage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val rootView = inflater.inflate(
            R.layout.fragment_carmodel,
            container, false
        )

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    /**
     * Dropping the reference keeps the detached fragment from holding on to the activity.
     */
    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    /**
     * The adapter wraps listData before rows are added, so one notifyDataSetChanged covers the
     * first fill. The synthetic recyclerViewKaskoCarDetails lookup only works once onCreateView
     * has returned the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = DataInfoListAdapter(getActivity()!!, listData)
        val mLayoutManager = LinearLayoutManagerWithSmoothScroller(getActivity()!!)

        recyclerViewKaskoCarDetails.layoutManager = mLayoutManager
        // With nested scrolling off, the list moves together with its scrolling parent instead of
        // scrolling by itself.
        recyclerViewKaskoCarDetails.isNestedScrollingEnabled = false
        recyclerViewKaskoCarDetails.adapter = adapter


        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // The row is read from listData at the tapped position. Type 19 opens the garage picker;
        // for type 16 the row key picks the dialog. Other types do nothing.
        adapter.setOnClickListener { position, payload ->
            val item = listData[position]
            selectedPos = position
            when (item.type) {
                19 -> {
                    // The chosen garage Car replaces the model's whole car. Its model and brand
                    // ids and its city are copied, and its images become the post photos.
                    val transaction = activity!!.supportFragmentManager.beginTransaction()
                    val fragment = GarageCarListFragment()
                    val bundle = Bundle()
                    bundle.putString("carType", model!!.carType)
                    fragment.arguments = bundle
                    fragment.show(transaction, "filter_brand")
                    fragment.setOnItemPostCardListener { selected, index ->
                        val car = selected as Car
                        BaseActivity.showLog("SelectedValue", car.toString())
                        model!!.post.car = car
                        model!!.post.car.model_id = car.model.identifier
                        model!!.post.car.brand_id = car.brand.identifier
                        model!!.post.city = car.city
                        // Photos are replaced only when the car has images; otherwise earlier
                        // photos are kept.
                        if (car.images != null && !car.images.isEmpty()) {
                            val photos = ArrayList<Value>()
                            for (image in car.images) {
                                photos.add(Value(image.code, "", image.big, image.small, image.small, image.normal))
                            }
                            model!!.photos = photos
                        }
                        // Generation, year and volume rows are only updated when they are present in the list
                        if (listData.size > 3) {
                            // Indexes 1, 2 and 3 are taken as the generation, year and volume rows
                            // in that order.
                            listData[1].value = model!!.post.car.generation.identifier
                            listData[1].txtValue = model!!.post.car.generation.displayTitle
                            listData[2].value = model!!.post.car.year
                            listData[2].txtValue = model!!.post.car.year.toString()
                            listData[3].value = model!!.post.car.volume
                            listData[3].txtValue = model!!.post.car.volume.toString()
                        }
                        adapter.notifyDataSetChanged()
                    }
                }

                16 -> {
                    // Opens CrudListFragment with the row's command and from set to garage.
                    if (item.key.equals("model_id")) {
                        val bundle = Bundle()
                        bundle.putString("command", item.command)
                        bundle.putString("from", "garage")
                        val transaction = activity!!.supportFragmentManager.beginTransaction()
                        val fragment = CrudListFragment()
                        fragment.arguments = bundle
                        fragment.show(transaction, "filter_brand")
                        fragment.setOnItemPostCardListener { selected, index ->
                            val lists = selected as Lists
                            BaseActivity.showLog("SelectedValue", lists.toString())
                            // With a non-empty brand title, the row value becomes
                            // "modelId,brandId", e.g. model 12 and brand 5 give "12,5", and the
                            // model's brand and model are updated. Otherwise only the row changes,
                            // to the plain identifier.
                            if (lists.brand.title.length > 0) {
                                item.value = lists.identifier.toString() + "," + lists.brand.identifier
                                item.txtValue = lists.brand.title + " " + lists.title
                                model!!.post.car.model.identifier = lists.identifier
                                model!!.post.car.model.title = lists.title
                                model!!.post.car.brand.identifier = lists.brand.identifier
                                model!!.post.car.brand.title = lists.brand.title
                                model!!.post.car.model_id = lists.identifier
                                model!!.post.car.brand_id = lists.brand.identifier
                            } else {
                                item.value = lists.identifier
                                item.txtValue = lists.title
                            }
                            item.error = false
                            adapter.notifyDataSetChanged()
                        }
                    } else if (item.key.equals("carSubType_id")) {
                        // The current car type goes in the JsonObject as car_type and is passed to
                        // showCrudList with the list command.
                        val jsonObject = JsonObject()
                        jsonObject.addProperty("car_type", model!!.carType)
                        BaseActivity.showCrudList(
                            context!!,
                            layoutInflater,
                            item.command,
                            item.txtValue,
                            item.title,
                            item.key,
                            jsonObject
                        ) { selected ->
                            val lists = selected as Lists
                            item.value = lists.id
                            item.txtValue = lists.title
                            model!!.post.car.subCarType.id = lists.id
                            model!!.post.car.subCarType.identifier = lists.id
                            model!!.post.car.subCarType.title = lists.title
                            // Writes index 0 too, which is the subtype row itself when the list
                            // came from getDataInfoAddCar.
                            listData[0].value = lists.id
                            listData[0].txtValue = lists.title
                            adapter.notifyDataSetChanged()
                        }
                    } else if (item.key.equals("year")) {
                        // An identifier of 0 means no generation is chosen, so the year picker is
                        // unbounded. Otherwise it is limited to the generation's yearFrom to
                        // yearTo.
                        if (model!!.post.car.generation.identifier == 0) {
                            BaseActivity.showSingleNumberPicker(activity!!, item.title) { selected ->
                                val selectedYear = selected as Int
                                item.value = selectedYear
                                item.txtValue = selectedYear.toString()
                                item.error = false
                                adapter.notifyDataSetChanged()
                                model!!.post.car.year = selectedYear
                            }
                        } else {
                            val yearFrom = model!!.post.car.generation.yearFrom
                            val yearTo = model!!.post.car.generation.yearTo
                            BaseActivity.showSingleRangeNumberPicker(activity!!, item.title, yearFrom, yearTo) { selected ->
                                val selectedYear = selected as Int
                                item.value = selectedYear
                                item.txtValue = selectedYear.toString()
                                item.error = false
                                adapter.notifyDataSetChanged()
                                model!!.post.car.year = selectedYear
                            }
                        }
                    } else if (item.key.equals("generation_id")) {
                        // This picker opens with no arguments, unlike the brand picker.
                        val transaction = activity!!.supportFragmentManager.beginTransaction()
                        val fragment = GenerationListFragment()
                        fragment.show(transaction, "filter_brand")
                        fragment.setOnItemPostCardListener { selected, index ->
                            val lists = selected as Lists
                            BaseActivity.showLog("SelectedValue", lists.toString())
                            val title = lists.title
                            // When the chosen generation's model has a title, the row shows the
                            // brand title, a space and the displayTitle; otherwise it shows the
                            // plain title.
                            val selectedTitle = if (lists.model.title.length > 0)
                                lists.model.brand.title + " " + lists.displayTitle else title
                            item.value = "" + lists.identifier
                            item.txtValue = selectedTitle
                            item.error = false
                            adapter.notifyDataSetChanged()
                            model!!.post.car.generation.identifier = lists.identifier
                            model!!.post.car.generation.title = lists.title
                            model!!.post.car.generation.model = lists.model
                            model!!.post.car.generation.model.brand = lists.brand
                            model!!.post.car.generation.displayTitle = lists.displayTitle
                            // The car's model, brand and their ids follow the chosen generation,
                            // so brand and model stay consistent with it.
                            model!!.post.car.model = lists.model
                            model!!.post.car.brand = lists.brand
                            model!!.post.car.model_id = lists.model.identifier
                            model!!.post.car.brand_id = lists.brand.identifier
                            // If either conversion throws, the exception is ignored and the bounds
                            // set before it remain, so the year picker uses them.
                            try {
                                model!!.post.car.generation.yearFrom = lists.yearFrom.toInt()
                                model!!.post.car.generation.yearTo = lists.yearTo.toInt()
                            } catch (e: Exception) {
                            }
                        }
                    } else if (item.key.equals("volume")) {
                        // The row's current value is passed as a string for the picker to start
                        // from; the picked string is parsed back to a Double, e.g. "1.6" becomes
                        // 1.6.
                        BaseActivity.volumeSinglePicker(activity!!, item.title, item.value.toString()) { selected ->
                            val selectedVolume = selected as String
                            if (selectedVolume == "0.0") {
                                selectedVolume == ""
                            }
                            item.value = selectedVolume.toDouble()
                            item.txtValue = selectedVolume
                            item.error = false
                            adapter.notifyDataSetChanged()
                            model!!.post.car.volume = item.value as Double
                        }
                    } else {
                        // Any other key falls back to a generic list. Only carBody_id and brand_id
                        // are copied into the model; other keys change the row alone.
                        BaseActivity.showCrudList(
                            context!!,
                            layoutInflater,
                            item.command,
                            item.txtValue,
                            item.title,
                            item.key
                        ) { selected ->
                            val lists = selected as Lists
                            item.value = lists.identifier
                            item.txtValue = lists.title
                            adapter.notifyDataSetChanged()
                            if (item.key.equals("carBody_id")) {
                                model!!.post.car.carBody.identifier = lists.identifier
                                model!!.post.car.carBody.title = lists.title
                            } else if (item.key.equals("brand_id")) {
                                model!!.post.car.brand_id = lists.identifier
                                model!!.post.car.brand.identifier = lists.identifier
                                model!!.post.car.brand.title = lists.title
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * Checks activity but casts context; both refer to the host during attach. onShow runs only
     * after mCallbacks is set.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Activities containing this fragment must implement its callbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks

        onShow()
    }


    companion object {
        /**
         * Bundle key under which create() stores the page key that onCreate reads back.
         */
        private val ARG_KEY = "post_car_model"

        /**
         * The model is put on the instance, not in the arguments Bundle, so a fragment recreated
         * by the system has a null model and onCreate gets it from the activity instead.
         */
        fun create(key: String, model: CreatePostModel): PostCarSourceFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val frag = PostCarSourceFragment()
            frag.arguments = args
            frag.model = model
            return frag
        }
    }
}

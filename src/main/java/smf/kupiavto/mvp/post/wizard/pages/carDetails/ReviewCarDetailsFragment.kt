/*
 * Shows a wizard page for a car review where the user edits the car's engine volume, mileage and
 * steering side, and writes each edit back into the shared CreateCarReviewWizardModel. The model
 * comes from create() or, if that field is null, from the hosting activity in onCreate.
 * onViewCreated builds the rows with getDataInfoAddCar into listData and binds them to a
 * DataInfoListAdapter. Row clicks and edit callbacks then update both the row and the model, and
 * call notifyDataSetChanged so the list redraws.
 */
package smf.kupiavto.mvp.post.wizard.pages.carDetails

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
import java.util.ArrayList
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel

/**
 * The page key and the page object are resolved through the host activity, so the activity must
 * implement PageFragmentCallbacks before onCreate runs.
 */
class ReviewCarDetailsFragment : Fragment(), KaskoPageInterface {
    /**
     * The shared wizard state that every picker and edit callback writes into; it is set by
     * create() and is not kept in the arguments bundle.
     */
    private var model: CreateCarReviewWizardModel? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: ReviewCarDetailsPage? = null
    lateinit var adapter: DataInfoListAdapter
    /**
     * The backing rows for the adapter; the mileage callbacks find their row here by key, so those
     * callbacks must only fire after onViewCreated has filled this list.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var selectedPos: Int = 0


    /**
     * Builds three rows: volume (type 16, opened with a picker), mileage (type 1, edited inline
     * with callbacks) and wheelOnLeft (type 17, with a hint text); each row's key links it to a
     * model field.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val dataInfoList = ArrayList<DataInfoModel>()
        // Fallback volume used only when the model, post or car is null.
        var volume = 1.8
        if (model != null) {
            if (model!!.post != null) {
                if (model!!.post.car != null) {
                    model!!.post.car.year
                    volume = model!!.post.car.volume
                    if (model!!.post.car.city != null) {
                        model!!.post.car.city.identifier
                        model!!.post.car.city.title
                    }
                }
            }
        }

        // A volume of 0.0 counts as unset: for example 0.0 shows the none-selected text with a
        // null value, while 2.0 shows "2.0" with value 2.0.
        var txtVolume = AvtoVseApplication.cx.resources.getString(R.string.none_selected_car)
        if (volume != 0.0) {
            txtVolume = volume.toString()
        }
        dataInfoList.add(
            DataInfoModel(
                null,
                getString(R.string.obiem),
                txtVolume,
                "volume",
                if (volume != 0.0) volume else null,
                true,
                16,
                false,
                "",
                false
            )
        )


        // Mileage 0 also counts as unset, so the row shows the prompt text and gets a null key
        // value; 150000 shows and stores "150000".
        var txtMileage = AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_probeg_vashego_avto)
        if (model!!.post.car.mileage != 0) {
            txtMileage = model!!.post.car.mileage.toString()
        }

        var keyMileage: String? = null
        if (model!!.post.car.mileage != 0) {
            keyMileage = model!!.post.car.mileage.toString()
        }

        // Error callback for the mileage row: resets both the model and the row to zero; first()
        // throws if no row has the key mileage.
        val editMileageDateInsError = MyCallback { showError ->
            model!!.post.car.mileage = 0
            val item = listData.first { it.key == "mileage" }
            item.value = "0"
            item.txtValue = "0"
        }

        val editMileageCallback = MyCallback { value ->
            var txt = 0
            try {
                // Any non-numeric or empty input falls back to 0 because the exception is
                // swallowed, so "12a" stores mileage 0.
                txt = (value as String).toInt()
            } catch (e: Exception) {
            }

            // The model is updated before the row, so the stored mileage and the shown text both
            // end up with the same parsed number.
            model!!.post.car.mileage = txt

            val item = listData.first { it.key == "mileage" }
            item.value = txt.toString()
            item.txtValue = txt.toString()

        }

        dataInfoList.add(
            DataInfoModel(
                null,
                getString(R.string.probeg_dot),
                txtMileage,
                "mileage",
                keyMileage,
                true,
                1,
                false,
                "",
                false,
                editMileageDateInsError,
                editMileageCallback
            )
        )

        dataInfoList.add(
            DataInfoModel(
                "crudListCarBody",
                AvtoVseApplication.cx.resources.getString(R.string.a_ruli_sleva),
                "",
                "wheelOnLeft",
                model!!.post.car.wheelOnLeft,
                false,
                17,
                false,
                AvtoVseApplication.cx.resources.getString(R.string.a_uberite_galochku_esli_u_vas_ruli_sprava),
                false
            )
        )


        return dataInfoList
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Assigning the callbacks here makes them available to onCreate, which the fragment
        // lifecycle calls after onAttach.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        // Requires the arguments bundle set by create(); without it the non-null assertion throws.
        mKey = args!!.getString(ARG_KEY)
        // The cast throws if the page registered under this key is not a ReviewCarDetailsPage.
        mPage = mCallbacks!!.onGetPage(mKey) as ReviewCarDetailsPage
        // Falls back to the activity's model when the fragment was built without create(), for
        // example after the system recreated it, since the model field is not restored from the
        // bundle.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarReviewWizardModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain android.R.id.title and recyclerViewKaskoCarDetails, because both
        // are looked up without null checks.
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the activity reference here stops the fragment from holding it after detaching.
        mCallbacks = null
    }

    override fun onShow() {}

    override fun validate() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false

        // The adapter is attached first and the rows are added afterwards, so notifyDataSetChanged
        // is needed to display them.
        adapter = DataInfoListAdapter(activity!!, listData)
        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter

        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // Only rows of type 16 react to clicks, and they are routed by key; among the rows built
        // by getDataInfoAddCar only volume has type 16.
        adapter.setOnClickListener { position, obj ->
            val dataInfo = listData[position]
            selectedPos = position
            if (dataInfo.type == 16) {
                if (dataInfo.key == "city_id") {
                    val bundle = Bundle()
                    bundle.putString("command", dataInfo.command)
                    bundle.putString("from", "garage")
                    // Opens a selection dialog for the city; the chosen Lists row is copied into
                    // this row and into both the car's city and the post's city.
                    val toolFragmentManager = activity!!.supportFragmentManager
                    val newFragment = CrudListFragment()
                    newFragment.arguments = bundle
                    newFragment.show(toolFragmentManager.beginTransaction(), "filter_brand")
                    newFragment.setOnItemPostCardListener { obj, position ->
                        val row = obj as Lists
                        BaseActivity.showLog("SelectedValue", row.toString())

                        dataInfo.value = row.identifier
                        dataInfo.txtValue = row.title
                        dataInfo.error = false
                        adapter.notifyDataSetChanged()

                        model!!.post.car.city.identifier = row.identifier
                        model!!.post.car.city.title = row.title
                        model!!.post.city.identifier = row.identifier
                        model!!.post.city.title = row.title

                    }
                } else if (dataInfo.key == "year") {
                    // A generation identifier of 0 means no generation is chosen, so any year may
                    // be picked; otherwise the picker is limited to the generation's yearFrom to
                    // yearTo range.
                    if (model!!.post.car.generation.identifier == 0) {
                        BaseActivity.showSingleNumberPicker(
                            activity!!,
                            dataInfo.title
                        ) { action ->
                            val year = action as Int
                            dataInfo.value = year
                            dataInfo.txtValue = year.toString()
                            dataInfo.error = false
                            adapter.notifyDataSetChanged()
                            model!!.post.car.year = year
                        }
                    } else {
                        BaseActivity.showSingleRangeNumberPicker(
                            activity!!,
                            dataInfo.title,
                            model!!.post.car.generation.yearFrom,
                            model!!.post.car.generation.yearTo
                        ) { action ->
                            val year = action as Int
                            dataInfo.value = year
                            dataInfo.txtValue = year.toString()
                            dataInfo.error = false
                            adapter.notifyDataSetChanged()
                            model!!.post.car.year = year
                        }
                    }
                } else if (dataInfo.key == "volume") {
                    // The current value is passed as text so the picker can start from it, for
                    // example "1.8" for the default volume.
                    BaseActivity.volumeSinglePicker(
                        activity!!,
                        dataInfo.title,
                        dataInfo.value.toString()
                    ) { action ->
                        val volume = action as String
                        if (volume == "0.0") volume.equals("")
                        dataInfo.value = volume.toDouble()
                        dataInfo.txtValue = volume
                        dataInfo.error = false
                        adapter.notifyDataSetChanged()

                        model!!.post.car.volume = dataInfo.value as Double

                    }
                } else {
                    // Generic list picker for other keys; the row always takes the chosen
                    // identifier and title, but only carBody_id and brand_id are also written to
                    // the model.
                    BaseActivity.showCrudList(
                        context!!,
                        layoutInflater,
                        dataInfo.command,
                        dataInfo.txtValue,
                        dataInfo.title,
                        dataInfo.key
                    ) { action ->
                        val row = action as Lists
                        dataInfo.value = row.identifier
                        dataInfo.txtValue = row.title
                        adapter.notifyDataSetChanged()
                        if (dataInfo.key == "carBody_id") {
                            model!!.post.car.carBody.identifier = row.identifier
                            model!!.post.car.carBody.title = row.title
                        } else if (dataInfo.key == "brand_id") {
                            // For a brand, both the separate brand_id field and the nested brand
                            // object are set, so both always hold the same identifier.
                            model!!.post.car.brand_id = row.identifier
                            model!!.post.car.brand.identifier = row.identifier
                            model!!.post.car.brand.title = row.title
                        }

                    }
                }

            }
        }
    }

    companion object {
        private const val ARG_KEY = "post_car_tech_details"

        /**
         * Puts the page key in the arguments and assigns the model directly to the field, so the
         * model only lasts as long as this fragment instance.
         */
        fun create(key: String, model: CreateCarReviewWizardModel): ReviewCarDetailsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = ReviewCarDetailsFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

}

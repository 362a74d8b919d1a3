/*
 * Shows a wizard page of car details (engine volume, mileage, left-hand wheel) as a list of
 * editable rows and writes each edit back into the wizard's shared CreateCarQuestionWizardModel.
 * create() stores the page key in the arguments and the model in a field, and the hosting activity
 * supplies the page object and, if needed, the model again. dataInfoAddCar builds the rows from
 * the model's current car. onViewCreated puts them in a RecyclerView. A click listener then opens
 * a picker or list dialog for type-16 rows, and each result updates both the row and the matching
 * field of model.post.car.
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
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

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
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel

/**
 * Fragment for one wizard page, which also implements the page interface for validate and onShow.
 */
class QuestionCarDetailsFragment : Fragment(), KaskoPageInterface {
    /**
     * Rows shown by the adapter. Callbacks refer to entries by position, so the order set in
     * dataInfoAddCar matters.
     */
    private val listData = ArrayList<DataInfoModel>()

    private var mPage: QuestionCarDetailsPage? = null
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    lateinit var adapter: DataInfoListAdapter
    /**
     * Position of the last clicked row. It is written by the click listener only.
     */
    private var selectedPos = 0
    /**
     * Set by create() before the fragment is added. It is otherwise filled in onCreate from the
     * activity. Every getter and callback dereferences it with !!.
     */
    private var model: CreateCarQuestionWizardModel? = null

    /**
     * Builds a fresh list on each read, in the fixed order volume, mileage, wheelOnLeft. Only the
     * volume read checks post and car for null. The mileage and wheelOnLeft rows read
     * model!!.post.car directly.
     */
    val dataInfoAddCar: ArrayList<DataInfoModel>
        get() {
            val arraylist: ArrayList<DataInfoModel> = ArrayList()

            // Falls back to 1.8 when model, post or car is null. Otherwise it uses car.volume. For
            // example, a car volume of 2.0 gives the text "2.0" and the value 2.0.
            val volume =
                if (model != null && model!!.post != null) if (model!!.post.car != null) model!!.post.car.volume else 1.8 else 1.8
            // Type 16 makes this row open the volume picker in the click listener. A volume of 0.0
            // shows the "none selected" text and stores a null value.
            arraylist.add(
                DataInfoModel(
                    command = null,
                    title = getString(R.string.obiem),
                    txtValue = if (volume != 0.0) volume.toString() else AvtoVseApplication.cx.resources.getString(
                        R.string.none_selected_car
                    ),
                    key = "volume",
                    value = if (volume != 0.0) volume else null,
                    required = true,
                    type = 16,
                    isError = false,
                    description = "",
                    hasPhotoHint = false,
                )
            )
            // Type 1 row edited by text. A mileage of 0 shows the prompt text and a null value.
            // Otherwise the number appears as a string, for example 54000 becomes "54000".
            arraylist.add(
                DataInfoModel(
                    command = null,
                    title = getString(R.string.probeg_dot),
                    txtValue = if (model!!.post.car.mileage != 0) model!!.post.car.mileage.toString() else AvtoVseApplication.cx.resources.getString(
                        R.string.a_vvedite_probeg_vashego_avto
                    ),
                    key = "mileage",
                    value = if (model!!.post.car.mileage != 0) model!!.post.car.mileage.toString() else null,
                    type = 1,
                    required = true,
                    isError = false,
                    description = "",
                    hasPhotoHint = false,
                    cleanCallback = MyCallback {
                        // the mileage row is the second item of the list
                        model!!.post.car.mileage = 0
                        // Sets the row and the model to zero together, so what is displayed stays
                        // consistent with car.mileage.
                        listData[1].value = "0"
                        listData[1].txtValue = "0"
                    }, textChangedCallback = MyCallback {
                        // Text that fails to parse, such as "" or "12a", leaves price at 0. Zero
                        // is then written to both the model and the row.
                        var price = 0
                        try {
                            price = (it as String).toInt()
                        } catch (ignored: Exception) {
                        }

                        model!!.post.car.mileage = price
                        listData[1].value = price.toString()
                        listData[1].txtValue = price.toString()
                    }

                )
            )

            // Type 17 row holding the car's wheelOnLeft value directly. Its description tells the
            // user to untick it for right-hand drive.
            arraylist.add(
                DataInfoModel(
                    title = AvtoVseApplication.cx.resources.getString(
                        R.string.a_ruli_sleva
                    ),
                    txtValue = "",
                    key = "wheelOnLeft",
                    value = model!!.post.car.wheelOnLeft,
                    command = "crudListCarBody",
                    required = false,
                    type = 17,
                    isError = false,
                    description = AvtoVseApplication.cx.resources.getString(
                        R.string.a_uberite_galochku_esli_u_vas_ruli_sprava
                    ),
                    hasPhotoHint = false
                )
            )

            return arraylist
        }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The page lookup in onCreate needs the activity as PageFragmentCallbacks, so any other
        // host is rejected here.
        if (activity !is PageFragmentCallbacks) throw ClassCastException("Activity must implement PageFragmentCallbacks")
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page key comes only from the arguments bundle written by create(), so the fragment
        // must be built through create().
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as QuestionCarDetailsPage
        // The model field is not saved in the arguments. When it is null, the model is taken from
        // the activity if the activity implements ReviewFragment.Callbacks.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarQuestionWizardModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates the page layout and sets its title view to the page's title. This relies on
        // mPage having been set in onCreate.
        val rootView: View = inflater.inflate(
            R.layout.fragment_carmodel,
            container, false
        )
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }


    override fun onDetach() {
        super.onDetach()
        // Releases the activity reference once the fragment leaves it.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The layout manager and nested scrolling are set on the same RecyclerView that then
        // receives the adapter.
        val linearLayoutManagerFav = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(smf.kupiavto.R.id.recyclerViewKaskoCarDetails).layoutManager =
            linearLayoutManagerFav
        requireView().findViewById<RecyclerView>(smf.kupiavto.R.id.recyclerViewKaskoCarDetails)
            .setNestedScrollingEnabled(false)

        // The adapter is created before the rows are added. notifyDataSetChanged is therefore
        // called after addAll so the rows appear.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(smf.kupiavto.R.id.recyclerViewKaskoCarDetails).adapter = adapter


        listData.addAll(dataInfoAddCar)
        adapter.notifyDataSetChanged()
        // Any row click records its position. Only rows of type 16 open a picker, chosen by the
        // row's key.
        adapter.setOnClickListener { position, _ ->
            val dataInfoModel = listData[position]
            selectedPos = position
            if (dataInfoModel.type == 16) {
                when (dataInfoModel.key) {
                    "city_id" -> {
                        // Opens the CrudListFragment dialog with the row's command and "garage" as
                        // its source. The listener is attached after show().
                        val bundle = Bundle()
                        bundle.putString("command", dataInfoModel.command)
                        bundle.putString("from", "garage")
                        val transaction: FragmentTransaction =
                            requireActivity().supportFragmentManager.beginTransaction()
                        val dialogFragment = CrudListFragment()
                        dialogFragment.arguments = bundle
                        dialogFragment.show(transaction, "filter_brand")
                        dialogFragment.setOnItemPostCardListener { selectedValue, _ ->
                            val lists: Lists = selectedValue as Lists

                            BaseActivity.showLog("SelectedValue", "$lists")

                            dataInfoModel.value = lists.identifier
                            dataInfoModel.txtValue = lists.title
                            dataInfoModel.error = false
                            adapter.notifyDataSetChanged()

                            // The chosen city is written to both the car and the post, so the two
                            // stay the same.
                            model!!.post.car.city.identifier = lists.identifier
                            model!!.post.car.city.title = lists.title
                            model!!.post.city.identifier = lists.identifier
                            model!!.post.city.title = lists.title
                        }
                    }
                    "year" -> {
                        // A generation identifier of 0 means no generation is chosen, so any year
                        // can be picked. Otherwise the picker is limited to the generation's
                        // yearFrom to yearTo.
                        if (model!!.post.car.generation.identifier == 0) {
                            BaseActivity.showSingleNumberPicker(
                                requireActivity(),
                                dataInfoModel.title
                            ) { selectedValue ->
                                val mileage = selectedValue as Int
                                dataInfoModel.value = mileage
                                dataInfoModel.txtValue = mileage.toString()
                                dataInfoModel.error = false
                                adapter.notifyDataSetChanged()
                                model!!.post.car.year = mileage
                            }
                        } else {
                            // The picked Int becomes the row value, its string form becomes the
                            // text, and it is stored as car.year.
                            BaseActivity.showSingleRangeNumberPicker(
                                requireActivity(),
                                dataInfoModel.title,
                                model!!.post.car.generation.yearFrom,
                                model!!.post.car.generation.yearTo
                            ) { selectedValue ->
                                val mileage = selectedValue as Int
                                dataInfoModel.value = mileage
                                dataInfoModel.txtValue = mileage.toString()
                                dataInfoModel.error = false
                                adapter.notifyDataSetChanged()
                                model!!.post.car.year = mileage
                            }
                        }
                    }
                    "volume" -> {
                        // The picker is seeded with the current value as a string. The null value
                        // of an unset row is passed as "null".
                        BaseActivity.volumeSinglePicker(
                            requireActivity(),
                            dataInfoModel.title,
                            dataInfoModel.value.toString()
                        ) { selectedValue ->
                            val mileage = selectedValue as String
                            val zeroBool = mileage == "0.0"
                            if (zeroBool) {
                                ""
                            }

                            // The picker's string is parsed to a Double, for example "1.6" gives
                            // 1.6. The same Double is then copied into car.volume.
                            dataInfoModel.value = mileage.toDouble()
                            dataInfoModel.txtValue = mileage

                            dataInfoModel.error = false
                            adapter.notifyDataSetChanged()
                            model!!.post.car.volume = dataInfoModel.value as Double
                        }
                    }
                    else -> {
                        // Remaining type-16 keys get a generic list picker, driven by the row's
                        // command, current text, title and key.
                        BaseActivity.showCrudList(
                            requireContext(), layoutInflater, dataInfoModel.command,
                            dataInfoModel.txtValue, dataInfoModel.title, dataInfoModel.key
                        ) { selectedValue ->
                            val lists: Lists = selectedValue as Lists

                            dataInfoModel.value = lists.identifier


                            dataInfoModel.txtValue = lists.title

                            adapter.notifyDataSetChanged()


                            // Only carBody_id and brand_id are copied into the model. Any other
                            // key updates the row alone.
                            when (dataInfoModel.key) {
                                "carBody_id" -> {
                                    model!!.post.car.carBody.identifier = lists.identifier
                                    model!!.post.car.carBody.title = lists.title
                                }
                                "brand_id" -> {
                                    // The brand identifier is kept both as brand_id and inside the
                                    // brand object.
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
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Repeats the host check for the Context overload, then calls onShow.
        if (activity !is PageFragmentCallbacks) throw ClassCastException("Activity must implement PageFragmentCallbacks")
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun validate() {
    }

    override fun onShow() {


    }

    companion object {
        /**
         * Bundle key under which create() stores the page key and onCreate reads it.
         */
        private val ARG_KEY = "post_car_tech_details"

        /**
         * Builds the fragment with the page key in its arguments and the model in a field. Only
         * the key is kept if the fragment is recreated from its arguments.
         */
        fun create(key: String, model: CreateCarQuestionWizardModel): QuestionCarDetailsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = QuestionCarDetailsFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

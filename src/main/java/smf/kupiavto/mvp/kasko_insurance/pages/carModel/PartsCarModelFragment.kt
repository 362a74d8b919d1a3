/*
 * Builds a wizard page where the user picks car generations and a city for a parts listing, and
 * writes each choice into a shared CreatePartsModel. The fragment gets its page from the host
 * activity through PageFragmentCallbacks. It gets its model from create() or, failing that, from
 * the activity as ReviewFragment.Callbacks. When the view is created, getDataInfoAddCar turns the
 * model into DataInfoModel rows shown by a DataInfoListAdapter. A tap opens a picker or list
 * dialog chosen by the row's key, and the result updates both the row and the model, which the
 * page's completion check then reads.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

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

import java.io.Serializable
import java.text.NumberFormat

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.fragment.GenerationListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.CarGeneration
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Generation
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.base.Session
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.parts.create.CreatePartsModel
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.models.ProfileType

class PartsCarModelFragment : Fragment(), KaskoPageInterface {
    /**
     * The fragment's page key, which is used to look up this fragment's page through the
     * activity's [PageFragmentCallbacks].
     */
    private var mKey: String? = null

    /**
     * The [PartsCarModelPage] this fragment represents
     */
    private var mPage: PartsCarModelPage? = null
    /**
     * Created in onViewCreated over listData; being lateinit, any use before the view exists
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: DataInfoListAdapter

    /**
     * The [android.content.Context] callbacks.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Shared draft of the parts listing, set by create() before the fragment is added; onCreate
     * only fills it from the activity if it is still null, and every row handler dereferences it
     * with !!.
     */
    private var model: CreatePartsModel? = null
    /**
     * The adapter receives this same instance, so rows are changed in place and the adapter is
     * then notified.
     */
    private val listData: ArrayList<DataInfoModel> = ArrayList()
    private var selectedPos: Int = 0


    /**
     * Builds the rows from the model: a generation row (key generation_id, type 18) only when
     * carType is AUTOMOBILE, then always a city row (key city_id, type 16). Example: carType
     * AUTOMOBILE with city identifier 5 gives the generation row at index 0 and the city row at
     * index 1 with value 5.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val data = ArrayList<DataInfoModel>()

        /** --- GENERATION ---*/
        val generation: Serializable = if (model!!.parts.carGenerations.isEmpty()) {
            CarGeneration()
        } else {
            model!!.parts.carGenerations[0]
        }
        // COMMERCIAL, MOTORBIKE and any other carType add no row, so the list then starts with the
        // city row.
        when (model!!.carType) {
            "AUTOMOBILE" -> {
                val key = "generation_id"
                val text =
                    AvtoVseApplication.cx!!.resources.getString(smf.kupiavto.R.string.a_vyberite_podhodyaschie_pokoleniya_avto)
                // The row holds the model's own list rather than a copy, so generations added
                // later show through it.
                val value = model!!.parts.carGenerations
                data.add(DataInfoModel("", text, "", key, value, required = true, type = 18))
            }
            "COMMERCIAL" -> {
            }
            "MOTORBIKE" -> {
            }
        }

        if (model != null){
            // An identifier of 0 means no city has been chosen, so the profile's city is taken as
            // the default; copy() gives the model its own object, so later writes to its
            // identifier and title leave the profile's city alone.
            if (model!!.parts.city.identifier == 0) {
                model!!.parts.city = Session.profileData.city.copy()
            }
        }
        val key = "city_id"
        val title = getString(smf.kupiavto.R.string.place_region)
        // With no city the row shows a prompt and its value is null, so the row stays empty until
        // a city is picked.
        val text = if (model!!.parts.city.identifier != 0) {
            model!!.parts.city.title
        } else {
            AvtoVseApplication.cx!!.resources.getString(smf.kupiavto.R.string.a_vyberite_mestopolozhenie_zapchasti)
        }
        // The command "getCities" is passed on to CrudListFragment as its "command" argument when
        // this row is tapped.
        data.add(DataInfoModel(
            "getCities",
            title,
            text,
            key,
            if (model!!.parts.city.identifier != 0) model!!.parts.city.identifier else null,
            required = true,
            type = 16
        ))
        return data
    }

    /**
     * Activity-based attach; fails at once if the host cannot supply pages.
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
        // Arguments must come from create(); a fragment built any other way throws here.
        mKey = args!!.getString(ARG_KEY)
        // The cast throws if the key maps to a page of another type.
        mPage = mCallbacks!!.onGetPage(mKey) as PartsCarModelPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePartsModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(smf.kupiavto.R.layout.fragment_carmodel, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.getTitle()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mContext = requireActivity()

        val layoutInflaterCategoryDetails = LinearLayoutManagerWithSmoothScroller(mContext)

        requireView().findViewById<RecyclerView>(smf.kupiavto.R.id.recyclerViewKaskoCarDetails).layoutManager =
            layoutInflaterCategoryDetails
        // Turned off so the list scrolls with its parent layout instead of on its own.
        requireView().findViewById<RecyclerView>(smf.kupiavto.R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled =
            false

        adapter = DataInfoListAdapter(mContext, listData)
        requireView().findViewById<RecyclerView>(smf.kupiavto.R.id.recyclerViewKaskoCarDetails).adapter =
            adapter

        // Rows are added after the adapter is attached, so notifyDataSetChanged is what makes them
        // appear.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // Every tap records its position; only rows of type 16 or 18 open an editor, which is
        // chosen by the row's key, and other types are ignored.
        adapter.setOnClickListener { position, _ ->
            selectedPos = position
            when (listData[position].type) {
                16, 18 -> {
                    when {
                        listData[position].key.equals("year", false) -> {
                            BaseActivity.showSingleNumberPicker(requireActivity(),
                                listData[position].title
                            ) { selectedValue ->
                                listData[position].value = selectedValue as Int
                                listData[position].txtValue = selectedValue.toString()
                                listData[position].error = false
                                adapter.notifyDataSetChanged()
                            }
                        }
                        listData[position].key.equals("price", false) || listData[position].key.equals(
                            "mileage",
                            false
                        ) -> {
                            BaseActivity.showNumberInputDialog(
                                requireActivity(),
                                listData[position].title,
                                listData[position].value.toString()
                            ) { selectedValue ->
                                var value: String =
                                    selectedValue as String
                                // Empty input becomes 0 before parsing; for example "" stores 0
                                // and shows "0".
                                if (value == "") value = "0"
                                listData[position].value = value.toInt()
                                // Formatted with the default locale's grouping; for example,
                                // 1500000 shows as 1,500,000 in an English locale.
                                listData[position].txtValue =
                                    NumberFormat.getInstance()
                                        .format(value.toInt()).toString()
                                listData[position].error = false
                                model!!.parts.price = value.toInt()
                                adapter.notifyDataSetChanged()
                            }
                        }
                        listData[position].key.equals("city_id", false) -> {
                            // The command tells the list dialog which data to load, and business
                            // profiles may also pick a country.
                            val dataModel = Bundle().apply {
                                putString("command", listData[position].command)
                                putString("from", "garage")
                                if (Session.profileData.type == ProfileType.BUSINESS) putBoolean(
                                    "allowPickCountry",
                                    true
                                )
                            }

                            val ft =
                                requireActivity().supportFragmentManager.beginTransaction()
                            val fragment = CrudListFragment()
                            fragment.arguments = dataModel
                            fragment.show(ft, "filter_brand")
                            // A selection updates both the row and the model's city; once the
                            // identifier is non-zero, the page's city check in isCompleted passes.
                            fragment.setOnItemPostCardListener { selectedValue, _ ->
                                val selectedLists =
                                    selectedValue as Lists
                                BaseActivity.showLog(
                                    "SelectedValue",
                                    "$selectedLists"
                                )
                                listData[position].value =
                                    selectedLists.identifier
                                listData[position].txtValue =
                                    selectedLists.title
                                listData[position].error = false
                                adapter.notifyDataSetChanged()
                                model!!.parts.city.identifier =
                                    selectedLists.identifier
                                model!!.parts.city.title =
                                    selectedLists.title
                            }
                        }
                        // Each selection appends a new Generation to the model's list; nothing
                        // here removes or deduplicates, so picking the same generation twice
                        // stores it twice.
                        listData[position].key.equals("generation_id", false) -> {
                            val ft =
                                requireActivity().supportFragmentManager.beginTransaction()
                            val infoDialogFragment = GenerationListFragment()
                            infoDialogFragment.show(ft, "filter_brand")
                            infoDialogFragment.setOnItemPostCardListener { selectedValue, _ ->
                                val selectedLists =
                                    selectedValue as Lists
                                BaseActivity.showLog(
                                    "SelectedValue",
                                    "$selectedLists"
                                )

                                // Built from the selected Lists fields; the brand is set on the
                                // generation's model only after that model has been assigned from
                                // the selection.
                                val generation =
                                    Generation()
                                generation.identifier =
                                    selectedLists.identifier
                                generation.title =
                                    selectedLists.title
                                generation.model =
                                    selectedLists.model
                                generation.model.brand =
                                    selectedLists.brand
                                generation.displayTitle =
                                    selectedLists.displayTitle

                                model!!.parts.carGenerations.add(
                                    generation
                                )

                                listData[position].value =
                                    model!!.parts.carGenerations
                                listData[position].error = false
                                // Only item 0 is refreshed, which is where getDataInfoAddCar
                                // places the generation row for AUTOMOBILE.
                                adapter.notifyItemChanged(0)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Context-based attach; it checks the activity, casts the context to the callbacks, then calls
     * onShow, which is empty here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }


    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps the fragment from holding the activity after detach.
        mCallbacks = null
    }

    /**
     * Required by KaskoPageInterface; whether the step is complete is judged by
     * PartsCarModelPage.isCompleted.
     */
    override fun validate() {
    }

    override fun onShow() {
    }

    companion object {
        private const val ARG_KEY = "parts_car_model"

        /**
         * The key goes into arguments, which survive recreation, while the model is held only in a
         * field, so after recreation onCreate falls back to the activity for it.
         */
        fun create(key: String, model: CreatePartsModel): PartsCarModelFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PartsCarModelFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

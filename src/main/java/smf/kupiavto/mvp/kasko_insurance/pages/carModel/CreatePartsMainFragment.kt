/*
 * Runs one wizard step where the user enters a spare part's title and price in a two-row
 * RecyclerView form, writing each edit straight into a shared SNCreatePartsModel. The model comes
 * from the create factory, or from the host activity's onGetModel when that field is unset. The
 * page object comes from the activity by the key stored in the arguments. getDataInfoAddCar builds
 * the rows from the model's current values. Each row's clear and change lambdas update both the
 * model and the listData entry at a fixed index, so the rows must stay in the order title then
 * price.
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
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel

class CreatePartsMainFragment : Fragment(), KaskoPageInterface {

    private var model: SNCreatePartsModel? = null

    /**
     * Returns an empty list when no model is set; otherwise it returns exactly two rows, title at
     * index 0 and price at index 1, which are the indexes the row lambdas write to.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val items = arrayListOf<DataInfoModel>()

        if (model != null) {
            // Falls back to "₸" when the currency holder, its value or its symbol is null.
            val currencySymbol = if (model?.currency?.value != null) {
                model?.currency?.value?.symbol ?: "₸"
            } else {
                "₸"
            }

            // The hint argument is non-null only while the title is empty; once a title exists,
            // the hint is null and the title is passed as the value instead.
            items.add(
                DataInfoModel(
                    null,
                    getString(R.string.parts_title),
                    if (model?.parts?.title?.isNotEmpty() == true) {
                        null
                    } else {
                        AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_nazvanie_zapchasti)
                    },
                    "title",
                    if (model?.parts?.title?.isNotEmpty() == true) {
                        model?.parts?.title
                    } else {
                        null
                    },
                    true,
                    12,
                    false,
                    "",
                    false,
                    {
                        // Clearing resets the model and the row together, so the list and the
                        // model keep the same title.
                        model?.parts?.title = ""
                        listData[0].txtValue = ""
                        listData[0].value = ""
                    },
                    {
                        model?.parts?.title = it.toString()
                        listData[0].txtValue = it.toString()
                        listData[0].value = it.toString()
                    }
                )
            )
            // A price of 0 counts as unset: the row gets the price hint and the value "0". A price
            // of 15000 gets no hint and the value "15000".
            items.add(
                DataInfoModel(
                    null,
                    AvtoVseApplication.cx.resources.getString(R.string.price),
                    if (model?.parts?.price != 0) {
                        null
                    } else {
                        AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_tsenu)
                    },
                    "price",
                    if (model?.parts?.price != 0) {
                        model?.parts?.price.toString()
                    } else {
                        "0"
                    },
                    true,
                    14,
                    false,
                    currencySymbol,
                    false,
                    {
                        model?.parts?.price = 0
                        listData[1].txtValue = "0"
                        listData[1].value = "0"
                    },
                    {
                        // Blank input leaves the previous price in place. Other text goes through
                        // toInt, so "007" is stored as 7 and shown back as "7".
                        if ((it as String).isNotBlank()) {
                            model?.parts?.price = it.toInt()
                            listData[1].txtValue = it.toInt().toString()
                            listData[1].value = it.toInt().toString()
                        }
                    }
                )
            )
        }

        return items
    }

    lateinit var adapter: DataInfoListAdapter

    /**
     * Index of the row last clicked, set by the adapter's click listener.
     */
    private var selectedPos = 0

    /**
     * The same list instance is handed to the adapter, and the row lambdas mutate it in place.
     */
    private var listData: ArrayList<DataInfoModel> = arrayListOf()

    private var mKey: String? = null
    private var mPage: CreatePartsMainPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    override fun onShow() {

    }

    override fun validate() {

    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Fails fast with ClassCastException if the host activity cannot supply pages.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the arguments set by create; the non-null assertion throws otherwise.
        val args: Bundle = arguments!!
        mKey = args.getString(ARG_KEY)
        // Needs mCallbacks from onAttach first. The page registered under this key must be a
        // CreatePartsMainPage, or the cast throws.
        mPage = mCallbacks!!.onGetPage(mKey) as CreatePartsMainPage
        // Fills the model only when create did not, for example after the system recreates the
        // fragment without the factory field.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePartsModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated layout must contain android.R.id.title and recyclerViewKaskoCarDetails.
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference so the fragment holds none after detach.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())

        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false

        adapter = DataInfoListAdapter(requireActivity(), listData)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter

        // Rows are added after the adapter already holds this list, so notifyDataSetChanged is
        // needed to show them.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener { pos, v ->

            val data = listData[pos]
            selectedPos = pos
            when (data.type) {

            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    companion object {
        private const val ARG_KEY = "CreatePartsMainFragment"

        /**
         * The key goes into the arguments Bundle, which survives recreation, while the model is
         * only a field that onCreate backfills from the activity.
         */
        fun create(key: String, model: SNCreatePartsModel): CreatePartsMainFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = CreatePartsMainFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

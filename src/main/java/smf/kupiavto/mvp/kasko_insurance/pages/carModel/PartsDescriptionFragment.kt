/*
 * Shows a wizard page where the user enters a part's price and description as two rows of a
 * RecyclerView list. On attach, the host activity is kept as the wizard callbacks. onCreate then
 * fetches the matching page by key, and onViewCreated builds the rows with getDataInfoAddCar and
 * hands them to DataInfoListAdapter. Each row carries two callbacks that write edits into both the
 * shared model's parts and the row itself, which is how the page's completion check sees the
 * input. The callbacks address rows by fixed index, so the order of the rows matters.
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
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel

class PartsDescriptionFragment(val ARG_KEY: String, val model: SNCreatePartsModel) : Fragment(),
    KaskoPageInterface {
    override fun validate() {

    }

    /**
     * Rows shown by the adapter: index 0 is price and index 1 is description, as built by
     * getDataInfoAddCar, and the row callbacks depend on that order.
     */
    private var listData = arrayListOf<DataInfoModel>()

    lateinit var adapter: DataInfoListAdapter

    /**
     * Builds the two rows from the current model. It calls requireActivity, so it needs an
     * attached activity and runs from onViewCreated. A price of 0 counts as unset: that row gets a
     * hint and the value "0", while a price of 1500 gives the value "1500" and no hint.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        var data = ArrayList<DataInfoModel>()

        val prefs = PreferenceHelper.defaultPrefs(requireActivity())
        // Falls back to "₸" when no currency symbol is stored; the symbol is passed into the price
        // row.
        val currencySymbol = prefs.getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!

        data.add(
            DataInfoModel(
                null,
                AvtoVseApplication.cx.resources.getString(R.string.price),
                if (model.parts.price == 0) AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_tsenu) else null,
                "price",
                if (model.parts.price == 0) "0" else model.parts.price.toString(),
                true,
                14,
                false,
                currencySymbol,
                false, { x ->
                    model.parts.price = 0
                    // Resets the model and the row together so the list and the model stay in
                    // step.
                    listData[0].value = "0"
                    listData[0].txtValue = "0"
                },
                { x ->
                    val price = Integer.parseInt(x as String)
                    model.parts.price = price
                    listData[0].value = price.toString()
                    listData[0].txtValue = price.toString()
                }
            )
        )

        data.add(
            DataInfoModel(
                null,
                getString(R.string.parts_description),
                if (model.parts.description.isEmpty()) AvtoVseApplication.cx.resources.getString(R.string.a_opishite_vashu_zapchasti_kak_mozhno_podrobnee) else null,
                "description",
                if (model.parts.description.isEmpty()) null else model.parts.description,
                true,
                13,
                false,
                "",
                false, { x ->
                    model.parts.description = ""
                    listData[1].value = ""
                    listData[1].txtValue = ""
                },
                { x ->
                    model.parts.description = x.toString()
                    listData[1].value = x.toString()
                    listData[1].txtValue = x.toString()
                }
            )
        )


        return data
    }

    override fun onShow() {

    }

    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: PartsDescriptionPage? = null


    private var selectedPos: Int = 0

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Activities containing this fragment must implement its callbacks.
        if (activity !is PageFragmentCallbacks)
            throw ClassCastException("Activity must implement PageFragmentCallbacks")

        mCallbacks = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (activity !is PageFragmentCallbacks)
            throw ClassCastException("Activity must implement PageFragmentCallbacks")

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to the constructor's ARG_KEY itself when no arguments bundle holds that key.
        mKey = arguments?.getString(ARG_KEY) ?: ARG_KEY
        // Needs mCallbacks from onAttach, which runs before onCreate. The cast throws
        // ClassCastException if the page for this key is of another type.
        mPage = mCallbacks!!.onGetPage(mKey) as PartsDescriptionPage

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }


    override fun onDetach() {
        super.onDetach()
        // Cleared so the detached fragment keeps no reference to the activity.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)
            .layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled =
            false
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter

        // The rows are added after the adapter is built, so notifyDataSetChanged is called to
        // refresh it.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener { position: Int, tag: Any? ->
            listData[position].let { item ->
                selectedPos = position
                item.type
            }

        }

    }

}

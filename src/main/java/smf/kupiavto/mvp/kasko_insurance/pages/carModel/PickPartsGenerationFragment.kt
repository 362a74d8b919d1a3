/*
 * Shows the parts-generation step of a wizard as a list of editable rows built from the shared
 * SNCreatePartsModel, and writes each pick both into its row and into the model's parts. The host
 * activity supplies the page callbacks in onAttach, and onCreate uses them to look up the page by
 * its argument key. onViewCreated then binds the adapter to listData, fills the list from
 * getDataInfoAddCar and dispatches row clicks on type and key. The model must be set before
 * onViewCreated; if it is still null, the list stays empty and clicks do nothing.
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
import java.util.ArrayList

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
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel

class PickPartsGenerationFragment : Fragment(),
    KaskoPageInterface {
    /**
     * Wizard key read from the arguments and used to look up this fragment's page.
     */
    private var mKey: String? = null
    private var mPage: PickPartsGenerationPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Assigned in onViewCreated; the click handlers use it only after that point.
     */
    lateinit var adapter: DataInfoListAdapter
    private var selectedPos = 0
    /**
     * The adapter gets this same list instance, so any change here must be followed by a notify
     * call to show on screen.
     */
    private var listData = arrayListOf<DataInfoModel>()
    /**
     * Set by create() on the new instance; after recreation it is null until onCreate asks the
     * activity for it.
     */
    private var model: SNCreatePartsModel? = null
    /**
     * Fails fast if the host cannot supply pages; onAttach(Context) below runs the same check.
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
        // Requires the arguments bundle from create(); a fragment built any other way throws here.
        mKey = arguments!!.getString(ARG_KEY)
        // The cast throws if the page registered under this key is of another type.
        mPage = mCallbacks!!.onGetPage(mKey) as PickPartsGenerationPage
        // Only fills a missing model, so one passed through create() is kept.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePartsModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout must hold a TextView with android.R.id.title and the
        // recyclerViewKaskoCarDetails list.
        val rootView: View = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById(android.R.id.title) as TextView)
            .setText(mPage!!.title)
        return rootView
    }
    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference so a detached fragment does not hold it.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager =
            LinearLayoutManagerWithSmoothScroller(requireActivity())
        view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.isNestedScrollingEnabled =
            false
        adapter = DataInfoListAdapter(
            requireActivity(),
            listData
        )
        view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.adapter = adapter
        // Rows are added after the adapter is attached, so notifyDataSetChanged is needed to
        // display them.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
        // pos indexes listData. Only row types 16 and 18 are handled, and the row's key picks
        // which dialog opens.
        adapter.setOnClickListener { pos, v ->
            val data = listData[pos]
            selectedPos = pos
            model?.apply {
                when (data.type) {
                    16,18 -> {
                        when (data.key) {
                            "year" -> {
                                // The picker result is cast to Int, and only the row is updated,
                                // not the model.
                                BaseActivity.showSingleNumberPicker(requireActivity(), data.title) { result ->
                                    data.value = result as Int
                                    data.txtValue = "${result}"
                                    data.error = false
                                    adapter.notifyDataSetChanged()
                                }
                            }
                            "price", "mileage" -> {
                                // The current value is passed as the dialog's initial text.
                                BaseActivity.showNumberInputDialog(
                                    requireActivity(),
                                    data.title,
                                    (data.value).toString()
                                ) { result ->
                                    val res = result as String
                                    // toInt throws on empty or non-numeric input. For example,
                                    // 1500000 is shown through the default locale's NumberFormat,
                                    // such as "1,500,000" in a US locale.
                                    data.value = res.toInt()
                                    data.txtValue =
                                        NumberFormat.getInstance().format(res.toInt())
                                            .toString()
                                    data.error = false
                                    this.parts.price = res.toInt()
                                    adapter.notifyDataSetChanged()
                                }
                            }
                            "city_id" -> {
                                // The list dialog is configured by the row's command. Business
                                // profiles also get allowPickCountry.
                                val args = Bundle()
                                args.putString("command", data.command)
                                args.putString("from", "garage")
                                if (Session.profileData.type == ProfileType.BUSINESS
                                ) {
                                    args.putBoolean("allowPickCountry", true)
                                }
                                val ft = requireActivity().supportFragmentManager.beginTransaction()
                                var dialog = CrudListFragment()
                                dialog.arguments = args
                                // The listener is set right after show, which works because it
                                // only fires on a later user pick.
                                dialog.show(ft, "filter_brand")
                                dialog.setOnItemPostCardListener { data2, pos ->
                                    val lists: Lists = data2 as Lists
                                    BaseActivity.showLog(
                                        "SelectedValue",
                                        lists.toString()
                                    )
                                    // The pick goes to the row for display and to parts.city for
                                    // the model.
                                    data.value = lists.identifier
                                    data.txtValue = lists.title
                                    data.error = false
                                    adapter.notifyDataSetChanged()
                                    this.parts.city.identifier = lists.identifier
                                    this.parts.city.title = lists.title
                                }
                            }
                            "generation_id" -> {
                                val ft = requireActivity().supportFragmentManager.beginTransaction()
                                val dialog = GenerationListFragment()
                                dialog.show(ft, "filter_brand")
                                dialog.setOnItemPostCardListener { data2, pos ->
                                    val lists: Lists = data2 as Lists
                                    BaseActivity.showLog(
                                        "SelectedValue",
                                        lists.toString()
                                    )
                                    val obj = Generation()
                                    obj.identifier = lists.identifier
                                    obj.title = lists.title
                                    obj.model = lists.model
                                    obj.model.brand = lists.brand
                                    obj.displayTitle = lists.displayTitle
                                    this.parts.carGenerations.add(obj)
                                    // The row holds the model's own list, so later additions show
                                    // without reassigning.
                                    data.value = this.parts.carGenerations

                                    data.error = false
                                    // Refreshes only row 0, which is the single generation row
                                    // getDataInfoAddCar builds.
                                    adapter.notifyItemChanged(0)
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
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // Replaces any value stored by the Activity overload with the same host.
        mCallbacks = context as PageFragmentCallbacks
        // Runs on every attach. The body is empty.
        onShow()
    }
    override fun onShow() {
    }

    override fun validate() {
    }

    /**
     * Returns no rows when the model is null or carType is anything other than "AUTOMOBILE".
     * Otherwise it returns one type-18 "generation_id" row whose value is the live
     * parts.carGenerations list.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list : ArrayList<DataInfoModel> = arrayListOf()
        model?.apply {
            val car: Serializable =
                if (this.parts.carGenerations.isEmpty()) CarGeneration() else parts.carGenerations[0]
            when(this.carType){
                "AUTOMOBILE" -> {
                    list.add(
                        DataInfoModel("", AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_podhodyaschie_pokoleniya_avto),
                            "", "generation_id", parts.carGenerations,true,18,false,"")
                    )
                }
            }
        }

        return list
    }

    companion object {
        private const val ARG_KEY = "PickPartsGenerationFragment"

        /**
         * The key goes into the arguments and survives recreation. The model is only a field, so
         * it is lost on recreation and recovered in onCreate.
         */
        fun create(key: String, model: SNCreatePartsModel): PickPartsGenerationFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PickPartsGenerationFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

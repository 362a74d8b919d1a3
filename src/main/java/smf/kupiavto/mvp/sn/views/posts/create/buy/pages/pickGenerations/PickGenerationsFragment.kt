/*
 * A wizard step that lists the exchange post's car generations and lets the user add more through
 * a GenerationListFragment dialog. create() stores the page key in the arguments and hands over
 * the shared SNCreateBuyPostModel. onCreate then looks up the PickGenerationsPage through the
 * activity callbacks, so onAttach must have run first. onViewCreated binds two recycler lists; the
 * exchange list holds one type-18 row whose value is model.exchangePost.generations itself.
 * Picking an item in the dialog inserts a new Generation into that shared list, which
 * PickGenerationsPage.isCompleted later counts.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy.pages.pickGenerations

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import kotlinx.android.synthetic.main.fragment_post_info.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.fragment.GenerationListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Generation
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

/**
 * A fragment representing a single Step page.
 */
class PickGenerationsFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {

    private var mKey: String? = null
    private var mPage: PickGenerationsPage? = null
    private var selectedPos: Int = 0
    /**
     * Set in onAttach and cleared in onDetach; onCreate dereferences it with !!, so it is only
     * valid while attached.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    lateinit var adapter: DataInfoListAdapter

    /**
     * The adapters keep a reference to these lists, so rows appear only after items are added here
     * and notifyDataSetChanged is called.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> = ArrayList()

    lateinit var adapterExchange: DataInfoListAdapter

    private var listDataExchange: ArrayList<DataInfoModel> = ArrayList()

    /**
     * Filled by create(), or in onCreate from the activity when the field is still null, as on a
     * fragment built without create().
     */
    private var model: SNCreateBuyPostModel? = null

    fun getDataInfoExchangeCar(): ArrayList<DataInfoModel> {
        // Uses the stored currency symbol, or a fixed default symbol when the preference is unset.
        val currency =
            PreferenceHelper.defaultPrefs(requireActivity()).getString(
                AvtoVseApplication.USER_CURRENCY_SYMBOL,
                "\u20b8"
            )!!
        val info = ArrayList<DataInfoModel>()

        model?.let {
            val data = ArrayList<DataInfoModel>()
            val generations : ArrayList<Generation> = it.exchangePost.generations

            // The exchange post takes the main post's price each time the exchange rows are
            // rebuilt.
            it.exchangePost.price = it.post.price

            // The single row has type 18, which the click handler in onViewCreated matches to open
            // the picker. Its value is the live generations list, not a copy.
            info.add(
                DataInfoModel(
                    "",
                    "",
                    "",
                    "exchageCars",
                    generations,
                    true,
                    18,
                    false,
                    currency,
                    false
                )
            )

        }

        // Empty when model is null, so the exchange list then shows no rows.
        return info
    }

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

        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        // Resolves the page by the key kept in the arguments; a page of another type throws here.
        this.mPage = mCallbacks!!.onGetPage(mKey) as PickGenerationsPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreateBuyPostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_post_info, container, false
        )
        (rootView.findViewById(android.R.id.title) as TextView).text =
            mPage!!.title

        return rootView;
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    companion object {
        private const val ARG_KEY = "PickGenerationsFragment"

        /**
         * The key goes into the arguments, but model is only a field, which is why onCreate has a
         * fallback for it.
         */
        fun create(key: String, model:SNCreateBuyPostModel): PickGenerationsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PickGenerationsFragment()
            fragment.arguments = args

            fragment.model = model


            return fragment
        }



    }

    override fun onShow() {


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var lLayoutManager =
            LinearLayoutManagerWithSmoothScroller(
                requireActivity()
            )


        adapter = DataInfoListAdapter(
            requireActivity(),
            listData)
        recyclerViewCarDetails.layoutManager = lLayoutManager
        recyclerViewCarDetails.isNestedScrollingEnabled = false
        recyclerViewCarDetails.adapter = adapter
        // The adapter is bound before its list is filled, so notifyDataSetChanged is needed to
        // draw the rows.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()


        lLayoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())

        adapterExchange = DataInfoListAdapter(
            requireActivity(),
            listDataExchange
        )
        recyclerViewCreateExchange.layoutManager = lLayoutManager
        recyclerViewCreateExchange.isNestedScrollingEnabled = false
        recyclerViewCreateExchange.adapter = adapterExchange

        listDataExchange.addAll(getDataInfoExchangeCar())

        adapterExchange.notifyDataSetChanged()

        lLayoutExchangeField.visibility = View.VISIBLE

        adapterExchange.setOnClickListener { position, _ ->
            var obj = listDataExchange[position]
            val row = obj
            // Only type-18 rows open the generation picker; clicks on other rows do nothing.
            if (row.type == 18) {


                val ft = requireActivity().supportFragmentManager.beginTransaction()

                val filterFragment =
                    GenerationListFragment()

                filterFragment.show(ft, "filter_brand")

                filterFragment.setOnItemPostCardListener { SelectedValue, position ->

                    model?.let {

                        // The picker's result is treated as a Lists; a value of another type
                        // throws here.
                        val category = SelectedValue as Lists

                        BaseActivity.showLog( "SelectedValue", category.toString())

                        // Builds a Generation from the chosen item. The brand is written onto the
                        // model object taken from that item.
                        Generation().apply {
                            this.identifier = category!!.identifier
                            this.title = category!!.title
                            this.model = category.model
                            this.model.brand = category.brand
                            this.displayTitle = category.displayTitle
                        }.apply {
                            // Inserted at index 0, so the newest pick comes first. The page's
                            // isCompleted counts this same list.
                            it.exchangePost.generations.add(
                                0,
                                this
                            )
                        }

                        // Re-points the row at the generations list and clears its error flag, so
                        // a failed-validation mark disappears after a pick.
                        row.apply {
                            value = it.exchangePost.generations
                            error = false
                        }



                        adapterExchange.notifyDataSetChanged()
                        recyclerViewCreateExchange.scrollToPosition(it.exchangePost.generations.size - 1)
                    }

                }


            }
        }
    }

    /**
     * Left empty; the completion check for this step is done by PickGenerationsPage.isCompleted.
     */
    override fun validate() {

    }
    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {

    }

    override fun searchTextChanged(text: String) {

    }
}

/*
 * Shows one wizard page for creating a post, with a car-details list and an exchange list, each a
 * RecyclerView fed by its own DataInfoListAdapter over a backing ArrayList. The page object comes
 * from the host activity's PageFragmentCallbacks, looked up by the argument key. The post model
 * comes from create() or, if that is absent, from the activity's ReviewFragment.Callbacks.
 * onViewCreated fills both lists, shows the exchange fields either at once or behind a checkbox
 * depending on the model's type, and keeps exchangePost.status in step with what is shown. Picking
 * a generation in a GenerationListFragment dialog puts it at the front of exchangePost.generations
 * and refreshes the exchange list.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postExchange

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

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
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PostExchangeFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {
    private var mKey: String? = null
    lateinit var adapter: DataInfoListAdapter
    /**
     * Backing list for adapter; it is filled in onViewCreated and changed in place, so the adapter
     * shows the new rows once notifyDataSetChanged is called.
     */
    private val listData = ArrayList<DataInfoModel>()
    lateinit var adapterExchange: DataInfoListAdapter
    /**
     * Backing list for adapterExchange; click positions from that adapter index into this list.
     */
    private val listDataExchange = ArrayList<DataInfoModel>()
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mPage: PostExchagePage? = null
    private var model: SNCreatePostModel? = null
    private var selectedPos = 0

    companion object {
        private const val ARG_KEY = "PostExchangeFragment"
        /**
         * The model is kept only in a field, not in the arguments Bundle, so it is lost if the
         * system recreates the fragment; onCreate then asks the activity for it.
         */
        fun create(key: String, model: SNCreatePostModel): PostExchangeFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PostExchangeFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // arguments!! throws if the fragment was built without create(); the key selects this
        // fragment's page.
        mKey = arguments!!.getString(ARG_KEY)
        // mCallbacks is set in onAttach, which the framework runs before onCreate, so it is
        // non-null here; the cast fails if the key names a page of another type.
        mPage = mCallbacks!!.onGetPage(mKey) as PostExchagePage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The check uses activity but the stored reference is context, so the cast below succeeds
        // only when context is that same activity.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Relies on onCreate having set mPage; mPage!! throws otherwise.
        val rootView = inflater.inflate(R.layout.fragment_post_info, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list: ArrayList<DataInfoModel> = ArrayList()

        return list
    }

    fun getDataInfoExchangeCar(): ArrayList<DataInfoModel> {
        // Reads the user's currency symbol from preferences and uses a fixed fallback symbol when
        // none is stored; requireActivity() throws while detached.
        val currencySymbol = PreferenceHelper.defaultPrefs(requireActivity()).getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "\u20b8")!!

        val list: ArrayList<DataInfoModel> = ArrayList()

        model?.let { setData ->
            val listData: ArrayList<DataInfoModel> = ArrayList()
            // Side effect: the main post's price is copied onto the exchange post every time this
            // list is built.
            setData.exchangePost.price = setData.post.price

            // A single row of type 18 whose value is exchangePost.generations; the click handler
            // in onViewCreated recognises it by that type.
            listData.add(DataInfoModel("", "", "", "exchageCars", setData.exchangePost.generations, true, 18
                    , false, currencySymbol, false))

            list.addAll(listData)
        }

        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /*****************
        Car Details
         *****************/

        val layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        // The adapter is bound while listData is still empty; the addAll and notifyDataSetChanged
        // below then draw the rows.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
        /**************
         * Exchange List
         **************/
        val layoutManagerExchange = LinearLayoutManagerWithSmoothScroller(requireActivity())

        adapterExchange = DataInfoListAdapter(requireActivity(), listDataExchange)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCreateExchange).layoutManager = layoutManagerExchange
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCreateExchange).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCreateExchange).adapter = adapterExchange
        // With a model present this adds one row; with a null model the exchange list stays empty,
        // so the click handler below is never reached.
        listDataExchange.addAll(getDataInfoExchangeCar())
        adapterExchange.notifyDataSetChanged()

        model?.let { vviewModel ->
            if (vviewModel.type == AvtoVseApplication.OBMEN) {
                requireView().findViewById<LinearLayout>(R.id.lLayoutExchangeField).visibility = View.VISIBLE
                vviewModel.exchangePost.status = 1
            } else {
                requireView().findViewById<LinearLayout>(R.id.layoutEnableExchange).visibility = View.VISIBLE
                // The branch is chosen from the field layout's current visibility, not from the
                // checkbox's checked state; for example, if the layout is GONE a click shows it
                // and sets status to 1.
                requireView().findViewById<CheckBox>(R.id.checkboxEnableExchange).setOnClickListener {
                    // Toggle the exchange fields and the exchange status together
                    if (requireView().findViewById<LinearLayout>(R.id.lLayoutExchangeField).visibility == View.VISIBLE) {
                        requireView().findViewById<LinearLayout>(R.id.lLayoutExchangeField).visibility = View.GONE
                        vviewModel.exchangePost.status = 0
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.lLayoutExchangeField).visibility = View.VISIBLE
                        vviewModel.exchangePost.status = 1
                    }
                }
            }
        }

        adapterExchange.setOnClickListener { position, _ ->
            val dataInfo = listDataExchange[position]
            when (dataInfo.type) {
                // Only type 18 rows open the generation picker, and the exchange row from
                // getDataInfoExchangeCar has that type; rows of other types do nothing.
                18 -> {
                    val ft = requireActivity().supportFragmentManager.beginTransaction()
                    val dialogFilter = GenerationListFragment()
                    // show() commits ft, so the transaction is not reused; the selection listener
                    // is attached afterwards and only fires once the user picks an item.
                    dialogFilter.show(ft, "filter_brand")
                    dialogFilter.setOnItemPostCardListener { brandModel, type ->
                        model?.let { vviewModel ->
                            val selectedLists = brandModel as Lists
                            BaseActivity.showLog("SelectedValue", selectedLists.toString())
                            // Builds a Generation from the picked Lists item; brand is set on the
                            // model object taken from that item.
                            var generation = Generation()
                            generation.identifier = selectedLists.identifier
                            generation.title = selectedLists.title
                            generation.model = selectedLists.model
                            generation.model.brand = selectedLists.brand
                            generation.displayTitle = selectedLists.displayTitle

                            // Inserting at index 0 puts the newest pick first; picking A and then
                            // B gives [B, A].
                            vviewModel.exchangePost.generations.add(0, generation)
                            dataInfo.value = vviewModel.exchangePost.generations
                            dataInfo.isError = false
                            adapterExchange.notifyDataSetChanged()
                            // Scrolls to the last index of generations; with two picks this is
                            // position 1.
                            requireView().findViewById<RecyclerView>(R.id.recyclerViewCreateExchange).scrollToPosition(vviewModel.exchangePost.generations.size - 1)
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from onAttach each time the fragment attaches; the body does nothing.
     */
    override fun onShow() {

    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
    }

    override fun searchTextChanged(text: String) {
    }

    override fun validate() {
    }


}

/*
 * Shows the settings step of a buy-post wizard as a list of switch rows and writes each tap back
 * into the shared SNCreateBuyPostModel. The model comes in through create, or from the hosting
 * activity in onCreate when the field is still null. The page object and its title come from the
 * activity's PageFragmentCallbacks, looked up by the key stored in the arguments. So onAttach must
 * run before onCreate, and onCreate before onCreateView. onViewCreated builds the rows from
 * getDataInfoAddCar and installs a click handler that changes the matching post field.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy.pages.buySettings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PostBuySettingsFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {

    override fun onShow() {


    }

    /**
     * Index of the last tapped row; only the click handler writes it.
     */
    private var selectedPos: Int = 0
    lateinit var adapter: DataInfoListAdapter
    /**
     * Backing list shared with the adapter by reference, so it is filled in place after the
     * adapter is attached and must not be reassigned.
     */
    private var listData = ArrayList<DataInfoModel>()


    private var mKey: String? = null
    private var mPage: PostBuySettingsPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: SNCreateBuyPostModel? = null

    companion object {
        /**
         * Bundle key under which the wizard page key is stored.
         */
        private const val ARG_KEY = "PostSettingsFragment"
        /**
         * The model is set on the instance field, not in the Bundle, so onCreate falls back to the
         * activity whenever the field is null.
         */
        fun create(key: String, model: SNCreateBuyPostModel): PostBuySettingsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostBuySettingsFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    /**
     * Builds the rows from the model's current values and returns an empty list when model is
     * null. The single row has type 17, key "autoRenew" and post.autoRenew as its value, and these
     * are what the click handler matches on.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val listDataInfo = ArrayList<DataInfoModel>()
        model?.let {
            listDataInfo.add(
                DataInfoModel(
                    null,
                    AvtoVseApplication.cx.resources.getString(R.string.a_vklyuchiti_avtoprodlenie),
                    "",
                    "autoRenew",
                    it.post.autoRenew,
                    false,
                    17,
                    false,
                    AvtoVseApplication.cx.resources.getString(
                        R.string.a_avtoprodlenie__besplatnaya_usluga
                    )
                )
            )
        }
        return listDataInfo
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails early if the host lacks PageFragmentCallbacks, which onCreate needs to resolve the
        // page.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks?
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both lookups use non-null assertions, so missing arguments or callbacks throw here, and
        // the cast fails if the key resolves to another page type.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostBuySettingsPage
        // Only fills a null model, so a model passed through create is kept.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreateBuyPostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val rootView = inflater.inflate(R.layout.fragment_common_pick, container, false)

        // mPage is set in onCreate, which runs before this method.
        rootView.findViewById<TextView>(android.R.id.title).setText(mPage!!.title)

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val paddingDp = 16
        val density = resources.displayMetrics.density
        // Converts 16dp to pixels with rounding. At density 2.0 this is 32.5, which becomes 32; at
        // 1.5 it is 24.5, which becomes 24.
        val paddingPixel = (paddingDp * density + 0.5f)
        requireView().findViewById<LinearLayout>(R.id.commonMainLayout).setPadding(
            paddingPixel.toInt(), 0,
            paddingPixel.toInt(), 0
        )
        val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).isNestedScrollingEnabled = false
        // Rows are added after this call and then announced with notifyDataSetChanged, which works
        // because the adapter holds this same list.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
        // position indexes listData; only rows of type 17 change the model.
        adapter.setOnClickListener { position, _ ->
            val itemList = listData[position]
            selectedPos = position
            model?.let { model ->
                if (itemList.type == 17) {
                    if (itemList.key == "autoRenew") {
                        // Flag keys invert the field stored in the post on each tap; the row's own
                        // value is not read.
                        model.post.autoRenew = !model.post.autoRenew
                    } else if (itemList.key == "notifyExchange") {
                        model.post.notifyExchange = !model.post.notifyExchange
                    } else if (itemList.key == "tradeIn") {
                        model.post.tradeIn = !model.post.tradeIn
                    } else if (itemList.key == "byKeys") {
                        model.post.byKeys = !model.post.byKeys
                    } else if (itemList.key == "payMe") {
                        model.post.payMe = !model.post.payMe
                    } else if (itemList.key == "willPay") {
                        model.post.willPay = !model.post.willPay
                    } else if (itemList.key == "customsCleared") {
                        // These two keys copy the row's value into post.car instead of inverting a
                        // field.
                        model.post.car.customsCleared = itemList.value as Boolean
                    } else if (itemList.key == "inStock") {
                        model.post.car.inStock = itemList.value as Boolean
                    }
                }
            }
        }
    }

    override fun validate() {

    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {

    }

    override fun searchTextChanged(text: String) {

    }


}

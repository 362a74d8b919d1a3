/*
 * Shows a one-entry price editor for a wizard page and writes typed prices straight into the
 * shared buy-post model. onCreate resolves the page and the model, and onViewCreated fills
 * listData for a DataInfoListAdapter. The entry's callbacks and the currency observer all write to
 * listData, whose first element is the price entry.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy.pages.buyPrice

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

class PostBuyPriceFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {
    private var mKey: String? = null
    private var mPage: PostBuyPricePage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Only create sets this field, and it is not kept in the arguments, so onCreate may have to
     * fetch it from the host activity.
     */
    private var model: SNCreateBuyPostModel? = null
    private var listData = arrayListOf<DataInfoModel>()
    private var selectedPos: Int = 0
    lateinit var adapter: DataInfoListAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check uses the activity but the cast uses the context; a host that does not
        // implement PageFragmentCallbacks makes attaching fail with ClassCastException.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be present, as create sets them; the key finds the page object, which
        // supplies the title shown in onCreateView.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostBuyPricePage
        // When the field is null, the model comes from the activity; if the activity is not a
        // ReviewFragment.Callbacks or returns another model type, it stays null and the list stays
        // empty.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreateBuyPostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_common_pick, container, false
        )
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }


    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun searchTextChanged(text: String) {
    }

    override fun onShow() {
    }

    override fun validate() {
    }

    /**
     * Returns an empty list without a model, otherwise one entry: a price of 0 adds a hint and
     * shows 500000, any other price is shown as is, with the currency symbol as description.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = ArrayList<DataInfoModel>()
        if (model != null) {
            val price = model!!.post?.price ?: 0
            val currency = model!!.currency.value?.symbol?:""
            list.add(
                DataInfoModel(
                    null,
                            AvtoVseApplication.cx.resources.getString(R.string.set_price_buy),
                    if (price == 0) AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_tsenu) else null,
                    "price",
                    value = if (price!=0) price.toString() else "500000",
                    required = true,
                    type = 14,
                    isError = false,
                    description = currency,
                    hasPhotoHint = false,
                    cleanCallback = {
                        model!!.post.price = 0
                        listData[0].value = "0"
                        listData[0].txtValue = "0"
                    },
                    textChangedCallback = { value ->
                        try {
                            // Text that is not an integer, such as "12a", throws and is ignored,
                            // so the model keeps its last parsed price.
                            model!!.post.price = Integer.parseInt(value as String)
                            listData[0].value = model!!.post.price.toString()
                            listData[0].txtValue = model!!.post.price.toString()
                        } catch (e: Exception) {
                        }
                    }
                )
            )
        }
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val scale = resources.displayMetrics.density
        // Converts 16 dp to pixels with rounding: at density 2.0, 16 * 2 + 0.5 = 32.5 becomes 32.
        val dpAsPixels = (16 * scale + 0.5f).toInt()
        val mainLayout = requireView().findViewById<LinearLayout>(R.id.commonMainLayout)
        mainLayout.setPadding(dpAsPixels, 0, dpAsPixels, 0)

        val layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).isNestedScrollingEnabled =
            false
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = adapter

        // The adapter holds this same list, so adding after creating it and notifying is enough to
        // show the entry.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
        // Each currency change rebuilds the entry so its symbol follows; clearing first keeps
        // exactly one entry at index 0.
        model?.currency?.observe(viewLifecycleOwner) {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        }
    }

    override fun onClick(
        lists: Lists,
        position: Int,
        adapter: CommonWizardListAdapter
    ) {
    }


    companion object {
        private val ARG_KEY = "PostPriceFragment"

        fun create(
            key: String, model: SNCreateBuyPostModel
        ): PostBuyPriceFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostBuyPriceFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

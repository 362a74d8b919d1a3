/*
 * A wizard page showing one editable price row in a RecyclerView, with every edit written straight
 * back into the shared post model. onAttach requires the host to implement PageFragmentCallbacks.
 * onCreate then finds the page by its argument key and, if create() did not supply a model, takes
 * it from the activity. onViewCreated builds the list from getDataInfoAddCar and rebuilds it each
 * time the model's currency LiveData emits, so the row's currency symbol follows the current
 * currency. The row's callbacks update both model.post.price and listData[0], the list the adapter
 * shows.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postPrice

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PostPriceFragment : Fragment(), KaskoPageInterface,
    CommonWizardListAdapter.Listener {
    private var mKey: String? = null
    private var mPage: PostPricePage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: SNCreatePostModel? = null
    private var selectedPos = 0
    lateinit var adapter: DataInfoListAdapter
    private val listData = ArrayList<DataInfoModel>()

    override fun searchTextChanged(text: String) {

    }

    /**
     * Returns one row, or an empty list when model is null. The symbol is empty while the currency
     * LiveData has no value. A price of 0 counts as unset: the row then gets the second resource
     * string and the text "500000" in place of a price. Otherwise the second string is null and
     * the price itself is shown.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val res = ArrayList<DataInfoModel>()
        model?.let {
            val cur = if (it.currency.value != null) it.currency.value!!.symbol else ""
            val price = if (it.post != null) it.post.price else 0
            // The clean callback sets the price to 0 and both row fields to "0". It reads
            // listData[0], so it relies on this row already being in the fragment's list.
            res.add(
                DataInfoModel(null,
                    AvtoVseApplication.cx.resources.getString(R.string.price),
                    if (price != 0) null else AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_tsenu),
                    "price",
                    if (price != 0) price.toString() else "500000", true, 14, false, cur, false,
                    cleanCallback = { _: Any? ->
                        it.post.price = 0
                        val i = listData[0]
                        i.value = "0"
                        i.txtValue = "0"
                    }, textChangedCallback = { a: Any? ->
                    try {
                        // Text that is empty, not numeric or outside Int range throws here, and
                        // the catch swallows it, so the previous price stays. For example,
                        // "750000" sets the price and both row fields to 750000.
                        val price = Integer.parseInt(a as String)
                        it.post.price = price
                        val i = listData[0]
                        i.value = price.toString()
                        i.txtValue = price.toString()
                    } catch (e: Exception) {
                    }
                }
                )
            )

        }
        return res
    }

    override fun onShow() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check is on activity but the cast is on context; these are the same object when an
        // activity hosts the fragment.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must exist; create() is what puts the key into them.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostPricePage
        // A model passed through create() lives only on this instance. A fragment recreated by the
        // system arrives without one, so it falls back to the activity's ReviewFragment.Callbacks,
        // and model stays null if that also fails.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(
            R.layout.fragment_common_pick, container, false
        )
        (rootView.findViewById<View>(android.R.id.title) as TextView).text =
            mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared here so the fragment holds no reference to a detached activity.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 16dp horizontal padding converted to pixels
        val scale = resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.625, 16 × 2.625 +
        // 0.5 = 42.5, giving 42.
        val pixels = (16 * scale + 0.5f).toInt()
        (requireView().findViewById(R.id.commonMainLayout) as LinearLayout).setPadding(
            pixels,
            0,
            pixels,
            0
        )
        val mLayoutManager =
            LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager =
            mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).isNestedScrollingEnabled =
            false
        // The adapter keeps this same listData instance, so the list is changed in place and then
        // notifyDataSetChanged is called.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        model?.let {
            // Observing a LiveData that already holds a value delivers it at once, so the list is
            // rebuilt immediately as well. Tying the observer to viewLifecycleOwner stops it when
            // the view is destroyed.
            it.currency.observe(viewLifecycleOwner, Observer {
                listData.clear()
                listData.addAll(getDataInfoAddCar())
                adapter.notifyDataSetChanged()
            })
        }


    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {

    }

    override fun validate() {

    }

    companion object {
        private const val ARG_KEY = "PostPriceFragment"
        fun create(key: String, model: SNCreatePostModel): PostPriceFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostPriceFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

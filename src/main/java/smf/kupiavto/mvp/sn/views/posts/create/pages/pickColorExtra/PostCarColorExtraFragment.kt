/*
 * Shows a wizard page of two toggle rows, keyed isMetallic and isFrosted, bound to the car inside
 * SNCreatePostModel. The model comes from create() or, if it is still null in onCreate, from the
 * host activity; the page object comes from PageFragmentCallbacks using the key stored in the
 * arguments. onViewCreated builds the rows from the car's current flags, hands them to
 * DataInfoListAdapter, and on each click writes the row's value back to the matching car field.
 * The hooks for showing, validation, search and common-list clicks do nothing.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickColorExtra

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

class PostCarColorExtraFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {

    private var mKey: String? = null
    private var mPage: PostCarColorExtraPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: SNCreatePostModel? = null
    lateinit var adapter: DataInfoListAdapter
    private var selectedPos: Int = 0
    /**
     * The adapter holds this same list instance, so rows added here appear once the adapter is
     * notified.
     */
    private var listData = ArrayList<DataInfoModel>()

    /**
     * Returns an empty list when model is null; type 17 is what the click handler later checks
     * before writing a value back to the car.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val data = ArrayList<DataInfoModel>()
        model?.let {
            data.add(DataInfoModel("crudListCarBody", AvtoVseApplication.cx.resources.getString(R.string.a_tsvet_metallik), "", "isMetallic", it.post.car.isMetallic, false, type = 17, isError = false))
            data.add(DataInfoModel("crudListCarBody", AvtoVseApplication.cx.resources.getString(R.string.a_tsvet_matovyy), "", "isFrosted", it.post.car.isFrosted, false, type = 17, isError = false))
        }
        return data
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement PageFragmentCallbacks, or attaching fails with
        // ClassCastException.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks

        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Arguments must exist and carry ARG_KEY, as create() sets them.
        mKey = args!!.getString(ARG_KEY)
        // Relies on onAttach having set mCallbacks; the cast throws if the page registered under
        // this key is another type.
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarColorExtraPage
        // A fragment rebuilt from its arguments alone has no model, so it is fetched from the
        // activity; it stays null if the activity is not ReviewFragment.Callbacks or returns
        // another model type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.fragment_common_pick, container, false
        )

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference so nothing calls back into a detached host.
        mCallbacks = null
    }

    override fun onShow() {
    }

    override fun validate() {
    }

    override fun searchTextChanged(text: String) {
    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 16dp converted to pixels
        val scale = resources.displayMetrics.density
        // Adding 0.5 before the later toInt rounds to the nearest pixel, e.g. density 2.625 gives
        // 42.0 + 0.5 = 42.5, which becomes 42.
        val padding = (16 * scale + 0.5f)

        requireView().findViewById<LinearLayout>(R.id.commonMainLayout).setPadding(padding.toInt(), 0, padding.toInt(), 0)

        val mLayoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).isNestedScrollingEnabled = false

        // The adapter is created on the still-empty list; the rows are added afterwards and made
        // visible by the notify call.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = adapter

        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
        adapter.setOnClickListener { position, _ ->
            val item = listData[position]
            selectedPos = position
            model?.let { sm ->
                if (item.type == 17)
                    when (item.key) {
                        "isMetallic" -> sm.post.car.isMetallic = item.value as Boolean
                        "isFrosted" -> sm.post.car.isFrosted = item.value as Boolean
                    }
            }
        }

    }


    companion object {
        private const val ARG_KEY = "PostCarColorExtraFragment"

        /**
         * The model is set directly on the instance instead of in the bundle, which is why
         * onCreate has a fallback.
         */
        fun create(key: String, model: SNCreatePostModel): PostCarColorExtraFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostCarColorExtraFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

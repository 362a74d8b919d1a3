/*
 * Shows one wizard page where the user edits the post description, bound directly to
 * `model.post.descr` of the shared `SNCreatePostModel`. `create` stores the page key in the
 * arguments and hands over the model. `onAttach` requires the host activity's
 * `PageFragmentCallbacks`, and `onCreate` uses them to look up the `PostDescriptionPage` by that
 * key. `onViewCreated` then wires a `RecyclerView` to a `DataInfoListAdapter` and fills it from
 * `getDataInfoAddCar`. Edits flow back to the model through the row's callbacks, not through the
 * fragment.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postDescription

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
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PostDescriptionFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {
    private var mKey: String? = null
    private var mPage: PostDescriptionPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var selectedPos: Int = 0
    lateinit var adapter: DataInfoListAdapter
    private var model: SNCreatePostModel? = null

    /**
     * Builds a single required description row. When `model` is null the list comes back empty.
     * Exactly one of `txtValue` and `value` is set: an empty description gives a hint text and a
     * null value, and any other text gives a null hint and the text as the value.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val currencySymbol =
            PreferenceHelper.defaultPrefs(requireActivity())
                .getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!
        val rowItems = ArrayList<DataInfoModel>()

        model?.let { model ->
            listOf(
                DataInfoModel(
                    title = getString(R.string.post_prodam_description),
                    txtValue = if (model.post.descr.isEmpty())
                        AvtoVseApplication.cx.resources.getString(R.string.a_opishite_vashe_obiyavlenie_kak_mozhno_podrobnee) else null,
                    key = "description",
                    value = if (model.post.descr.isNotEmpty()) model.post.descr else null,
                    required = true,
                    type = 13,
                    cleanCallback = { model.post.descr = "" },
                    textChangedCallback = { txt -> model.post.descr = txt.toString() },
                )
            ).forEach {
                rowItems.add(it)
            }
        }

        return rowItems
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement `PageFragmentCallbacks`, otherwise attaching throws
        // `ClassCastException`.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // Stored for `onCreate` and cleared in `onDetach`.
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        // This relies on `onAttach` having run first, and on the arguments holding the key set by
        // `create`.
        mPage = mCallbacks!!.onGetPage(mKey) as PostDescriptionPage
        // This only applies when `create` did not supply a model. The model is then taken from the
        // activity if it implements `ReviewFragment.Callbacks` and returns an `SNCreatePostModel`.
        // In any other case `model` stays null and the list shows no rows.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the page layout and show the page title.
        val rootView: View =
            inflater.inflate(R.layout.fragment_common_pick, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val scale: Float = resources.displayMetrics.density
        // Converts 16dp to pixels, with the +0.5 rounding to the nearest pixel. For example, at
        // density 2.0 this gives 16*2+0.5 = 32.5, which becomes 32 px.
        val dpAsPixels = (16 * scale + 0.5f).toInt()

        requireView().findViewById<LinearLayout>(R.id.commonMainLayout)
            .setPadding(dpAsPixels, 0, dpAsPixels, 0)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager =
            LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).isNestedScrollingEnabled =
            false

        // The adapter receives the same `listData` instance, so rows added to it below become
        // visible after `notifyDataSetChanged`.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = adapter

        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
    }

    override fun onShow() {

    }

    override fun validate() {

    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {

    }

    override fun searchTextChanged(text: String) {

    }

    companion object {
        private const val ARG_KEY = "PostDescriptionFragment"

        /**
         * The key travels in the arguments `Bundle`, while the model is assigned to the field
         * directly.
         */
        fun create(key: String, model: SNCreatePostModel): PostDescriptionFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PostDescriptionFragment()
            fragment.arguments = args
            fragment.model = model

            return fragment
        }
    }
}

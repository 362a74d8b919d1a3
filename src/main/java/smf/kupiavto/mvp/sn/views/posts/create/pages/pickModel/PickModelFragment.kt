/*
 * Shows a single-choice list of car models for the brand and car type held in the shared post
 * model, as one wizard page. Each time the page becomes visible, a repository request runs
 * asynchronously. Its success listener marks the entry matching the already picked model, loads
 * popular entries followed by the full list into one adapter, and scrolls to the first selected
 * row. A tap leaves only the tapped entry selected and passes it back to the post model.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickModel

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickModelFragment : Fragment(),
    KaskoPageInterface, CommonWizardListAdapter.Listener {
    lateinit var linearLayoutManager2: LinearLayoutManager
    lateinit var allAdapter: CommonWizardListAdapter

    private var mKey: String? = null
    private var mPage: PickModelPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: SNCreatePostModel? = null

    /**
     * Always returns an empty list at once. The real result arrives later through the success
     * listener, which writes into allAdapter and linearLayoutManager2, so onViewCreated must have
     * run before the request succeeds. When model is null, nothing is requested.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val dataArr = ArrayList<DataInfoModel>()

        model?.let { model ->
            (requireActivity().application as AvtoVseApplication).crudDataRepository.getModelsWithPopular(model.post.car.brand.identifier, model.carType)
                .addOnSuccessListener { r ->
                    val popular = r.popular
                    val all = r.list

                    var listAll = ArrayList<Lists>()

                    // The popular header goes only on the first popular entry. The all-models
                    // header is set only when popular entries exist, so a list with no popular
                    // models shows no headers.
                    val havePopular = popular.isNotEmpty()
                    if (havePopular) {
                        //populyarnye
                        popular.first().headerTitle =
                            (AvtoVseApplication.cx.resources.getString(R.string.a_populyarnye))

                        popular.forEachIndexed { _, mark ->
                            mark.selected = model.post.car.model.identifier == mark.identifier
                        }
                        listAll.addAll(popular)
                    }

                    // When the full list is empty, the adapter is never updated, so popular
                    // entries alone are not shown.
                    if (all.isNotEmpty()) {
                        //vse modeli
                        if (havePopular)
                            all.first().headerTitle =
                                (AvtoVseApplication.cx.resources.getString(R.string.a_vse_modeli))
                        all.forEachIndexed { _, mark ->
                            mark.selected = model.post.car.model.identifier == mark.identifier
                        }
                        listAll.addAll(all)

                        allAdapter.lists = listAll
                        allAdapter.notifyDataSetChanged()

                        // Only the first selected index is kept. For example, a model present at
                        // index 2 among the popular entries and again at 15 in the full list
                        // scrolls to 2.
                        var listAllScrollIdx = -1
                        listAll.forEachIndexed { index, lists ->
                            if (lists.selected)
                                if(listAllScrollIdx == -1){
                                    listAllScrollIdx = index
                                }
                        }
                        allAdapter.notifyDataSetChanged()
                        if (listAllScrollIdx > -1) {
                            view?.findViewById<RecyclerView>(R.id.recyclerViewAll)
                                ?.post {
                                    linearLayoutManager2.scrollToPositionWithOffset(
                                        listAllScrollIdx,
                                        200
                                    )
                                }
                        }
                    }
                }
        }

        return dataArr
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onCreate dereferences mCallbacks, so the host must implement PageFragmentCallbacks
        // before that point.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks

        onShow()
    }

    /**
     * The loop also clears the tapped entry if it was selected, so the toggle that follows always
     * leaves it selected. Tapping the current choice keeps it chosen.
     */
    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        adapter.lists.forEachIndexed { index, _lists ->
            if (_lists.selected) {
                _lists.selected = false
                adapter.notifyItemChanged(index)
            }
        }

        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)

        model?.pickedModel(lists)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are set only by create; a fragment built another way throws here.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PickModelPage
        // The model set by create lives only in a field, so after recreation it is null. It is
        // then taken from the host activity and stays null if the host returns no
        // SNCreatePostModel.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_common_pick, container, false)

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        linearLayoutManager2 = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager =
            linearLayoutManager2

        allAdapter = CommonWizardListAdapter(requireActivity(), this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = allAdapter
    }

    /**
     * The list is requested again every time this page becomes menu-visible.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        if (menuVisible) {
           getDataInfoAddCar()
        }
    }

    companion object {
        private const val ARG_KEY = "PickModelFragment"

        /**
         * The model goes into a field, not into the arguments bundle.
         */
        fun create(key: String, model: SNCreatePostModel): PickModelFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PickModelFragment()
            fragment.arguments = args

            fragment.model = model

            return fragment
        }
    }

    override fun onShow() {
    }

    override fun validate() {
    }

    override fun searchTextChanged(text: String) {
    }
}

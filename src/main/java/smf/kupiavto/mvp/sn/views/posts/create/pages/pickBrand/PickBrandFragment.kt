/*
 * Shows one wizard step where the user picks a car brand from a list that loads asynchronously,
 * with popular brands listed first. The hosting activity supplies the page through
 * PageFragmentCallbacks in onAttach and onCreate. onViewCreated then builds the RecyclerView and
 * adapter and starts loading the brands for the model's car type, marking the brand the post
 * already has. Tapping a row clears every other selection, toggles the tapped row and passes it to
 * the model's pickedBrand. The model comes from create(), or from the activity when the field is
 * empty.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickBrand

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

class PickBrandFragment : Fragment() , KaskoPageInterface, CommonWizardListAdapter.Listener {

    private var mKey: String? = null
    private var mPage: PickBrandPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    lateinit var linearLayoutManager2: LinearLayoutManager
    lateinit var allAdapter: CommonWizardListAdapter
    private var model: SNCreatePostModel? = null

    override fun searchTextChanged(text: String) {
    }

    /**
     * Keeps one selection: each selected row is cleared and redrawn before the tapped row is
     * flipped. If the tapped item is in adapter.lists and was selected, the loop clears it first,
     * so the flip leaves it selected again.
     */
    override fun onClick(
        lists: Lists,
        position: Int,
        adapter: CommonWizardListAdapter
    ) {
        adapter.lists.forEachIndexed { index, l ->
            if (l.selected){
                l.selected = false
                adapter.notifyItemChanged(index)
            }
        }
        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)

        (model)?.pickedBrand(
            lists
        )
    }


    override fun onShow() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are set only by create(), so a fragment built any other way throws here.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        // onAttach runs before onCreate and sets mCallbacks. The cast throws if the key resolves
        // to a page of another type.
        mPage = mCallbacks!!.onGetPage(mKey) as PickBrandPage
        // The model set by create() is a plain field, so it is gone when the system recreates the
        // fragment; the activity's onGetModel restores it.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain an android.R.id.title TextView and the recyclerViewAll list.
        val rootView: View = inflater.inflate(R.layout.fragment_common_pick, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override

    fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    /**
     * Only starts the load and returns at once, and arr is returned still empty. Brands reach the
     * screen only through the success listener below.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val arr = ArrayList<DataInfoModel>()
        val cstApplication: AvtoVseApplication = requireActivity().application as AvtoVseApplication
        model?.let{ postModel ->
            cstApplication.crudDataRepository.getBrandsWithPopular(postModel.carType)
                .addOnSuccessListener { listTitles ->
                    val popularBrands = listTitles.popular
                    val popularScheme = listTitles.list
                    val newModel = ArrayList<Lists>()
                    if (popularBrands.isNotEmpty()) {
                        // Only the first row of a section carries the header text, which marks
                        // where that section starts.
                        popularBrands.first().headerTitle =
                            AvtoVseApplication.cx.resources.getString(
                                R.string.a_populyarnye
                            )
                        popularBrands.forEach {
                            it.selected = it.identifier == postModel.post.car.brand.identifier
                        }
                        newModel.addAll(popularBrands)
                    }
                    if (popularScheme.isNotEmpty()) {
                        // The "all brands" header is added only when a popular section comes
                        // before it, so a list with no popular section has no header.
                        if (popularBrands.isNotEmpty()) popularScheme.first().headerTitle =
                            AvtoVseApplication.cx.resources.getString(
                                R.string.a_vse_marki
                            )
                        popularScheme.forEach {
                            it.selected = it.identifier == postModel.post.car.brand.identifier
                        }
                        newModel.addAll(popularScheme)
                        // The adapter's list is replaced only when the full list is non-empty; a
                        // response with only popular brands changes nothing on screen.
                        allAdapter.lists = newModel //update data

                        // Finds the first selected index. For example, a brand that is popular at
                        // index 2 and also appears at index 40 scrolls to index 2.
                        var scrollPos = -1
                        newModel.forEachIndexed { index, v ->
                            if (v.selected && scrollPos == -1) {
                                scrollPos = index
                            }
                        }

                        allAdapter.notifyDataSetChanged() //update UI
                        if (scrollPos > -1) {
                            // The view may already be gone when the load finishes, so a null view
                            // skips the scroll.
                            view?.findViewById<View?>(R.id.recyclerViewAll)?.let {
                                // post() defers the scroll until after the layout pass for the new
                                // data. The 200 px offset keeps the chosen row away from the top
                                // edge.
                                view?.findViewById<RecyclerView>(R.id.recyclerViewAll)?.post {
                                    linearLayoutManager2.scrollToPositionWithOffset(
                                        scrollPos,
                                        200
                                    )
                                }
                            }
                        }
                    }
                }
        }
        return arr
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both lateinit fields must be set before getDataInfoAddCar runs, because its listener
        // uses them.
        linearLayoutManager2 = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager =
            linearLayoutManager2
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).isNestedScrollingEnabled =
            false


        allAdapter = CommonWizardListAdapter(
            requireActivity(),
            this
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = allAdapter

        getDataInfoAddCar()
    }

    override fun validate() {

    }


    companion object {
        private const val ARG_KEY = "PickBrandFragment"
        /**
         * The model goes straight into a field rather than the Bundle.
         */
        fun create(key: String, model: SNCreatePostModel): PickBrandFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PickBrandFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }



    }
}

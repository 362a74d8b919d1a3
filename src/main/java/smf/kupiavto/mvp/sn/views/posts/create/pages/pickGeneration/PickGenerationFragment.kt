/*
 * Shows a wizard page that lists car generations for the model chosen in the post being built, and
 * lets the user mark one of them. create passes in the page key and the shared model. onCreate
 * looks up the page through the host's callbacks, and onViewCreated wires up the list. Each time
 * the fragment becomes menu-visible, it reloads generations from the application repository. On
 * success it flags the entry that matches the post's stored generation and scrolls to it. A tap
 * moves that flag and reports the pick to the model.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickGeneration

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
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardGenerationListAdapter

class PickGenerationFragment : Fragment(), KaskoPageInterface, CommonWizardGenerationListAdapter.Listener {
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: PickGenerationPage? = null
    private var model: SNCreatePostModel? = null

    lateinit var allAdapter: CommonWizardGenerationListAdapter
    lateinit var linearLayoutManager2: LinearLayoutManager

    override fun validate() {

    }

    override fun onShow() {

    }

    /**
     * The host must implement PageFragmentCallbacks or attaching throws ClassCastException;
     * onDetach drops the reference.
     */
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
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // This relies on onAttach having set mCallbacks, and the cast fails unless the host
        // returns a PickGenerationPage for this key.
        mPage = mCallbacks!!.onGetPage(mKey) as PickGenerationPage
        // The model given to create is kept. It is only fetched from the activity when the field
        // is null, since it is not stored in the arguments.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_common_pick, container, false
        )
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.getTitle()

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is kept in a field so the load callback can scroll it later.
        linearLayoutManager2 = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager =
            linearLayoutManager2

        allAdapter = CommonWizardGenerationListAdapter(requireActivity(), this)
        allAdapter.useDisplayTitle = true
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = allAdapter

    }

    /**
     * Clears the list and asks the repository for the car model's generations. The returned list
     * stays empty here; results reach the adapter only inside the success listener.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        // Emptying first keeps generations of a previously chosen model off screen while the
        // request runs.
        allAdapter.lists = listOf()
        allAdapter.notifyDataSetChanged()

        val getData = ArrayList<DataInfoModel>()
        val model = this.model
        // With no model, nothing is requested and the list stays cleared.
        if (model != null) {
            (requireActivity().application as AvtoVseApplication).crudDataRepository
                .getGenerationsWithPopular(model.post.car.model.identifier)
                .addOnSuccessListener { crudModel ->

                    var popular = crudModel.popular
                    var list = crudModel.list

                    // An empty result leaves the list cleared and the header untouched.
                    if (list.isNotEmpty()) {
                        for (it in list) {
                            // Only entries whose identifier equals the post's stored generation
                            // stay flagged; all others are reset.
                            it.selected = model.post.car.generation.identifier == it.identifier
                        }
                        // The callback may run after the view is gone, so every view lookup is
                        // guarded.
                        if (view != null)
                            if (requireView().findViewById<View>(R.id.allHeader) != null) {
                                // The header above the full list is hidden when the popular list
                                // is empty.
                                if (popular.isEmpty()) {
                                    requireView().findViewById<TextView>(R.id.allHeader).visibility =
                                        View.GONE
                                } else {
                                    requireView().findViewById<TextView>(R.id.allHeader).visibility =
                                        View.VISIBLE
                                }
                            }

                        allAdapter.lists = list
                        allAdapter.notifyDataSetChanged()

                        // focusPos ends as the index of the first flagged entry, or -1; for
                        // example, if the third entry is flagged, focusPos is 2.
                        var focusPos = -1
                        list.forEachIndexed { index, lists ->
                            if(lists.selected && focusPos == -1) focusPos = index
                        }
                        allAdapter.notifyDataSetChanged()

                        if(focusPos>-1){
                            if (view != null) {
                                if (requireView().findViewById<View>(R.id.recyclerViewAll) != null) {
                                    // Posting delays the scroll until the list has laid out the
                                    // new data; the item then sits 200 pixels below the top.
                                    requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).post {
                                        linearLayoutManager2.scrollToPositionWithOffset(focusPos, 200)
                                    }

                                }
                            }
                        }




                    }

                }
        }
        return getData
    }


    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Generations are reloaded every time the fragment becomes menu-visible.
        if (menuVisible) getDataInfoAddCar()
    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardGenerationListAdapter) {
        // Every flagged row is cleared and refreshed before the tapped one is toggled. So tapping
        // the already selected item keeps it selected: for example, with row 1 flagged, tapping
        // row 1 clears it and then toggles it back to true.
        var item_pos = 0
        adapter.lists.forEachIndexed { index, lists ->
            if (lists.selected) {
                lists.selected = false
                item_pos = index
                adapter.notifyItemChanged(item_pos)
            }
        }
        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)
        model?.pickedGeneration(lists)
    }

    companion object {
        private const val ARG_KEY = "PickGenerationFragment"
        fun create(key: String, model: SNCreatePostModel): PickGenerationFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PickGenerationFragment()

            fragment.arguments = args
            // The model is set on the instance rather than in the bundle, so it is lost on
            // recreation and onCreate falls back to the activity.
            fragment.model = model
            return fragment
        }
    }
}

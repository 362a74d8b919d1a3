/*
 * Shows one wizard page where the user picks a car state from a list loaded from the CRUD
 * repository. The host activity supplies the page object through PageFragmentCallbacks, and the
 * shared SNCreatePostModel comes either from create() or from the activity in onCreate.
 * onViewCreated builds the RecyclerView adapter and then starts loading the states. The states
 * arrive asynchronously and replace the adapter's list, with the model's current state marked as
 * selected. A tap clears every other selection, selects the tapped row and reports it to the model
 * through pickedCarState.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickCarState

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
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

class PickCarStateFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {

    companion object {
        private const val ARG_KEY = "PickCarStateFragment"
        /**
         * Factory used by PickCarStatePage. The key goes into the arguments Bundle, so it survives
         * recreation. The model is only set on the instance, so after the system recreates the
         * fragment onCreate has to fetch it from the activity.
         */
        fun create(key: String, model: SNCreatePostModel) : PickCarStateFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PickCarStateFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    /**
     * Null after recreation until onCreate looks it up from the activity. If that lookup also
     * fails, loading and picking do nothing.
     */
    private var model: SNCreatePostModel? = null

    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: PickCarStatePage? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The wizard host must implement PageFragmentCallbacks, otherwise attaching fails at once
        // with ClassCastException.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKey = arguments!!.getString(ARG_KEY)
        // Needs mCallbacks from onAttach, and the page registered under this key must be a
        // PickCarStatePage or the cast throws.
        mPage = mCallbacks!!.onGetPage(mKey) as PickCarStatePage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout resource that'll be returned
        val rootView = inflater.inflate(R.layout.fragment_common_pick, container, false)

        // Set the title view to show the page title.
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.getTitle()

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun validate() {
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }

    override fun onShow() {
    }

    override fun searchTextChanged(text: String) {
    }

    /**
     * Starts an asynchronous fetch and returns at once. The list it returns is not filled here;
     * results go straight into allAdapter when the fetch succeeds. It needs allAdapter, so it can
     * only be called after onViewCreated.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val dataInfoModels = arrayListOf<DataInfoModel>()
        val app = (requireActivity().application as AvtoVseApplication)
        model?.let { model ->
            app.crudDataRepository.getCarStates().addOnSuccessListener { crudData ->
                val carStates = crudData.list

                val listsTmp: ArrayList<Lists> = ArrayList()
                // An empty result leaves the adapter untouched, so any rows already shown stay on
                // screen.
                if (carStates.isNotEmpty()) {
                    for (i in carStates) {
                        // Selects only the state whose identifier equals the one stored in the
                        // post; for example, a stored 3 selects the row with identifier 3 and
                        // clears every other row.
                        i.selected = model.post.car.carState.identifier == i.identifier
                    }

                    listsTmp.addAll(carStates)

                    allAdapter.lists = listsTmp
                    allAdapter.notifyDataSetChanged()
                }
            }
        }

        return dataInfoModels
    }

    /**
     * Keeps at most one row selected. It first clears and redraws every selected row, then flips
     * the tapped row. If the tapped item is one of adapter.lists, it was just cleared, so the flip
     * always leaves it selected, and the model is told about the pick each time.
     */
    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        for ((index, i) in adapter.lists.withIndex()) {
            if (i.selected) {
                i.selected = false
                adapter.notifyItemChanged(index)
            }
        }

        lists.selected = !lists.selected

        adapter.notifyItemChanged(position)

        model?.pickedCarState(lists)
    }

    /**
     * Assigned in onViewCreated. Reading it earlier, for example from getDataInfoAddCar, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var allAdapter: CommonWizardListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewAll).layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        allAdapter = CommonWizardListAdapter(requireActivity(), this)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewAll).apply {
            adapter = allAdapter
        }

        // Runs only after the adapter exists, because the success callback writes into allAdapter.
        getDataInfoAddCar()
    }
}

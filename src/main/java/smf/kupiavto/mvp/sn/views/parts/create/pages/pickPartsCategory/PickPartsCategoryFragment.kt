/*
 * Shows the wizard step where the user picks one parts category from a list loaded from the
 * repository, and writes the choice into the shared SNCreatePartsModel. create() stores the page
 * key in the arguments and hands the model over directly. onAttach then takes the hosting activity
 * as page callbacks, onCreate resolves the page by its key, and onViewCreated builds the adapter
 * before starting the load. Row taps come back through onClick, which leaves only the tapped row
 * selected and pushes the picked category into the model.
 */
package smf.kupiavto.mvp.sn.views.parts.create.pages.pickPartsCategory

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickPartsCategoryFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {
    private var mKey: String? = null
    private var mPage: PickPartsCategoryPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    private var model: SNCreatePartsModel? = null

    lateinit var allAdapter: CommonWizardListAdapter

    /**
     * Starts an asynchronous fetch of parts categories. The rows reach the screen only in the
     * success callback, which replaces allAdapter.lists, so the list returned here stays empty.
     * Nothing is fetched when model is null, and an empty response leaves the adapter as it was.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        var data = ArrayList<DataInfoModel>()

        val app = requireActivity().application as AvtoVseApplication
        model?.let { model ->
            app.crudDataRepository.getPartsCategories()
                    .addOnSuccessListener { model2 ->
                        val l = model2.list
                        // Built fresh on each load, so a reload replaces the previous rows instead
                        // of adding to them.
                        var lists = arrayListOf<Lists>()

                        if (!l.isEmpty()) {
                            // Mark the category that is already picked in the model
                            l.map { item -> item.selected = (model.parts.partsCategory.identifier == item.identifier) }
                            lists.addAll(l)
                            // allAdapter must already be assigned; onViewCreated sets it before
                            // calling this method.
                            allAdapter.lists = lists
                            allAdapter.notifyDataSetChanged()
                        }
                    }
        }

        return data
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate, so mCallbacks is set here for the non-null lookup in
        // onCreate; onDetach clears it again.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    /**
     * Clears every selected row first, then flips the tapped one. Example: if row 2 is selected
     * and row 2 is tapped, the loop sets it false and the toggle sets it true again, so it stays
     * picked. If row 5 is tapped instead, row 2 is cleared and row 5 is selected.
     */
    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        adapter.lists.forEachIndexed { index, modelItem ->
            if (modelItem.selected) {
                modelItem.selected = false
                adapter.notifyItemChanged(index)
            }
        }

        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)

        // Stores the tapped row's identifier, title and code as the model's category;
        // PickPartsCategoryPage.isCompleted later checks that this identifier is non-zero.
        model?.pickedPartsCategory(
                PartsCategory(
                        lists.identifier,
                        title = lists.title,
                        code = lists.code
                )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        // Requires arguments, so the fragment must be built through create().
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PickPartsCategoryPage
        // The model set by create() takes precedence. When the field is still null, as after the
        // system recreates the fragment through the no-argument constructor, the model is
        // requested from the activity. It stays null if the activity is not a
        // ReviewFragment.Callbacks or returns another model type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePartsModel
    }

    override fun validate() {}
    override fun onShow() {}
    override fun searchTextChanged(text: String) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_common_pick, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager = manager
        // Assigned before getDataInfoAddCar below, because that method's success callback writes
        // into allAdapter.
        allAdapter = CommonWizardListAdapter(requireActivity(), this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = allAdapter

        getDataInfoAddCar()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }

    companion object {
        private val ARG_KEY = "PickPartsCategoryFragment"

        fun create(key: String, model: SNCreatePartsModel): PickPartsCategoryFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PickPartsCategoryFragment()
            fragment.arguments = args
            // The model travels as a field, not in the bundle, so it is lost when the system
            // recreates the fragment; onCreate handles that case.
            fragment.model = model
            return fragment
        }
    }
}

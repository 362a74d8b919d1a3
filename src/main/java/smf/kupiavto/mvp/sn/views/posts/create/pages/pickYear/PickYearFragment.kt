/*
 * Shows the years a car generation was made as a single-choice list in a wizard page, and passes
 * the tapped year to the shared create-post model. The model comes straight from create, or from
 * the host activity in onCreate when that field is null; the page object comes from the activity's
 * PageFragmentCallbacks. onViewCreated must run before the list is filled, since filling uses the
 * adapter and layout manager it sets up. The list is rebuilt each time setMenuVisibility reports
 * the page as visible.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickYear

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
import java.util.Calendar
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickYearFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {
    private var mKey: String? = null
    private var mPage: PickYearPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: SNCreatePostModel? = null
    lateinit var linearLayoutManager2: LinearLayoutManager
    lateinit var allAdapter: CommonWizardListAdapter;


    companion object {
        private const val ARG_KEY = "PickYearFragment"
        fun create(key: String, model: SNCreatePostModel): PickYearFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PickYearFragment()
            fragment.arguments = args
            // The model is kept in a plain field, not in the arguments bundle, so a recreated
            // fragment starts with it null and onCreate has to look it up again.
            fragment.model = model
            return fragment
        }
    }

    /**
     * Works only through side effects on the adapter and the list view, and needs the view to
     * exist because requireView throws otherwise.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        var dataCar = ArrayList<DataInfoModel>()
        if (model != null) {
            var yearFrom = model!!.post.car.generation.yearFrom
            var yearTo = model!!.post.car.generation.yearTo
            // fall back to 1950..current year when the generation has no bounds
            if (yearFrom == 0) {
                yearFrom = 1950
            }
            if (yearTo == 0) {
                yearTo = Calendar.getInstance().get(Calendar.YEAR)
            }
            val pick = model!!.post.car.year
            val listYears = ArrayList<Lists>()
            // Rows run newest first; bounds 2010 and 2013 give 2013, 2012, 2011, 2010, and a saved
            // year of 2011 marks that row selected. If yearFrom is above yearTo the range is empty
            // and the list is left unchanged.
            for (i in yearTo downTo yearFrom) {
                listYears.add(Lists(identifier = i, title = "$i", selected = pick == i))
            }
            if (listYears.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.allHeader).visibility = View.GONE
                allAdapter.lists = listYears
                allAdapter.notifyDataSetChanged()

                // Stays -1 when the saved year falls outside the range, and then no scroll
                // happens.
                var positionForScroll = -1
                for ((index, value) in listYears.withIndex()) {
                    if (value.selected && positionForScroll == -1) {
                        positionForScroll = index
                    }
                }

                allAdapter.notifyDataSetChanged()
                if (positionForScroll > -1) {
                    val myRecyclerViewAll = requireView().findViewById<RecyclerView>(R.id.recyclerViewAll)
                    // Posting delays the scroll until the view's queued work runs, so it does not
                    // act before the new rows are laid out; the row ends up 200 pixels below the
                    // top.
                    myRecyclerViewAll.post {
                        linearLayoutManager2.scrollToPositionWithOffset(positionForScroll, 200)
                    }
                }
            }
        }
        return dataCar
    }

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
        // onAttach runs before onCreate and sets mCallbacks, so the !! holds while attached; the
        // cast throws if the key resolves to a page of another type.
        mPage = mCallbacks!!.onGetPage(mKey) as PickYearPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.fragment_common_pick, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        // Each cleared row is refreshed on its own instead of redrawing the whole list.
        for ((index, value) in adapter.lists.withIndex()) {
            if (value.selected) {
                value.selected = false
                adapter.notifyItemChanged(index)
            }
        }
        // If the tapped row was already selected the loop cleared it, so this toggle always leaves
        // it selected.
        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)
        model?.pickedYear(lists)
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onShow() {

    }

    override fun validate() {

    }

    override fun searchTextChanged(text: String) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        linearLayoutManager2 = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager = linearLayoutManager2
        allAdapter = CommonWizardListAdapter(requireActivity(), this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = allAdapter
    }

    /**
     * Refilling here makes the range follow whatever generation the model holds when the page is
     * shown.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            getDataInfoAddCar()
        }
    }

}

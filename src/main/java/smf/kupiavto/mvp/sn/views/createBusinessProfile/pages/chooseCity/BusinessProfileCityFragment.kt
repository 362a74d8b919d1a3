/*
 * Lets the user pick the business city from a searchable list in the business-profile wizard.
 * After the view is built, getDataInfoAddCar runs once with empty text and again on each edit of
 * the search field. Each run asks the crud repository for cities and fills allAdapter when results
 * arrive. A click marks one row and passes its city to the model's pickedCity. The model comes
 * from create or, if missing after recreation, from the activity's onGetModel; the page comes from
 * the wizard callbacks stored in onAttach.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.chooseCity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import smf.kupiavto.model.City
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class BusinessProfileCityFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {

    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: BusinessProfileCityPage? = null
    private var model: CreateBusinessProfileModel? = null

    lateinit var allAdapter: CommonWizardListAdapter


    /**
     * Cities reach the screen only through allAdapter inside the success listener, after this
     * method has returned; without a model the rows are just cleared and nothing is requested.
     */
    fun getDataInfoAddCar(text: String): ArrayList<DataInfoModel> {
        // Old rows are removed first, e.g. with 5 rows it notifies removal of positions 0 to 4, so
        // the list stays empty while the request is pending.
        if (allAdapter.lists.isNotEmpty()) {
            val pos1 = allAdapter.lists.size
            allAdapter.lists = arrayListOf()
            allAdapter.notifyItemRangeRemoved(0, pos1)
        }

        val list = ArrayList<DataInfoModel>()
        val app = requireActivity().application as AvtoVseApplication

        if (model != null) {

            // Fall back to the city from the user's profile when none is picked yet
            if (model!!.profileData.city.identifier == 0) {
                val appppl = requireActivity().application as AvtoVseApplication
                val current = appppl.commonDataRepository.profileData.value
                // If the repository has no profile yet, or that profile has no city, the
                // identifier stays 0 and the query runs with that city as it is.
                if (current != null) {
                    val currentCity = current.city
                    if (currentCity != null) {
                        model!!.profileData.city = currentCity
                        model!!.country.value = currentCity.country
                    }

                }

            }


            // Both the current city and the search text go to the query; only the success path is
            // handled, so a failed request leaves the list empty.
            app.crudDataRepository.getCities(model!!.profileData.city, text)
                .addOnSuccessListener {
                    val listCities = ArrayList<Lists>()

                    for (city in it) {
                        listCities.add(
                            Lists(
                                city.identifier,
                                city.code,
                                city.title,
                                city.getSubtitle(),
                                selected = model!!.profileData.city.code == city.code
                            )
                        )
                    }
                    // An empty result keeps the adapter empty, since the old rows were already
                    // removed above.
                    if (listCities.isNotEmpty()) {

                        allAdapter.lists = listCities
                        allAdapter.notifyDataSetChanged()
                    }

                }


        }


        return list


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {

        // Keeps at most one row selected: every selected row is cleared first, then the clicked
        // one is toggled. Because the clicked row was just cleared, the toggle always selects it,
        // e.g. clicking the already selected row 2 clears it and then selects it again.
        adapter.lists.forEachIndexed { index, list ->
            if (list.selected) {
                list.selected = false
                adapter.notifyItemChanged(index)
            }
        }

        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)
        if (model != null) {

            // Only identifier, code and title go to the model; the subtitle shown in the row is
            // not passed.
            model!!.pickedCity(
                City(
                    identifier = lists.identifier,
                    code = lists.code,
                    title = lists.title,
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as BusinessProfileCityPage
        // After the system recreates the fragment, the model set by create is gone, so it is
        // fetched from the host's onGetModel; it stays null if the host does not provide a
        // CreateBusinessProfileModel.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateBusinessProfileModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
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
        val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())

        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager =
            linearLayoutManager
        // allAdapter must be assigned here, before the first getDataInfoAddCar call, which reads
        // it.
        allAdapter =
            CommonWizardListAdapter(requireActivity(), this@BusinessProfileCityFragment)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = allAdapter

        requireView().findViewById<LinearLayout>(R.id.searchLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.universalSearchText).addTextChangedListener(
            object : TextWatcher {
                // Every change of the search text runs a new query and clears the current rows.
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        getDataInfoAddCar(s.toString())
                    }
                }

                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

            })

        getDataInfoAddCar("")
    }

    /**
     * Goes through the same query path as the fragment's own search field.
     */
    override fun searchTextChanged(text: String) {
        getDataInfoAddCar(text)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }

    override fun onShow() {

    }

    override fun validate() {

    }

    companion object {
        private const val ARG_KEY = "BusinessProfileCityFragment"

        fun create(key: String, model: CreateBusinessProfileModel): BusinessProfileCityFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = BusinessProfileCityFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment

        }
    }
}

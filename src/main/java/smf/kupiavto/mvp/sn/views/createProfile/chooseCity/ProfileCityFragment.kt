/*
 * Shows a searchable list of cities as one page of a profile-creation wizard and records the
 * tapped city in the shared CreateProfileModel. The companion create puts the page key in the
 * arguments and sets the model on the instance. onAttach requires the host to implement
 * PageFragmentCallbacks, and onCreate then uses those callbacks to look up the ProfileCityPage
 * that supplies the title. Every edit of the search field, plus an initial empty query from
 * onViewCreated, clears the adapter and asks the repository for cities, marking the one whose code
 * matches the model's city. A tap clears the other selections and passes the city to pickedCity.
 */
package smf.kupiavto.mvp.sn.views.createProfile.chooseCity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import kotlinx.android.synthetic.main.fragment_common_pick.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.City
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class ProfileCityFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {

    private var mKey: String? = null
    private var mPage: ProfileCityPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: CreateProfileModel? = null
    lateinit var allAdapter: CommonWizardListAdapter

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }

    /**
     * Empties the adapter at once, then refills it asynchronously when the repository query
     * succeeds. Results go only to allAdapter, not to the returned list. If the model is null, the
     * adapter is just cleared.
     */
    fun getDataInfoAddCar(text: String): ArrayList<DataInfoModel> {
        if (!allAdapter.lists.isEmpty()) {
            val size = allAdapter.lists.size
            allAdapter.lists = arrayListOf()
            allAdapter.notifyItemRangeRemoved(0, size)
        }
        val cityArray = ArrayList<DataInfoModel>()

        val application = requireActivity().application as AvtoVseApplication

        model?.let { model ->
            // Fall back to the city from the stored profile when none is chosen yet
            if (model.profileData.city.identifier == 0) {
                val currentApplication = requireActivity().application as AvtoVseApplication
                val live = currentApplication.commonDataRepository.profileData
                val value = live.value
                value?.city?.let { model.profileData.city = it }
            }
            // The query takes the current city along with the search text. The success listener
            // runs later and reads the model's city at that time for the selection check.
            application.crudDataRepository.getCities(model.profileData.city, text)
                .addOnSuccessListener { list ->
                    var arrayList = arrayListOf<Lists>()
                    for (sn in list) {
                        // Matching is by code, not identifier, so the chosen city stays
                        // highlighted in any later search whose results include it.
                        val select = model.profileData.city.code == sn.code
                        arrayList.add(
                            Lists(
                                sn.identifier,
                                sn.code,
                                sn.title,
                                sn.getSubtitle(),
                                selected = select
                            )
                        )
                    }
                    // An empty result leaves the adapter as cleared above, so the list shows
                    // nothing.
                    if (!arrayList.isEmpty()) {
                        allAdapter.lists = arrayList
                        allAdapter.notifyDataSetChanged()
                    }
                }
        }

        return cityArray

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        // The callbacks must be set here because onCreate, which runs after onAttach, dereferences
        // them to find the page.
        mCallbacks = context as PageFragmentCallbacks

        onShow()
    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        // Resets every selected row first so that at most one stays selected. Each changed row is
        // redrawn on its own.
        adapter.lists.forEachIndexed { index, item ->
            if (item.selected) {
                item.selected = false
                adapter.notifyItemChanged(index)
            }
        }
        // When lists is the adapter's own item, tapping the already-selected row resets it in the
        // loop and selects it again here, so a tap always ends with that row selected.
        lists.selected = !lists.selected

        adapter.notifyItemChanged(position)

        model?.let {
            it.pickedCity(City(lists.identifier, lists.title, lists.code))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // Needs onAttach to have set the callbacks, and needs the host's page for mKey to be a
        // ProfileCityPage. Otherwise the cast or the !! throws.
        mPage = mCallbacks!!.onGetPage(mKey) as ProfileCityPage
        // The model from create lives only on this instance. After recreation it is fetched from
        // the host and stays null if the host gives no CreateProfileModel; then searches only
        // clear the list and taps change nothing in the model.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateProfileModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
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

    override fun onShow() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireActivity()
        recyclerViewAll.layoutManager = LinearLayoutManagerWithSmoothScroller(context)

        // allAdapter is lateinit and first assigned here, so getDataInfoAddCar must not run before
        // this point.
        allAdapter = CommonWizardListAdapter(requireActivity(), this)
        recyclerViewAll.adapter = allAdapter

        searchLayout.visibility = View.VISIBLE

        val text = universalSearchText
        text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    val string = s.toString()

                    getDataInfoAddCar(string)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        getDataInfoAddCar("")

    }

    override fun searchTextChanged(text: String) {
        getDataInfoAddCar(text)
    }

    override fun validate() {

    }

    companion object {
        private const val ARG_KEY = "ProfileCityFragment"
        /**
         * The model bypasses the Bundle, which is why onCreate falls back to the host activity
         * when it is missing.
         */
        fun create(key: String, model: CreateProfileModel): ProfileCityFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val f = ProfileCityFragment()
            f.arguments = args
            f.model = model
            return f
        }

    }


}

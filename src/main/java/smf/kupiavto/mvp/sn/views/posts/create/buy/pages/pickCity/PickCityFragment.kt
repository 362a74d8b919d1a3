/*
 * A wizard page fragment that shows a searchable list of cities and writes the user's pick into
 * the shared buy-post model. The host activity must implement PageFragmentCallbacks, which
 * supplies the page object in onCreate. The model comes from create, or from the activity's
 * ReviewFragment.Callbacks when the fragment was built without it. onViewCreated builds the
 * adapter and loads results for an empty search, and every later edit of the search field reloads
 * the list through getDataInfoAddCar. The repository fills the list asynchronously, and a row
 * click passes the chosen City to the model.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy.pages.pickCity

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
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickCityFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {

    /**
     * Page key read from the arguments in onCreate and used to look up mPage.
     */
    private var mKey: String? = null
    private var mPage: PickCityPage? = null
    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: SNCreateBuyPostModel? = null
    /**
     * Assigned in onViewCreated, so getDataInfoAddCar and searchTextChanged throw
     * UninitializedPropertyAccessException if they are called before the view exists.
     */
    lateinit var allAdapter: CommonWizardListAdapter

    companion object {
        private val ARG_KEY = "PickCityFragment"

        fun create(key: String, model: SNCreateBuyPostModel): PickCityFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PickCityFragment()
            fragment.arguments = args
            // The model is stored on the instance, not in the arguments, so a recreated fragment
            // starts with it null, and onCreate then recovers it from the activity.
            fragment.model = model
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check uses activity but the cast uses context; both refer to the host, which must
        // implement PageFragmentCallbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks

        this.onShow()
    }

    /**
     * The returned list is always empty; the results reach the screen only through the adapter
     * when the repository task succeeds.
     */
    fun getDataInfoAddCar(search: String): ArrayList<DataInfoModel> {
        // Clear the current results before loading the new ones
        if (allAdapter.lists.isNotEmpty()) {
            val size = allAdapter.lists.size
            allAdapter.lists = ArrayList()
            allAdapter.notifyItemRangeRemoved(0, size)
        }
        val dataInfoList = ArrayList<DataInfoModel>()
        val application = requireActivity().application as AvtoVseApplication
        // An identifier of 0 means the post has no city yet, so the profile's city and its
        // country's currency are used as the starting point before the query.
        model?.let { model ->
            if (model.post.city.identifier == 0) {
                application.commonDataRepository.profileData.value?.let {
                    it.city?.let { city ->
                        model.post.city = city
                        model.currency.value = city.country.currency
                    }
                }
            }
            // The query is made with the post's current city and the search text, and the results
            // arrive later in the success listener.
            application.crudDataRepository.getCities(model.post.city, search)
                    .addOnSuccessListener { data ->
                        val dataInfoArray = ArrayList<Lists>()
                        // A row is marked selected when its code equals the post's city code, so
                        // the current pick stays highlighted after each search.
                        data.mapTo(dataInfoArray) { t ->
                            Lists(identifier = t.identifier,
                                    code = t.code,
                                    title = t.title,
                                    subtitle = t.getSubtitle(),
                                    selected = model.post.city.code == t.code,
                                    country = t.country)
                        }
                        // An empty result leaves the list cleared above, so a search with no
                        // matches shows nothing.
                        if (dataInfoArray.isNotEmpty()) {
                            allAdapter.lists = dataInfoArray
                            allAdapter.notifyDataSetChanged()
                        }
                    }
        }
        return dataInfoList
    }

    /**
     * The loop clears every selected row, including the clicked one when it is an entry of
     * adapter.lists, so the toggle then leaves that row as the only one selected.
     */
    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        adapter.lists.forEachIndexed { index, dataInfoModel ->
            if (dataInfoModel.selected) {
                dataInfoModel.selected = false
                adapter.notifyItemChanged(index)
            }
        }
        lists.selected = lists.selected.not()
        adapter.notifyItemChanged(position)
        model?.pickedCity(City(lists.identifier, lists.title, lists.code, country = lists.country))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion requires the fragment to be made through create, which sets the
        // arguments.
        mKey = arguments!!.getString(ARG_KEY)
        // onAttach runs before onCreate, so mCallbacks is already set here.
        mPage = mCallbacks!!.onGetPage(mKey) as PickCityPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreateBuyPostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.fragment_common_pick, container, false)

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val llm = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager = llm

        allAdapter = CommonWizardListAdapter(requireActivity(), this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = allAdapter

        requireView().findViewById<LinearLayout>(R.id.searchLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.universalSearchText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit starts a new repository query for the full current text.
                s?.toString()?.let(this@PickCityFragment::getDataInfoAddCar)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })



        // Loads the initial list with an empty search once the adapter exists.
        getDataInfoAddCar("")
    }

    override fun onShow() {
    }

    /**
     * An external search path that goes through the same reload as the search field.
     */
    override fun searchTextChanged(text: String) {
        getDataInfoAddCar(text)
    }

    override fun validate() {
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }
}

/*
 * Shows a wizard page where the user picks a city from a searchable list and records the choice in
 * the shared SNCreatePartsModel. create() puts the page key in the arguments and hands the model
 * in directly. onAttach, onCreate, onCreateView and onViewCreated then resolve the callbacks, the
 * page, the title and the adapter, in that order. Each edit of the search field, and each
 * searchTextChanged call, clears the list and reloads cities from the repository for that query. A
 * click clears every selected row, selects the clicked one and passes it to the model as a City.
 */
package smf.kupiavto.mvp.sn.views.parts.create.pages.pickCity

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
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickCityFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {
    lateinit var allAdapter: CommonWizardListAdapter
    private var mPage: PickCityPage? = null
    private var mKey: String? = null
    private var model: SNCreatePartsModel? = null

    private var mCallbacks: PageFragmentCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate, so mCallbacks is already set when onCreate calls
        // onGetPage. A host without PageFragmentCallbacks fails here, at attach time.
        if (activity !is PageFragmentCallbacks)
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        mCallbacks = context as PageFragmentCallbacks
        onShow()

    }

    override fun onClick(
        lists: Lists,
        position: Int,
        adapter: CommonWizardListAdapter
    ) {
        // check selected
        for ((i, value) in adapter.lists.withIndex()) {
            // Clearing and redrawing every selected row makes the clicked row the only selected
            // one after the toggle below. A row that was already selected is cleared here and then
            // selected again at the toggle.
            if (value.selected) {
                value.selected = false
                adapter.notifyItemChanged(i)
            }
        }

        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)

        // The model receives the row's identifier, title, code and country, whatever the toggled
        // state.
        model?.pickedCity(City(lists.identifier,
            lists.title, lists.code, country = lists.country))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PickCityPage
        // create() sets model but does not store it in the arguments Bundle. When it is null, the
        // model comes from the host activity if that activity implements ReviewFragment.Callbacks
        // and returns an SNCreatePartsModel. Otherwise it stays null and no cities load.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePartsModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater
            .inflate(R.layout.fragment_common_pick, container, false)

        val couponTitle: TextView = rootView.findViewById(android.R.id.title)
        // mPage is resolved in onCreate, which runs before onCreateView.
        couponTitle.text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init all
        view.findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        // allAdapter is lateinit, so it must be assigned before the first load below and before
        // any text change.
        allAdapter = CommonWizardListAdapter(requireActivity(), this@PickCityFragment)
        view.findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = allAdapter
        view.findViewById<LinearLayout>(R.id.searchLayout).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.universalSearchText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(text: Editable?) {
                if (text != null) {
                    val query = text.toString()
                    if (query != null) {
                        getDataInfoAddCar(query)
                    }
                }
            }
        })
        // An empty query loads the initial list.
        getDataInfoAddCar("")
    }

    fun getDataInfoAddCar(text: String): ArrayList<DataInfoModel> {
        // Old rows are dropped at once, before the asynchronous load. If the load returns no
        // cities, the list stays empty.
        if (allAdapter.lists.isNotEmpty()) {
            val size = allAdapter.lists.size
            allAdapter.lists = arrayListOf()
            allAdapter.notifyItemRangeRemoved(0, size)
        }

        val tempList = arrayListOf<DataInfoModel>()
        val avtoApp = (requireActivity().application as AvtoVseApplication)

        model?.let { currentModel ->
            if (currentModel.parts.city.identifier == 0) {
                val profile = (requireActivity().application as AvtoVseApplication).commonDataRepository.profileData.value
                profile?.city?.let { city -> currentModel.parts.city = city.copy() }
            }

            // Results arrive in the success listener. A row is marked selected when its code
            // equals the code of the model's city.
            avtoApp.crudDataRepository.getCities(currentModel.parts.city, text).addOnSuccessListener { task ->
                val newArray = arrayListOf<Lists>()
                task.forEach {
                    val title = it.title
                    newArray.add(Lists(it.identifier, it.code, title, it.getSubtitle(), country = it.country,
                        selected = currentModel.parts.city.code == it.code))
                }

                if (newArray.isNotEmpty()) {
                    allAdapter.lists = newArray
                    allAdapter.notifyDataSetChanged()
                }
            }
        }

        return tempList
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }

    override fun onShow() {

    }

    override fun validate() {

    }

    override fun searchTextChanged(text: String) {
        // Reloads through the same path as the search field.
        getDataInfoAddCar(text)
    }

    companion object {
        private const val ARG_KEY = "PickCityFragment"

        /**
         * The key goes into the arguments, while the model is held only in the fragment field.
         */
        fun create(key: String, model: SNCreatePartsModel): PickCityFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PickCityFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

package smf.kupiavto.mvp.sn.views.common

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.model.City
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.chooseCity.BusinessProfileCityPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickCityFragment(preSelectedCity: City? = null): DialogFragment(), CommonWizardListAdapter.Listener {
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mPage: BusinessProfileCityPage? = null
    var allowAll = false
    var preSelectedCity: City?  = preSelectedCity
    var title: String = ""
    lateinit var itemPostCarListener: MyCallbackWithPos
    lateinit var allAdapter: CommonWizardListAdapter

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * [.setRetainInstance] to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after [.onCreateView]
     * and before [.onViewStateRestored].
     *
     * @param savedInstanceState If the fragment is being re-created from
     * a previous saved state, this is the state.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setWidthPercent(this, 85);
    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        // only single choice, deselect all other elements
        var i = 0

        for (it in adapter.lists) {
            if (it.selected) {
                it.selected = false
                adapter.notifyItemChanged(i)
            }
            i++
        }

        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)
        // a dialog restored by the system has lost its caller's listener
        if (::itemPostCarListener.isInitialized) itemPostCarListener.process(
            City(
                lists.identifier,
                lists.title,
                lists.code
            )
            , 0)
        dismiss()
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * [.onCreate] and [.onActivityCreated].
     *
     *
     * If you return a View from here, you will later be called in
     * [.onDestroyView] when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
      return  inflater.inflate(R.layout.fragment_common_pick, container, false)
    }

    /**
     * Called when a fragment loses an attachment to its previously attached activity.
     */
    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    /**
     * Called when the Fragment is visible to the user.
     * This is generally
     * tied to [Activity#onStart() Activity.onStart] of the containing
     * Activity's lifecycle.
     */
    override fun onStart() {
        super.onStart()

        val dialog = Dialog(requireActivity())
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Called immediately after [.onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!title.isBlank()) {
            val tvTitle = view.findViewById<TextView>(android.R.id.title)
            tvTitle.text = title
        }

        val linearLayoutManager =
            LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager  = linearLayoutManager
        allAdapter = CommonWizardListAdapter(requireActivity(), this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter  = allAdapter
        requireView().findViewById<LinearLayout>(R.id.searchLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.universalSearchText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    getDataInfoAddCar(s.toString())
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        });
        getDataInfoAddCar("")
    }

    fun getDataInfoAddCar(text: String): ArrayList<DataInfoModel> {
        if (allAdapter.lists.isNotEmpty()) {
            val prevSize = allAdapter.lists.size
            allAdapter.lists = ArrayList()
            allAdapter.notifyItemRangeRemoved(0, prevSize)
        }

        val items: ArrayList<DataInfoModel> = ArrayList<DataInfoModel>()
        val application = requireActivity().application as AvtoVseApplication

        if (preSelectedCity == null) {
            preSelectedCity = City()
        }
        application.commonDataRepository.profileData.value?.city?.let {
            if (preSelectedCity!!.identifier == 0) preSelectedCity = it.copy(identifier = 0)
        }

        if (!allowAll && preSelectedCity!!.identifier == 0) {
            ( requireActivity().application as AvtoVseApplication).commonDataRepository.profileData.value?.city?.let {
                preSelectedCity = it
            }
        }

        application.crudDataRepository
            .getCities(preSelectedCity, text)
            .addOnSuccessListener {
                val listsAll = ArrayList<Lists>()
                if (allowAll) {
                    listsAll.add(
                        Lists(0,"", AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony),
                            preSelectedCity!!.country.title,
                            selected = preSelectedCity!!.identifier == 0)
                    )
                }

                for (city in (it as  List<City>)) {
                    listsAll.add(
                        Lists(city.identifier, city.code, city.title, city.getSubtitle(),
                            selected = preSelectedCity!!.code == city.code || city.identifier == preSelectedCity!!.identifier)
                    )
                }
                if (listsAll.isNotEmpty()) {
                    allAdapter.lists = listsAll
                    allAdapter.notifyDataSetChanged()
                }
            }

        return items
    }

    fun setOnItemPostCardListener(callback: MyCallbackWithPos) {
        this.itemPostCarListener = callback
    }


    override fun searchTextChanged(text: String) {
      getDataInfoAddCar(text)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

    }
}

/*
 * Shows a wizard page where the user picks one or more business categories for a business profile.
 * After the view is built, it loads business types from the application's repository and marks
 * each one selected if the shared CreateBusinessProfileModel already holds its identifier. It puts
 * a headed "popular" block before the full list and scrolls to the first selected row. Taps toggle
 * a row and add or remove the matching PartsCategory in the model, so the model is the state
 * shared with the wizard. onAttach must run before onCreate, which looks up the page through the
 * callbacks.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.pickBusinessType

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import kotlinx.android.synthetic.main.fragment_common_pick.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickBusinessTypeFragment : Fragment(), KaskoPageInterface,
        CommonWizardListAdapter.Listener {

    private var model: CreateBusinessProfileModel? = null

    /**
     * The returned list stays empty; the fetched rows reach the screen only through allAdapter
     * inside the success listener, which returns early if the view is already gone.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = ArrayList<DataInfoModel>()
        (requireActivity().application as AvtoVseApplication).crudDataRepository.getBusinessTypes()
                .addOnSuccessListener { businessTypesModel ->
                    if (view == null) return@addOnSuccessListener
                    val popular = businessTypesModel.popular
                    val all = businessTypesModel.list
                    val data = ArrayList<Lists>()
                    model?.let { model ->

                        if (popular.isNotEmpty()) {
                            // Only the first item of a section carries a header title, which marks
                            // where that section starts.
                            popular.first().headerTitle =
                                    AvtoVseApplication.cx.resources.getString(R.string.a_populyarnye)
                            for (info in popular) {
                                // An item is selected when a PartsCategory built from its
                                // identifier is found in the model's businessCategories, so a
                                // reopened page shows earlier choices.
                                info.selected = model.profileData.businessCategories.contains(PartsCategory(info.identifier))
                            }
                            data.addAll(popular)
                        }
                        if (all.isNotEmpty()) {
                            // The "all categories" header is set only when a popular block
                            // precedes it, so a lone list has no header.
                            if (popular.isNotEmpty())
                                all.first().headerTitle =
                                        AvtoVseApplication.cx.resources.getString(R.string.a_vse_kategorii)

                            for (info in all) {
                                info.selected = model.profileData.businessCategories.contains(PartsCategory(info.identifier))
                            }

                            data.addAll(all)
                            // The adapter gets data only when the full list is non-empty; popular
                            // items alone are not shown.
                            allAdapter.lists = data
                            allAdapter.notifyDataSetChanged()

                            // Finds the first selected row across both sections, e.g. popular [A,
                            // B*] and all [C*] give data [A, B, C] and selectedIndex 1.
                            var selectedIndex = -1
                            data.forEachIndexed { index, value ->
                                if (value.selected && selectedIndex == -1) {
                                    selectedIndex = index
                                }
                            }
                            allAdapter.notifyDataSetChanged()
                            if (selectedIndex > -1) {
                                // Posting waits until the list has laid out the new data before
                                // scrolling; the row lands 200 pixels below the top.
                                recyclerViewAll.post {
                                    linearLayoutManager2.scrollToPositionWithOffset(selectedIndex, 200)
                                }
                            }
                        }
                    }



                }
        return list
    }

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: PickBusinessTypePage? = null

    override fun searchTextChanged(text: String) {}

    override fun validate() {

    }

    override fun onShow() {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checks the host activity but then casts the context passed in.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    /**
     * Flips the row's flag, redraws only that row and mirrors the change in the model; with no
     * model only the screen changes.
     */
    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)

        model?.let { model->
            if(lists.selected)
                model.profileData.businessCategories.add(PartsCategory(lists.identifier))
            else
                model.profileData.businessCategories.remove(PartsCategory(lists.identifier))
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // Requires onAttach to have set mCallbacks, and the page found for the key must be a
        // PickBusinessTypePage or the cast throws.
        mPage = mCallbacks!!.onGetPage(mKey) as PickBusinessTypePage
        // The model from create is held only in memory; after the fragment is recreated it is
        // fetched again from the host activity.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateBusinessProfileModel
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(
                R.layout.fragment_common_pick, container, false)

        // Set a title for the page.
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title



        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    /**
     * Assigned in onViewCreated before the data load, whose listener uses it.
     */
    lateinit var allAdapter: CommonWizardListAdapter

    lateinit var linearLayoutManager2: LinearLayoutManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        linearLayoutManager2 = LinearLayoutManagerWithSmoothScroller(requireActivity())
        recyclerViewAll.layoutManager = linearLayoutManager2
        recyclerViewAll.isNestedScrollingEnabled = false
        allAdapter = CommonWizardListAdapter(requireActivity(), this)
        recyclerViewAll.adapter = allAdapter

        // Runs after the adapter is attached because the success listener fills allAdapter and
        // scrolls recyclerViewAll.
        getDataInfoAddCar()

    }


    companion object {
        private val ARG_KEY = "PickBusinessTypeFragment"

        /**
         * The key travels in the arguments Bundle, while the model is set directly on the new
         * instance.
         */
        fun create(key: String, model: CreateBusinessProfileModel): PickBusinessTypeFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PickBusinessTypeFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

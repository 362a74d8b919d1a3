/*
 * Shows the wizard step for the company name and address. The hosting activity supplies the page
 * object through PageFragmentCallbacks. The shared CreateBusinessProfileModel is passed in by
 * create, or else it is fetched from an activity that implements ReviewFragment.Callbacks.
 * getDataInfoAddCar builds the list rows from the model's profileData. Each row's lambdas write
 * edits back both to the model and to listData, and refreshData rebuilds the list when the view is
 * created and on every menu-visibility change.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyTitle

import android.app.Activity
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
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel

class CompanyTitleFragment : Fragment(), KaskoPageInterface {

    private var mKey: String? = null
    private var mPage: CompanyTitlePage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * May stay null if create did not set it and the activity is not a ReviewFragment.Callbacks,
     * in which case refreshData shows no rows.
     */
    private var model: CreateBusinessProfileModel? = null

    private var selectedPos : Int = 0
    lateinit var adapter: DataInfoListAdapter
    private var listData: ArrayList<DataInfoModel> = ArrayList()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Fails on attach when the host cannot supply pages, because onCreate dereferences
        // mCallbacks with !! right after.
        mCallbacks = if (activity is PageFragmentCallbacks) {
            activity
        } else {
            throw ClassCastException(
                "Activity must implement PageFragmentCallbacks"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // This literal must match ARG_KEY in the companion; a fragment without arguments throws
        // here.
        mKey = args!!.getString("company_title_fragment")
        mPage = mCallbacks!!.onGetPage(mKey) as CompanyTitlePage
        // The fallback matters when the system recreates the fragment, because a plain field set
        // by create does not survive that.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateBusinessProfileModel
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(
            R.layout.fragment_company_title, container, false)
        val titleView = rootView.findViewById(android.R.id.title) as TextView
        titleView.text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to an activity it has left.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val llm = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = llm
        // The adapter shares the listData instance, so refreshData can mutate the list in place
        // and just notify.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter
        // Must run after the adapter is assigned, since refreshData notifies it.
        refreshData()

        // Only rows of type 16 whose key is businessCategory_id or city_id react; any other type
        // or key does nothing on click.
        adapter.setOnClickListener { selectedPostion, sharedView ->
            val model = listData[selectedPostion]
            selectedPos = selectedPostion
            when (model.type) {
                16 -> when {
                    model.key.equals("businessCategory_id") -> {
                        // Business category
                        val bundle = Bundle()
                        bundle.putString("command", model.command)
                        bundle.putString("from", "garage")
                        val ft = requireActivity().supportFragmentManager.beginTransaction()

                        // Opens a list dialog driven by the row's command; the picked Lists item's
                        // identifier and title are copied into the row and into the profile.
                        val df = CrudListFragment()
                        df.arguments = bundle
                        df.show(ft, "filter_brand")
                        df.setOnItemPostCardListener { item, view ->
                            val item = item as Lists
                            BaseActivity.showLog("SelectedValue", item.toString())
                            model.value = item.identifier
                            model.txtValue = item.title
                            model.error = false
                            // Uses the position captured at click time, so only that row is
                            // redrawn.
                            adapter.notifyItemChanged(selectedPostion)
                            // this.model is the fragment's profile model, not the local row
                            // variable named model that shadows it.
                            this.model?.let {
                                it.profileData.businessCategory.identifier = item.identifier
                                it.profileData.businessCategory.title = item.title
                            }
                        }
                    }
                    model.key.equals("city_id") -> {
                        // City
                        val bundle = Bundle()
                        bundle.putString("command", model.command)
                        bundle.putString("from", "garage")
                        val ft = requireActivity().supportFragmentManager.beginTransaction()

                        val df = CrudListFragment()
                        df.arguments = bundle
                        df.show(ft, "filter_brand")
                        df.setOnItemPostCardListener { item, view ->
                            val item = item as Lists
                            BaseActivity.showLog("SelectedValue", item.toString())
                            model.value = item.identifier
                            model.txtValue = item.title
                            model.error = false
                            adapter.notifyItemChanged(selectedPostion)
                            // Same two-step update as the category branch, aimed at
                            // profileData.city.
                            this.model?.let {
                                it.profileData.city.identifier = item.identifier
                                it.profileData.city.title = item.title
                            }
                        }
                    }
                }
            }
        }
    }

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val info = ArrayList<DataInfoModel>()
        var message: String? = null
        // Throws when model is null; refreshData catches this and leaves the list empty.
        val profileData = model!!.profileData

        var value = ""
        var txtValue: String? = ""

        if (profileData.city.identifier > 0) {
            value = profileData.city.identifier.toString()
            txtValue = profileData.city.title
        }

        // The prompt string is passed only while the name is empty, and the current name is passed
        // only when it is non-empty, so exactly one of the two is non-null.
        val itemTitle = DataInfoModel(
            message,
            AvtoVseApplication.cx.resources.getString(R.string.a_nazvanie_kompanii),
                if (profileData.name.isNotEmpty()) null else AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_nazvanie_kompanii),
            "title",
                if (profileData.name.isNotEmpty()) profileData.name else null,
            true,
            12,
            false,
            "",
            false,
            {
                // These lambdas index listData directly, so they rely on the name row staying at
                // position 0 and the address row at position 1.
                this.model!!.profileData.name = ""
                listData[0].value = ""
                listData[0].txtValue = ""
            },
            {
                this.model!!.profileData.name = it.toString()
                listData[0].value = it.toString()
                listData[0].txtValue = it.toString()
            }
        )
        info.add(itemTitle)

        // Built the same way as the name row, but from profileData.address.
        val itemAddress = DataInfoModel(
            message,
            AvtoVseApplication.cx.resources.getString(R.string.a_adres_kompanii),
                if (profileData.address.isNotEmpty()) null else AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_adres_kompanii),
            "address",
                if (profileData.address.isNotEmpty()) profileData.address else null,
            true,
            12,
            false,
            "",
            false,
            {
                this.model!!.profileData.address = ""
                listData[1].value = ""
                listData[1].txtValue = ""
            },
            {
                this.model!!.profileData.address = it.toString()
                listData[1].value = it.toString()
                listData[1].txtValue = it.toString()
            }
        )
        info.add(itemAddress)

        return info
    }

    private fun refreshData() {
        // The list is cleared before rebuilding. If getDataInfoAddCar or the adapter access
        // throws, the exception is swallowed and the list stays empty or partly updated.
        try {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }

    /**
     * ViewPager adapters call this when a page becomes or stops being the current one, so the rows
     * are rebuilt from the model on each switch. It can fire before onViewCreated has set the
     * adapter.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        refreshData()
    }

    companion object {
        private const val ARG_KEY = "company_title_fragment"

        fun create(key: String, model: CreateBusinessProfileModel): CompanyTitleFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CompanyTitleFragment()
            fragment.arguments = args
            // The model goes into a field, not the arguments Bundle, so only this instance has it.
            fragment.model = model
            return fragment
        }
    }

    override fun onShow() {

    }

    /**
     * Does nothing; completeness for this step is checked by CompanyTitlePage.isCompleted.
     */
    override fun validate() {

    }
}

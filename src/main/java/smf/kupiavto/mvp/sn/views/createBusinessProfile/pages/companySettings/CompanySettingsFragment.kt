/*
 * Shows a wizard step that loads parts categories from the server and lets the user toggle which
 * ones go into the business profile's question categories. The host activity supplies the page and
 * the model, onViewCreated wires up the adapter, and refreshData starts an asynchronous request.
 * That request's result fills two parallel lists: crudListData with the categories and listData
 * with their display rows. A row click at position i looks up crudListData[i] and adds it to or
 * removes it from model.profileData.questionCategories, so both lists must keep the same order.
 * Refreshes run again whenever the pager changes this page's menu visibility.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companySettings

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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel

class CompanySettingsFragment() : Fragment(), KaskoPageInterface {

    private var mPage: CompanySettingsPage? = null
    private var model: CreateBusinessProfileModel? = null
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var selectedPos = 0
    lateinit var adapter: DataInfoListAdapter
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than reassigned.
     */
    private var listData = ArrayList<DataInfoModel>()
    /**
     * Categories in the same order as the rows in listData; click positions index into this list.
     */
    private var crudListData: List<PartsCategory> = emptyList()

    companion object {
        private const val ARG_KEY = "company_settings_fragment"

        // The model is set on the field directly instead of through the Bundle, so a recreated
        // fragment starts with it null and onCreate falls back to the activity.
        fun create(key: String, model: CreateBusinessProfileModel): CompanySettingsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = CompanySettingsFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Fails fast with ClassCastException, since onCreate needs these callbacks to look up the
        // page.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // The key from create is used to fetch the page object; the cast throws if the host
        // returns a different page type.
        mPage = mCallbacks!!.onGetPage(mKey) as CompanySettingsPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateBusinessProfileModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_company_title, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onShow() {

    }

    override fun validate() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager =
            LinearLayoutManagerWithSmoothScroller(activity!!)
        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager =
            layoutManager
        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled =
            false

        // This must be set before refreshData notifies the adapter.
        adapter = DataInfoListAdapter(activity!!, listData)
        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter
        refreshData()
        // Toggles the clicked category: it is removed if the profile already holds an equal one,
        // otherwise it is added.
        adapter.setOnClickListener { i: Int, o: Any? ->
            val categoryItem = crudListData[i]
            val profileData = model!!.profileData

            if (profileData.questionCategories.contains(categoryItem)) {
                profileData.questionCategories.remove(categoryItem)
            } else {
                profileData.questionCategories.add(categoryItem)
            }
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Called when the pager shows or hides this page, possibly before onViewCreated;
        // refreshData's catch logs the error raised if adapter is not yet set.
        refreshData()
    }

    private fun refreshData() {
        try {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            BaseActivity.showLog("refreshData", e.toString())
        }
    }

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val profileData = model!!.profileData
        val listData = ArrayList<DataInfoModel>()

        val mainObj = JSONObject()
        val paramsObj = JSONObject()

        try {
            mainObj.put("command", "crudListPartsCategory")
            mainObj.put("params", paramsObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val crudListDataStr = mainObj.toString()
        BaseActivity.showLog("crudListDataStr", crudListDataStr)

        // Empties the shown rows before the request so stale items are not displayed while it
        // runs.
        this.listData.clear()

        // The returned list stays empty; items are added to this.listData once the request completes
        AvtoVseApplication.api.getCrudListData(crudListDataStr)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result != null) {
                    // Any other status leaves listData empty and crudListData unchanged.
                    if (result.status == 200) {
                        this.listData.clear()
                        crudListData = emptyList()
                        for (data in result.list) {
                            val category =
                                PartsCategory(
                                    data.identifier,
                                    data.id,
                                    data.title
                                )
                            // Appends by building a new list, keeping each category's index equal
                            // to its row's index.
                            crudListData += category
                            // The row is marked selected when the profile already holds this
                            // category; its remaining fields are fixed values.
                            this.listData.add(
                                DataInfoModel(
                                    null,
                                    data.title,
                                    "",
                                    data.identifier.toString(),
                                    profileData.questionCategories.contains(category),
                                    false,
                                    17,
                                    false,
                                    "",
                                    false
                                )
                            )
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }, { error ->
                if (context != null && error.message != null) {
                    BaseActivity.showToast(context!!, error.message)
                }
            })

        return listData
    }
}

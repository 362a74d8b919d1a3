/*
 * Shows a wizard page that lists company rubrics loaded from the server and lets the user toggle
 * each one in the shared profile model. onAttach keeps the activity as PageFragmentCallbacks, and
 * onCreate uses them to look up its page by the key in the arguments. onViewCreated binds a
 * RecyclerView adapter over listData and starts a load, and setMenuVisibility starts another load
 * each time it is called. Each successful response rebuilds listData (display rows) and
 * crudListData (Rubric objects) in the same order, so a clicked row position indexes both. A row
 * shows as selected when its rubric is already in profileData.rubrics.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyRubrics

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
import smf.kupiavto.model.Rubric
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel

class CompanyRubricsFragment : Fragment(), KaskoPageInterface {


    /**
     * Assigned in onViewCreated; refreshData wraps its adapter access in a catch, so calls that
     * come earlier do not escape.
     */
    lateinit var adapter: DataInfoListAdapter

    override fun validate() {

    }

    companion object {
        private const val ARG_KEY = "company_rubrics_fragment"
        /**
         * The key goes into the arguments Bundle, but the model is set only on this instance, so a
         * recreated fragment gets it back in onCreate from the activity.
         */
        fun create(key: String, model: CreateBusinessProfileModel): CompanyRubricsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CompanyRubricsFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    private var mPage: CompanyRubricsPage? = null
    private var mKey: String? = null
    private var model: CreateBusinessProfileModel? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    private var selectedPos: Int = 0
    /**
     * The adapter holds this exact list, so it is cleared and refilled in place and never
     * reassigned.
     */
    private var listData = arrayListOf<DataInfoModel>()

    private val crud_command = "getCompanyRubrics"

    /**
     * Kept parallel to listData: index i in both refers to the same rubric.
     */
    private var crudListData: List<Rubric> = listOf<Rubric>()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onShow() {

    }


    /**
     * The list from getDataInfoAddCar is empty, so this clears the rows; they are filled later by
     * the request's subscriber.
     */
    private fun refreshData() {

        try {
            listData.clear()

            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()

        } catch (e: Exception) {
        }


    }


    // Returns an empty list; listData is filled asynchronously once the request completes.
     fun getDataInfoAddCar(): ArrayList<DataInfoModel> {

         val profileData = model!!.profileData

        val list = arrayListOf<DataInfoModel>()

         val crudListDataJsonCommand = JSONObject()
         val crudListDataJsonParams = JSONObject()

         try {
             // Asks for the first page only, with up to 150 rubrics per page.
             crudListDataJsonParams.put("perPage", 150)
             crudListDataJsonParams.put("page", 1)

             crudListDataJsonCommand.put("command", crud_command)
             crudListDataJsonCommand.put("params", crudListDataJsonParams)

         } catch (e: JSONException) {
             e.printStackTrace()
         }

         val crudListDataStr = crudListDataJsonCommand.toString()

         BaseActivity.showLog("crudListDataStr", crudListDataStr)

         listData.clear()

         // The request runs on a new thread and results are delivered on the main thread, where
         // listData and the adapter are updated.
         AvtoVseApplication.api.getCrudListData(crudListDataStr)
             .subscribeOn(Schedulers.newThread())
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe({ listData ->

                 if (listData != null) {
                     // The rows are replaced only on status 200; any other status leaves the list
                     // as cleared above.
                     if (listData.status == 200) {
                         this.listData.clear()
                         // Reset together with listData so both lists stay aligned by index.
                         crudListData = listOf<Rubric>()
                         listData.list.forEach { categoriesList ->

                             val  rubric = Rubric(categoriesList.title, id = categoriesList.identifier.toLong())
                             crudListData += rubric
                             // The fifth argument marks the row as selected when an equal Rubric
                             // is already in the profile's rubrics.
                             val car = DataInfoModel(
                                 null,
                                 categoriesList.title,
                                 "",
                                 categoriesList.identifier.toString(),
                                 profileData.rubrics.contains(rubric),
                                 false,
                                 17,
                                 false,
                                 "",
                                 false
                             )

                             this.listData.add(car)

                         }
                         adapter.notifyDataSetChanged()

                     }

                 }
             }, { e ->
                 if (this.context != null && e.message != null) {
                     BaseActivity.showToast(context!!, e.message)
                 }
             })

        return list
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // The cast throws if the page registered under this key is not a CompanyRubricsPage.
        mPage = mCallbacks!!.onGetPage(mKey)  as CompanyRubricsPage
        // Recovers the model after recreation, when create() has not set it; the result stays null
        // if the activity gives no CreateBusinessProfileModel.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateBusinessProfileModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
            R.layout.fragment_company_title, container, false)

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title


        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference once the fragment is detached.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mLayoutManager =
            LinearLayoutManagerWithSmoothScroller(activity!!)
        (this.view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails))!!.layoutManager = mLayoutManager


        adapter = DataInfoListAdapter(activity!!, listData)
        (this.view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails))!!.adapter = adapter

        refreshData()

        // A click toggles the rubric at position i in the profile model; the row data are not
        // rebuilt here.
        adapter.setOnClickListener { i, o ->
            val rubric = crudListData[i]
            if(model!!.profileData.rubrics.contains(rubric))
                model!!.profileData.rubrics.remove(rubric)
            else
                model!!.profileData.rubrics.add(rubric)

        }

    }


    /**
     * Called when the page's visibility changes, so rubrics are reloaded each time the page is
     * shown or hidden.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        refreshData()

    }

}

/*
 * Lets the user edit the company's phone numbers on one wizard page, keeping the numbers in a
 * shared CreateBusinessProfileModel. onCreate finds the page through the activity's
 * PageFragmentCallbacks and falls back to the activity's model when create did not set one.
 * onViewCreated builds the adapter over listData and fills it through refreshData. Each row
 * carries callbacks that write edits into both profileData.phones and listData at one fixed index,
 * so the two lists must stay aligned position by position.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyPhones

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import kotlinx.android.synthetic.main.fragment_company_title.*

import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.models.Phone
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel

class CompanyPhonesFragment : Fragment(), KaskoPageInterface {
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: CompanyPhonesPage? = null
    private var model: CreateBusinessProfileModel? = null
    private var selectedPos: Int = 0
    lateinit var adapter: DataInfoListAdapter
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private val crud_command = "getCompanyRubrics"
    private var crudListData: List<PartsCategory> = emptyList()

    /**
     * Any exception is swallowed, including the one from the lateinit adapter when
     * setMenuVisibility runs before onViewCreated.
     */
    private fun refreshData(){
        try {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val result: ArrayList<DataInfoModel> = ArrayList()
        val model = this.model!!.profileData
        // With no phones, getEmptyDataInfoModel appends a blank Phone, so later refreshes take the
        // loop branch.
        if (!model.phones.isEmpty()) {
            for(item in model.phones){
                result.add(getDataInfoModel(item))
            }
        } else {
            result.add(getEmptyDataInfoModel())
        }
        return result
    }

    fun getDataInfoModel(phone: Phone): DataInfoModel {
        // Identity search, so two Phone objects holding the same number still get their own slots.
        val pos = model!!.profileData.phones.indexOfFirst { it === phone }
        // The shown value drops the first "+7" anywhere in the text, so "+79001234567" shows as
        // "9001234567". The callbacks store the edited text as typed and do not add the prefix
        // back.
        return DataInfoModel(
            null,
            "",
            "",
            "",
            phone.phone.replaceFirst("+7", "",false),
            false,
            22,
            false,
            "",
            false,
            {
                // The clear callback and the change callback both index phones and listData with
                // the captured pos. Rows stay correct only while no entry before them is removed.
                model!!.profileData.phones[pos].phone = ""
                listData[pos].value = ""
                listData[pos].txtValue = ""
            },
            { phone ->
                model!!.profileData.phones[pos].phone = phone.toString()
                listData[pos].value = phone.toString()
                listData[pos].txtValue = phone.toString()
            }
        )
    }

    fun getEmptyDataInfoModel(): DataInfoModel {
        // pos is read before the blank Phone is appended, so it is the new Phone's index only
        // while adapter.lists and phones have equal length.
        val pos = adapter.lists.size
        model!!.profileData.phones.add(Phone("", true, true))
        return DataInfoModel(
            null,
            "",
            "",
            "",
            "",
            false,
            22,
            false,
            "",
            false,
            {
                model!!.profileData.phones[pos].phone = ""
                listData[pos].value = ""
                listData[pos].txtValue = ""
            },
            { phone ->
                model!!.profileData.phones[pos].phone = phone.toString()
                listData[pos].value = phone.toString()
                listData[pos].txtValue = phone.toString()
            }
        )
    }

    /**
     * Throws unless the host activity implements PageFragmentCallbacks. onCreate depends on the
     * stored callbacks to resolve the page.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        // If the page registered under mKey is not a CompanyPhonesPage, this throws
        // ClassCastException.
        mPage = mCallbacks!!.onGetPage(mKey) as CompanyPhonesPage
        // create sets model only on the instance it builds, so a recreated fragment starts with
        // null here and asks the activity instead.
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
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val engineLayoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        recyclerViewKaskoCarDetails.layoutManager = engineLayoutManager
        adapter = DataInfoListAdapter(activity!!, listData)
        recyclerViewKaskoCarDetails.adapter = adapter
        refreshData()
        addPhoneNumber.visibility = View.VISIBLE
        // Each tap appends one blank row to the adapter and one blank Phone to the model, then
        // inserts the row at the old size.
        addPhoneNumber.setOnClickListener { v ->
            val pos = adapter.lists.size
            adapter.lists.add(getEmptyDataInfoModel())
            adapter.notifyItemInserted(pos)
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Rows are rebuilt from the model every time the page's menu visibility changes.
        refreshData()
    }

    override fun validate() {}

    override fun onShow() {}

    companion object {
        private const val ARG_KEY = "company_phones_fragment"

        /**
         * The key goes into the arguments Bundle, but the model is assigned as a plain field.
         */
        fun create(key: String, model: CreateBusinessProfileModel): CompanyPhonesFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CompanyPhonesFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

/*
 * Shows the intro step of the business-profile wizard: a title taken from its page and a fixed
 * group of example search tags. The page creates it through create, which puts the page key in the
 * arguments and hands the model over directly. onAttach then stores the hosting activity as wizard
 * callbacks, and onCreate uses them to look the page up by that key. Each visibility change runs
 * refreshData, which reloads listData into the adapter.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.businessIntro

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import me.gujun.android.taggroup.TagGroup
import smf.kupiavto.R
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel

class CompanyCompanyBusinessFragment : Fragment(), KaskoPageInterface {

    /**
     * Set in onAttach and cleared in onDetach; onCreate dereferences it with !!, so it relies on
     * attach having run first.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var selectedPos: Int = 0
    private var model: CreateBusinessProfileModel? = null
    /**
     * Looked up in onCreate; onCreateView reads its title, so it must be set before the view is
     * built.
     */
    private var mPage: CompanyBusinessIntroPage? = null
    lateinit var adapter: DataInfoListAdapter

    /**
     * Any exception, including one from reading adapter before it is assigned, is caught and
     * ignored, so setMenuVisibility never fails through this call.
     */
    private fun refreshData() {
        try {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        } catch (exx: Exception) {

        }
    }

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = ArrayList<DataInfoModel>()

        return list


    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // A host without PageFragmentCallbacks fails at attach time, before onCreate needs the
        // callbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as CompanyBusinessIntroPage
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.page_company_business_intro, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }


    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        refreshData()
    }

    override fun onShow() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TagGroup>(R.id.businessExampleTags)
            .setTags(arrayListOf(
                "Купить запчасть",
                "Найти электрика",
                "Где поменять масло?",
                "Покупка нового авто",
                "Хорошая мойка в городе",
                "Где обклеить авто пленкой?",
            )
            )
    }

    override fun validate() {

    }

    companion object {
        private const val ARG_KEY = "company_settings_fragment"
        fun create(key: String, model: CreateBusinessProfileModel): CompanyCompanyBusinessFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CompanyCompanyBusinessFragment()
            fragment.arguments = args
            // The model travels as a field, not in the arguments, so a fragment recreated by the
            // system has no model.
            fragment.model = model
            return fragment

        }
    }

}

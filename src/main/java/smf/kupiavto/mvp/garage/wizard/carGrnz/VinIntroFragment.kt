/*
 * An introductory wizard page that only shows its page title from the fragment_vin_intro layout.
 * onAttach stores the activity as PageFragmentCallbacks and fails with ClassCastException if it is
 * not one. onCreate needs that reference to fetch the VinIntroPage for the key in the arguments,
 * and onCreateView then reads the title from that page.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import smf.kupiavto.R
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.vinCheck.VinCheckModel

class VinIntroFragment : Fragment(), KaskoPageInterface {
    lateinit var adapter: DataInfoListAdapter
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var selectedPos = 0
    private var mKey: String? = null
    private var mPage: VinIntroPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: VinCheckModel? = null


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        try {
            mCallbacks = activity as PageFragmentCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // mCallbacks must already be set by onAttach; the cast fails if the key maps to a page of
        // another type.
        mPage = mCallbacks!!.onGetPage(mKey) as VinIntroPage
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_vin_intro, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title;
        return rootView
    }

    /**
     * Returns a fresh empty list on every call, independent of the listData field.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val listData = ArrayList<DataInfoModel>()

        return listData
    }

    override fun validate() {

    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }



    /**
     * The activity is checked, but the context is what gets cast and stored; onShow is empty, so
     * calling it has no effect here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (getActivity() !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks?

        onShow()
    }

    override fun onShow() {
    }


    companion object {
        private val ARG_KEY = "post_car_tech_details"

        /**
         * The key travels in the arguments bundle so onCreate can find the page again, while the
         * model is only assigned to the field.
         */
        fun create(key: String, model: VinCheckModel): VinIntroFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = VinIntroFragment()
            fragment.setArguments(args)
            fragment.model = model
            return fragment
        }
    }
}

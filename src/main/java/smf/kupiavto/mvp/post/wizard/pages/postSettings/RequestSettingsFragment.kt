/*
 * Shows one wizard page of request settings as a list with a single toggle row that flips the
 * shared CreateRequestModel's sendRequestToService flag. The hosting activity must implement
 * PageFragmentCallbacks, which supplies the RequestSettingsPage by key in onCreate. The model
 * comes from create or, if the fragment was rebuilt without it, from the activity as
 * ReviewFragment.Callbacks. onViewCreated fills listData from getDataInfoAddCar and binds it to
 * the adapter, and each click on the toggle row inverts the flag on the model directly.
 */
package smf.kupiavto.mvp.post.wizard.pages.postSettings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import kotlinx.android.synthetic.main.fragment_post_info.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel

class RequestSettingsFragment : Fragment(), KaskoPageInterface {

    lateinit var adapter: DataInfoListAdapter
    lateinit var adapterExchange: DataInfoListAdapter
    private var mPage: RequestSettingsPage? = null
    private var mKey: String? = null
    /**
     * Set only by create and not stored in the arguments Bundle, so it is null after the system
     * recreates the fragment until onCreate fetches it from the activity.
     */
    private var model: CreateRequestModel?=null
    private var selectedPos=0
    private var listData = arrayListOf<DataInfoModel>()
    private var listDataExchange = arrayListOf<DataInfoModel>()

    private var mCallbacks: PageFragmentCallbacks? = null


    companion object {
        private val ARG_KEY = "post_car_model"

        fun create(key: String, model: CreateRequestModel): RequestSettingsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val priceFragment = RequestSettingsFragment()
            priceFragment.arguments = args
            priceFragment.model = model
            return priceFragment
        }
    }

    /**
     * Builds the rows from the model's current state, so model must be non-null here; the single
     * row carries type 17 and key sendRequestToService, which the click listener matches on.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        var result: ArrayList<DataInfoModel>

        result = arrayListOf<DataInfoModel>()


        result.add(
            DataInfoModel(
                title = AvtoVseApplication.cx.resources.getString(R.string.a_razmestiti_takzhe_zayavku_na_uslugu),
                key = "sendRequestToService",
                value = model!!.sendRequestToService ,
                type = 17,
                description = AvtoVseApplication.cx.resources.getString(R.string.a_eto_besplatno_i_udobno)
            )
        )

        return result
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ARG_KEY is present when the fragment is built through create; the page lookup needs
        // mCallbacks, which onAttach sets before onCreate runs.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as RequestSettingsPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateRequestModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView =
            inflater.inflate(R.layout.fragment_post_info, container, false)

        // The inflated layout must contain a TextView with android.R.id.title, or this cast fails.
        val textView = rootView.findViewById<View>(android.R.id.title) as TextView
        textView.text = mPage!!.getTitle()
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        adapter = DataInfoListAdapter(activity!!, listData)
        recyclerViewCarDetails.layoutManager = layoutManager
        recyclerViewCarDetails.isNestedScrollingEnabled = false
        recyclerViewCarDetails.adapter = adapter
        // Rows are added after the adapter is attached, so notifyDataSetChanged is needed for them
        // to appear.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener { position: Int, obj ->
            val item = listData[position]
            selectedPos = position
            // Only the toggle row changes state; for example, a click on position 0 while
            // sendRequestToService is false sets it to true on the shared model.
            if (item.type == 17 && item.key.equals(
                    "sendRequestToService"
                )
            ) {
                model!!.sendRequestToService = !model!!.sendRequestToService
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // Stores the same callbacks as the Activity overload, and also calls onShow, which does
        // nothing here.
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onShow() {

    }

    override fun validate() {

    }
}

/*
 * Shows a wizard page that lists car optic features loaded from the server and lets the user
 * switch each one on or off for the post's car held in CreatePostModel. The fragment is built
 * through create, which puts the key in the arguments and keeps the model in a field. onAttach
 * must run before onCreate so that the hosting activity's callbacks can resolve the
 * PostCarOpticPage by that key. onViewCreated connects a RecyclerView to DataInfoListAdapter and
 * starts the request. The response fills two lists in the same order: crudListData with
 * CarOpticFeature objects and listData with display rows, so a clicked position points into both.
 */
package smf.kupiavto.mvp.post.wizard.pages.carOptic

import android.app.Activity
import android.content.Context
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
import smf.kupiavto.model.CarOpticFeature
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarOpticFragment : Fragment(), KaskoPageInterface {
    private var mKey: String? = null
    private var mPage: PostCarOpticPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: CreatePostModel? = null
    private var selectedPos = 0
    lateinit var adapter: DataInfoListAdapter
    /**
     * Rows shown by the adapter. The same instance is handed to the adapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    private var listData = ArrayList<DataInfoModel>()
    private val crud_command = "crudListCarOpticFeatures"
    /**
     * Features in the order their rows were added to listData, so a row position selects its
     * feature here. It stays empty until the request succeeds.
     */
    private var crudListData: List<CarOpticFeature> = listOf()

    override fun validate() {

    }

    override fun onShow() {

    }

    companion object {
        private val ARG_KEY = "post_car_optic_details"
        /**
         * The model is set on the instance rather than stored in the Bundle, so a fragment
         * recreated by the system has no model here, and onCreate then asks the activity for one.
         */
        fun create(key: String, model: CreatePostModel): PostCarOpticFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostCarOpticFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // Kept for onCreate, which needs onGetPage to find this page; onDetach sets it back to
        // null.
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarOpticPage
        // Falls back to the activity only if it implements ReviewFragment.Callbacks, and keeps the
        // result only if it is a CreatePostModel; otherwise model stays null and the later model!!
        // uses throw.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.fragment_carmodel, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManagerWithSmoothScroller(
                requireActivity())
        view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.isNestedScrollingEnabled = false
        val adapter = DataInfoListAdapter(
                requireActivity(), listData)

        this.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.adapter = adapter
        getDataInfoAddCar()
        // The position is used as an index into crudListData, so a click is only valid once the
        // response has filled it in the same order as the rows.
        adapter.setOnClickListener({ pos, listData ->
            // Toggle the clicked optic feature on the post's car
            val crudElem = crudListData[pos]
            if(model!!.post.car.carOpticFeatures.contains(crudElem)) {
                model!!.post.car.carOpticFeatures -= crudElem
            } else {
                model!!.post.car.carOpticFeatures += crudElem
            }
        })
    }


    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val dataInfDataIdSale = ArrayList<DataInfoModel>()
        val params = JSONObject()
        val postAddCar = JSONObject()
        try {
            // Builds the body {"command": "crudListCarOpticFeatures", "params": {}}, sent as a
            // string.
            postAddCar.put("command", crud_command)
            postAddCar.put("params", params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val crudListDataStr = postAddCar.toString()
        BaseActivity.showLog("crudListDataStr", crudListDataStr)
        listData.clear()
        // The call runs on a new thread and the result arrives on the main thread, where changing
        // listData and notifying the adapter may be done.
        AvtoVseApplication.api!!.getCrudListData(crudListDataStr).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ addAutoResponse ->
                    if (addAutoResponse != null && addAutoResponse.status == 200) {
                        for (list in addAutoResponse.list) {
                            val newElem = CarOpticFeature(list.identifier, list.title)
                            crudListData += newElem
                            // Each row starts checked when the post's car already contains that
                            // feature, so returning to the page shows earlier choices.
                            listData.add(DataInfoModel(null, list.title, "", list.identifier.toString(), model!!.post.car.carOpticFeatures.contains(newElem), false, 17, false, "", false))
                        }
                        adapter.notifyDataSetChanged()
                    }
                }, { throwable ->
                    if (context != null && throwable.message != null) {
                        BaseActivity.showToast(requireContext(), throwable.message)
                    }

                })
        return dataInfDataIdSale
    }
}

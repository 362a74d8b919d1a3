/*
 * Shows a wizard step that lists rubrics fetched from the server and, when one is tapped, stores
 * it on the shared CreateServiceModel and moves the wizard on. The model is normally set by
 * create(). If it is missing, onCreate asks the host activity for it through
 * ReviewFragment.Callbacks, and it looks up the page by key through the PageFragmentCallbacks kept
 * from onAttach. onViewCreated builds the adapter over listData and then starts the request. The
 * asynchronous response fills crudListData and listData in the same order, so a clicked adapter
 * position indexes the matching rubric.
 */
package smf.kupiavto.mvp.services.create.pages.pickRubric

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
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
import smf.kupiavto.model.CrudListModel
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Rubric
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.services.create.CreateServiceModel

/**
 * Wizard page fragment for picking the service rubric.
 */
class PickRubricFragment : Fragment(), KaskoPageInterface {

    /**
     * Assigned in onViewCreated before the request starts, because the response callback calls
     * notifyDataSetChanged on it and a lateinit read before assignment would throw.
     */
    lateinit var adapter: DataInfoListAdapter
    private var selectedPos: Int = 0
    /**
     * The same list instance is handed to the adapter, so rows added here become visible after a
     * notify call without rebuilding the adapter.
     */
    private var listData = ArrayList<DataInfoModel>()
    private val crud_command = "getCompanyRubrics"
    /**
     * Set directly on the instance by create() and kept out of the arguments bundle, so it is null
     * when the system recreates the fragment; onCreate then fetches it from the activity.
     */
    private var model: CreateServiceModel? = null
    /**
     * Kept index-aligned with listData, because the click listener maps a row position straight to
     * an element here; each += builds a new read-only list.
     */
    private var crudListData: List<Rubric> = listOf()

    /**
     * The callback interface through which this fragment can report the user's interaction.
     */
    private var mCallbacks: PageFragmentCallbacks? = null

    /**
     * The page key
     */
    private var mKey: String? = null

    /**
     * The page to show
     */
    private var mPage: PickRubricPage? = null

    /**
     * Builds the request {"command": crud_command, "params": {}}, sends it asynchronously, and
     * delivers the rows into listData and crudListData from the success callback, not through the
     * returned list.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {

        val dataInfoList = ArrayList<DataInfoModel>()

        var crudListDataObject = JSONObject()
        val crudListDataParams = JSONObject()

        try {
            crudListDataObject.put("command", crud_command)
            crudListDataObject.put("params", crudListDataParams)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val crudListDataStr = crudListDataObject.toString()

        BaseActivity.showLog("crudListDataStr", crudListDataStr)
        // Cleared before the request so a repeated call does not duplicate rows; the adapter is
        // not notified until the response arrives.
        listData.clear()
        val profiler = System.currentTimeMillis()
        // The network call runs on a new thread, and the results are observed on the main thread
        // so the adapter and its list are only touched on the UI thread.
        AvtoVseApplication.api.getCrudListData(crudListDataStr)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ settings: CrudListModel? ->
                                if (settings != null && settings.status == 200) {
                                    // Each item becomes both a Rubric and a row. A row is marked
                                    // when its identifier equals the rubric already on the model,
                                    // e.g. model rubric id 7 and item identifier 7 gives true.
                                    settings.list.forEach { lists: Lists ->
                                        run {
                                            var rubric = Rubric()
                                            rubric.id = lists.identifier.toLong()
                                            rubric.title = lists.title
                                            crudListData += rubric;
                                            val page_view_data = DataInfoModel(null, lists.title, "",
                                                lists.identifier.toString(),
                                                model!!.service.rubric.id == lists.identifier.toLong(),
                                                false, 24, false, "", false)
                                            listData.add(page_view_data)
                                        }
                                    }
                                    // One notification after the whole batch, instead of one per
                                    // item.
                                    adapter.notifyDataSetChanged()
                                    Log.i("time", "iterated over rubrics in ${System.currentTimeMillis()-profiler}ms")
                                }}, {error ->
                                    if (context != null && error.message != null)
                                        BaseActivity.showToast(
                                            requireContext(),
                                            error.message
                                        )
                            })
        return dataInfoList
    }

    override fun onShow() {
    }

    /**
     * Also reached through super.onAttach(context) below when the host is an activity, so both
     * overloads set mCallbacks.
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
        val args = arguments
        // Arguments come from create(); without them the !! throws.
        mKey = args!!.getString(ARG_KEY)
        // The cast fails if the host maps this key to a page of a different type.
        mPage = mCallbacks!!.onGetPage(mKey) as PickRubricPage
        // Keeps a model already passed through create() and only falls back to the activity when
        // none was set.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateServiceModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain an android.R.id.title TextView and the
        // recyclerViewKaskoCarDetails list used in onViewCreated.
        val rootView = inflater.inflate(R.layout.fragment_data_list, container, false)

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.getTitle()

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped so a detached fragment keeps no reference to the activity.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mLayoutManager = LinearLayoutManagerWithSmoothScroller(requireContext())

        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = mLayoutManager
        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled=false
        adapter = DataInfoListAdapter(requireContext(), listData)
        view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).setAdapter(adapter)
        // Called only after the adapter exists, since the response callback notifies it.
        getDataInfoAddCar()

        // The position indexes crudListData, which is filled in the same order as the rows. The
        // chosen rubric is written to the shared model before nextPage advances the wizard.
        adapter.setOnClickListener( { position, _ ->
            model!!.service.rubric = crudListData[position]
            model!!.nextPage()
        })
    }

    override fun onAttach(context: Context){
        super.onAttach(context)
        if (getActivity() !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun validate() {

    }


    companion object {
        private val ARG_KEY = "post_car_exterior_details"

        /**
         * The key travels in the arguments bundle and survives recreation; the model does not.
         */
        fun create(key: String, model: CreateServiceModel): PickRubricFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val f = PickRubricFragment()
            f.arguments = args
            f.model = model
            return f
        }
    }
}

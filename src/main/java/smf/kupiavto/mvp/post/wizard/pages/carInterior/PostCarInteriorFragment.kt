/*
 * Shows the car interior step of the post wizard as a server-loaded list of features and stores
 * the user's picks in the shared CreatePostModel. onAttach requires the host activity to be
 * PageFragmentCallbacks, and onCreate uses it to look up this fragment's page by key.
 * onViewCreated builds the adapter and then starts the request. Each server item becomes a
 * CarInteriorFeature in crudListData and a DataInfoModel row in listData in the same loop step. A
 * tapped row's position is used to pick the feature to add to or remove from the model.
 */
package smf.kupiavto.mvp.post.wizard.pages.carInterior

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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_carmodel.*

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.CarInteriorFeature
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarInteriorFragment  : Fragment(), KaskoPageInterface {

    /**
     * Key from the fragment arguments, used in onCreate to fetch the matching page.
     */
    private var mKey: String? = null
    private var mPage: PostCarInteriorPage? = null

    private val crud_command = "crudListCarInteriorFeatures"

    lateinit var adapter: DataInfoListAdapter
    /**
     * Set by create. A fragment the system recreates comes back without it, so onCreate then asks
     * the activity for the model.
     */
    private var model: CreatePostModel? = null

    /**
     * Same list instance that the adapter is given, so it is cleared and refilled in place rather
     * than reassigned.
     */
    private var listData: ArrayList<DataInfoModel> = arrayListOf()
    /**
     * Filled in the same order as listData, so a row position indexes the feature behind that row.
     */
    private var crudListData: List<CarInteriorFeature> = listOf()

    private var selectedPos: Int = 0
    private var mCallbacks: PageFragmentCallbacks? = null

    companion object {
        private const val ARG_KEY = "post_car_interior_details"

        fun create(key: String, model: CreatePostModel): PostCarInteriorFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostCarInteriorFragment()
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was built without arguments, for example not through create.
        mKey = arguments!!.getString(ARG_KEY)
        // Throws ClassCastException if the page stored under this key is not a
        // PostCarInteriorPage.
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarInteriorPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_carmodel, container, false
        )
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference so the fragment does not hold it after detaching.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)

        recyclerViewKaskoCarDetails.layoutManager = layoutManager
        recyclerViewKaskoCarDetails.isNestedScrollingEnabled = false

        adapter = DataInfoListAdapter(activity!!, listData)
        recyclerViewKaskoCarDetails.adapter = adapter

        // Must run after adapter is assigned, because the success callback calls
        // adapter.notifyDataSetChanged on the lateinit field.
        getDataInfoAddCar()

        // Toggles the tapped feature. If the model already holds it, it is removed, otherwise it
        // is added. contains and -= depend on how CarInteriorFeature defines equality.
        adapter.setOnClickListener { position, it ->
            val item = crudListData[position]

            if(model!!.post.car.carInteriorFeatures.contains(item)) {
                model!!.post.car.carInteriorFeatures -= item
            }else{
                model!!.post.car.carInteriorFeatures +=item
            }
        }
    }

    /**
     * Sends a body of the form {"command": crud_command, "params": {}} and fills the field
     * listData asynchronously when the response arrives.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {

        val listData = ArrayList<DataInfoModel>()

        val postData = JSONObject()
        val crudData = JSONObject()
        try {
            postData.put("command", crud_command)
            postData.put("params", crudData)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val crudListDataStr = postData.toString()
        BaseActivity.showLog("crudListDataStr", crudListDataStr)

        // Clears earlier rows before the new request, so a reload does not append to them.
        this.listData.clear()
        // The request runs on a new thread and results are delivered on the main thread, where the
        // adapter can be updated.
        AvtoVseApplication.api.getCrudListData(crudListDataStr)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    data?.let {
                        // Only status 200 fills the list. Any other status leaves it empty with no
                        // message.
                        if (it.status == 200) {
                            for (item in it.list) {

                                val crudItem: CarInteriorFeature = CarInteriorFeature(item.identifier, item.title)
                                crudListData += crudItem

                                // The row starts selected when the model already holds this
                                // feature, so picks made earlier show again when the list reloads.
                                this.listData.add(
                                    DataInfoModel(
                                        null,
                                        item.title,
                                        "",
                                        item.identifier.toString(),
                                        model!!.post.car.carInteriorFeatures.contains(crudItem),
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
                },
                { e ->
                    if (context != null && e.message != null)
                        BaseActivity.showToast(context!!, e.message)
                }
            )

        return listData
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        // Stores the callbacks here too, then calls onShow, which is empty in this class.
        mCallbacks = context as PageFragmentCallbacks

        onShow()
    }

    /**
     * Empty implementations of the KaskoPageInterface hooks.
     */
    override fun onShow() {
    }

    override fun validate() {
    }
}

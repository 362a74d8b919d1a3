/*
 * Shows the wizard step where a post's car exterior features are picked from a list supplied by
 * the server. The fragment is made with a key and a CreatePostModel. When its view is created, it
 * requests the feature list through the app API, fills a recycler adapter, and marks the features
 * the post's car already has. A tap adds or removes that feature in
 * model.post.car.carExteriorFeatures. The host activity must implement PageFragmentCallbacks,
 * which looks up the page by key.
 */
package smf.kupiavto.mvp.post.wizard.pages.carExterior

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
import smf.kupiavto.model.CarExteriorFeature
import smf.kupiavto.model.CrudListModel
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarExteriorFragment : Fragment(), KaskoPageInterface {
    private var mKey: String? = null
    private var mPage: PostCarExteriorPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    private var model: CreatePostModel? = null
    private var selectedPos = 0
    lateinit var adapter: DataInfoListAdapter
    private var listData = ArrayList<DataInfoModel>()
    private val crud_command: String = "crudListCarExteriorFeatures"
    /**
     * Filled in the same loop as listData, so an adapter position indexes the matching feature
     * here.
     */
    private var crudListData: List<CarExteriorFeature> = listOf()

    companion object {
        private const val ARG_KEY = "post_car_exterior_details"

        // The model is kept in a field, not in the arguments bundle, so only the key survives when
        // the fragment is recreated.
        fun create(key: String, model: CreatePostModel): PostCarExteriorFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PostCarExteriorFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Fails at attach time if the host cannot supply pages, because onCreate looks up the page
        // through mCallbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments must have been set by create, and the page returned for the key must be a
        // PostCarExteriorPage, or the cast throws.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarExteriorPage
        // Recovers the model from the activity when create did not supply it, for example after
        // recreation. It stays null unless the activity is a ReviewFragment.Callbacks that returns
        // a CreatePostModel.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)

        val textView = rootView.findViewById<View>(android.R.id.title) as TextView
        // Relies on mPage having been set in onCreate.
        textView.text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onShow() {

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val llm = LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = llm
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false
        adapter = DataInfoListAdapter(activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter
        // The adapter is assigned before the load starts, so the async callback can notify it.
        getDataInfoAddCar()
        // Toggle the clicked feature in the post's car
        adapter.setOnClickListener { position, _ ->
            val feature = crudListData[position]
            // With no model, a tap changes nothing.
            if (model == null) return@setOnClickListener
            // Membership is checked with contains, so it follows CarExteriorFeature's equality.
            // The list is replaced, not mutated: for example, [A, B] minus B gives a new list [A].
            if (model!!.post.car.carExteriorFeatures.contains(feature)) {
                val car = model!!.post.car
                car.carExteriorFeatures = car.carExteriorFeatures.minus(feature)
            } else {
                val car = model!!.post.car
                car.carExteriorFeatures = car.carExteriorFeatures.plus(feature)
            }
        }

    }


    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val dataInfoModel = ArrayList<DataInfoModel>()

        val crudListDataObj = JSONObject()
        val crudParamsObj = JSONObject()
        try {
            // The request body is a JSON object holding the command name and an empty params
            // object, e.g. {"command":"crudListCarExteriorFeatures","params":{}}.
            crudListDataObj.put("command", crud_command)
            crudListDataObj.put("params", crudParamsObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val crudListDataStr = crudListDataObj.toString()
        BaseActivity.showLog("crudListDataStr", crudListDataStr)
        // Empties the shown rows before the request is sent; rows come back only from a successful
        // response.
        listData.clear()
        // The request runs on a new thread and the result is handled on the main thread, where the
        // adapter may be updated.
        AvtoVseApplication.getApi().getCrudListData(crudListDataStr)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ result: CrudListModel? ->
                if (result != null) {
                    // Only status 200 fills the list; any other status leaves it empty and shows
                    // no message.
                    if (result.status == 200) {
                        for (item in result.list) {
                            val feature: CarExteriorFeature = CarExteriorFeature(item.identifier, item.title)
                            crudListData = crudListData.plus(feature)
                            // The flag argument is true only when the post's car already has this
                            // feature, so the row reflects the current choice.
                            listData.add(
                                DataInfoModel(
                                    null,
                                    item.title,
                                    "",
                                    item.identifier.toString(),
                                    model?.post?.car?.carExteriorFeatures?.contains(feature) == true,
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
            }, { e: Throwable ->
                if (context != null) {
                    e.message?.let { BaseActivity.showToast(requireContext(), it) }
                }
            })


        return dataInfoModel
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks

        // onShow has an empty body, so this call has no effect here.
        onShow()
    }

    /**
     * Empty, so this page never reports a validation error.
     */
    override fun validate() {
    }
}

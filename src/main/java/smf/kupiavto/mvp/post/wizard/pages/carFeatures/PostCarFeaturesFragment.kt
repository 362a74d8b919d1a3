/*
 * Shows a wizard page that lists optional car features, each of which can be toggled on or off in
 * the post being created. On view creation the fragment builds a RecyclerView adapter over
 * listData, then requests the feature list from the API with a JSON command. Results arrive on the
 * main thread and fill two parallel lists: crudListData holds the feature objects and listData
 * holds the display rows. A row click looks up crudListData at the same position and adds or
 * removes that feature in the shared CreatePostModel, so both lists must stay index-aligned. The
 * host activity must implement PageFragmentCallbacks, which supplies the page object for this
 * fragment's key.
 */
package smf.kupiavto.mvp.post.wizard.pages.carFeatures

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
import smf.kupiavto.model.CarAdditionalFeature
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarFeaturesFragment : Fragment(), KaskoPageInterface {

    // ===============================================
    // Variables
    // ===============================================
    private var mKey: String? = null
    private var selectedPos: Int = 0
    /**
     * Display rows; the adapter receives this same list, so in-place changes followed by
     * notifyDataSetChanged update the screen.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private val crud_command = "crudListCarFeatures"
    /**
     * Feature objects in the same order as the listData rows, because the click handler indexes
     * this list by row position.
     */
    private var crudListData: List<CarAdditionalFeature> = listOf()
    /**
     * Shared post model, set by create() or, when still null, fetched from the activity in
     * onCreate.
     */
    private var model: CreatePostModel? = null
    lateinit var adapter: DataInfoListAdapter

    companion object {
        private const val ARG_KEY = "post_car_features_details"
        /**
         * The key travels through the arguments Bundle, but the model is only assigned to a field,
         * which is why onCreate has a fallback for a null model.
         */
        fun create(key: String, model: CreatePostModel): PostCarFeaturesFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostCarFeaturesFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    private var mPage: PostCarFeaturesPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Activities containing this fragment must implement its callbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKey = arguments!!.getString(ARG_KEY)
        // The cast throws if the page registered under this key is not a PostCarFeaturesPage.
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarFeaturesPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun validate() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView()!!.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())

        requireView()!!.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false

        adapter = DataInfoListAdapter(requireActivity(), listData)

        requireView()!!.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter

        // The adapter must be assigned before this call, since the response handler calls
        // adapter.notifyDataSetChanged().
        getDataInfoAddCar()

        // Toggle the clicked feature in the post's car
        adapter.setOnClickListener { position, any ->

            val feature = crudListData[position]

            // The feature is toggled by reassigning the property with the result of - or +. For
            // example, with features [A], clicking A gives [] and clicking B gives [A, B]. This
            // requires model to be non-null when a row is clicked.
            if (model!!.post.car.carFeatures.contains(feature))
                model!!.post.car.carFeatures = model!!.post.car.carFeatures - feature
            else
                model!!.post.car.carFeatures = model!!.post.car.carFeatures + feature
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Activities containing this fragment must implement its callbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // Stores the context as the callbacks after the activity check above; onShow does nothing
        // in this class.
        mCallbacks = context as PageFragmentCallbacks?
        onShow()
    }


    override fun onShow() {

    }

    /**
     * Sends the command with empty params. The rows appear only later, when the subscription
     * succeeds, not when this method returns.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val listRadioButton = ArrayList<DataInfoModel>()
        val crudListDataJSONObjectPost = JSONObject()
        val crudListDataJSONObjectParam = JSONObject()

        try {
            crudListDataJSONObjectPost.put("command", crud_command)
            crudListDataJSONObjectPost.put("params", crudListDataJSONObjectParam)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val crudListDataStr = crudListDataJSONObjectPost.toString()

        BaseActivity.showLog("crudListDataStr", crudListDataStr)
        listData.clear()

        // The request runs on a new thread, and both result callbacks run on the main thread
        // because they touch the adapter and views.
        AvtoVseApplication.getApi().getCrudListData(crudListDataStr)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ crudListModel ->
                    if (crudListModel != null) {
                        // Only status 200 fills the lists; a null response or any other status
                        // leaves them unchanged and shows nothing.
                        if (crudListModel.status == 200) {
                            for (lists in crudListModel.list) {
                                crudListData += CarAdditionalFeature(lists.identifier, lists.title)
                                // A row starts checked when the post already holds an equal
                                // feature, so features chosen earlier show as selected.
                                listData.add(
                                        DataInfoModel(
                                                null,
                                                lists.title,
                                                "",
                                                lists.identifier.toString(),
                                                model!!.post.car.carFeatures.contains(CarAdditionalFeature(lists.identifier, lists.title)),
                                                false,
                                                17,
                                                false,
                                                "",
                                                hasPhotoHint = false
                                        )
                                )
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                }, { t: Throwable ->
                    if (context != null && t.message != null)
                        BaseActivity.showToast(requireContext(), t.message)
                })

        return listRadioButton
    }
}

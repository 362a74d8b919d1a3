/*
 * Shows the post wizard's "additional features" page as a checkable list. The feature catalogue is
 * fetched from the API, and tapping a row adds that feature to, or removes it from, the car in the
 * shared CreatePostModel. The lifecycle methods run in a set order: onAttach stores the wizard
 * callbacks, onCreate resolves the page and the model, onCreateView sets the title, and
 * onViewCreated builds the adapter before it starts the fetch. Rows are kept in two lists filled
 * in step, listData for display and crudListData for the model, so that a row's position maps to
 * the same feature in both.
 */
package smf.kupiavto.mvp.post.wizard.pages.carAdditionalFeatures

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
import smf.kupiavto.model.CarAdditionalFeature
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarAdditionalFeaturesFragment : Fragment(), KaskoPageInterface {

    private var model: CreatePostModel? = null
    private var mKey: String? = null
    private var mPage: PostCarAdditionalFeaturesPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var selectedPos: Int = 0
    private var listData = arrayListOf<DataInfoModel>()
    lateinit var adapter: DataInfoListAdapter
    private val crud_command = "crudListCarAdditionalFeatures"
    /**
     * Parallel to listData: index i holds the feature shown in row i, which the click handler
     * looks up by position.
     */
    private var crudListData: List<CarAdditionalFeature> = listOf()

    /**
     * Sends a request of the form {"command": crud_command, "params": {}} and returns at once. The
     * rows reach the screen later, through listData and the adapter, on the main thread.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = arrayListOf<DataInfoModel>()

        val json = JSONObject()
        val params = JSONObject()
        try {
            json.put("command", crud_command)
            json.put("params", params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val crudListDataStr = json.toString()

        BaseActivity.showLog("crudListDataStr", crudListDataStr)

        // listData is cleared before the request, but crudListData is not.
        listData.clear()
        AvtoVseApplication.api.getCrudListData(crudListDataStr)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it != null) {
                    // Only a 200 status produces rows; any other status leaves the list empty and
                    // shows no message.
                    if (it.status == 200) {
                        it.list.forEach {
                            // Appending obj at the same time as its DataInfoModel keeps the two
                            // lists index-aligned: a click on the third row reads crudListData[2].
                            val obj = CarAdditionalFeature(it.identifier, it.title)
                            crudListData = crudListData.plus(obj)
                            // The row starts checked when the model's car already contains a
                            // feature equal to obj.
                            listData.add(
                                DataInfoModel(
                                    null,
                                    it.title,
                                    "",
                                    it.identifier.toString(),
                                    model?.post?.car?.carAdditionalFeatures?.contains(obj) == true,
                                    false,
                                    17,
                                    false,
                                    "",
                                    false
                                )
                            )
                        }
                        // Relies on adapter already being set, which holds because onViewCreated
                        // assigns it before it calls this method.
                        adapter.notifyDataSetChanged()
                    }
                }

            }, { error ->
                if (context != null) {
                    // The toast is shown only while the fragment still has a context.
                    error.message?.let { BaseActivity.showToast(context!!, it) }
                }
            })
        return list
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The fragment cannot run without the wizard callbacks, so attaching it to any other
        // activity throws.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments exist only when the fragment is built through create.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarAdditionalFeaturesPage
        // Prefers the model passed through create. If that is null, it asks an activity that
        // implements ReviewFragment.Callbacks for the model.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
        // The inflated layout must contain a TextView with android.R.id.title.
        val textView = rootView.findViewById<View>(android.R.id.title) as TextView
        textView.text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutmanager = LinearLayoutManagerWithSmoothScroller(activity!!)
        recyclerViewKaskoCarDetails.layoutManager = layoutmanager
        // Disabling nested scrolling lets an enclosing scroll container handle scrolling.
        recyclerViewKaskoCarDetails.isNestedScrollingEnabled = false

        adapter = DataInfoListAdapter(activity!!, listData)
        recyclerViewKaskoCarDetails.adapter = adapter


        getDataInfoAddCar()

        // toggles the clicked feature in the post's car
        adapter.setOnClickListener { position, item ->
            val priceItem = crudListData.get(position)
            if (model!!.post.car.carAdditionalFeatures.contains(priceItem))
            model!!.post.car.carAdditionalFeatures = model!!.post.car.carAdditionalFeatures.minus(priceItem)
            else model!!.post.car.carAdditionalFeatures = model!!.post.car.carAdditionalFeatures.plus(priceItem)
        }
    }

    /**
     * No validation is done; the page never blocks the wizard from here.
     */
    override fun validate() {}

    override fun onShow() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This checks the hosting activity rather than the context argument, then casts the
        // context.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    companion object {
        private val ARG_KEY = "post_car_features_details"

        /**
         * Keeps the model as a field rather than in the Bundle, so onCreate's activity fallback is
         * the only source when it is missing.
         */
        fun create(key: String, model: CreatePostModel): PostCarAdditionalFeaturesFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostCarAdditionalFeaturesFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

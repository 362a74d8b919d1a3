/*
 * Shows the car media features as a checkable list and keeps the post model's feature set in step
 * with taps on that list. create hands over the page key and the shared CreatePostModel, and
 * onCreate resolves the page through the host's callbacks. onViewCreated attaches the adapter,
 * requests the feature list and wires the click handler. Each successful response fills
 * crudListData and listData in the same loop, so an adapter position indexes the matching feature.
 */
package smf.kupiavto.mvp.post.wizard.pages.carMedia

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
import smf.kupiavto.model.CarMediaFeature
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarMediaFragment : Fragment(), KaskoPageInterface {
        private var mKey: String? = null
        private var mPage: PostCarMediaPage? = null
        private var mCallbacks: PageFragmentCallbacks? = null
        private var model: CreatePostModel? = null

        private var selectedPos = 0

        /**
         * Assigned in onViewCreated before getDataInfoAddCar runs, because the success callback
         * calls notifyDataSetChanged on it.
         */
        lateinit var adapter: DataInfoListAdapter
        /**
         * This same list instance is given to the adapter, so it only needs to be mutated and then
         * notified.
         */
        private var listData = arrayListOf<DataInfoModel>()

        private val crud_command = "crudListCarMediaFeatures"

        /**
         * Parallel to listData: index i of both lists describes the same feature, and the click
         * handler depends on that.
         */
        private var crudListData = listOf<CarMediaFeature>()


        override fun validate() = Unit
        override fun onShow() = Unit

        fun getDataInfoAddCar(): java.util.ArrayList<DataInfoModel> {

            val list: ArrayList<DataInfoModel> = arrayListOf()
            val jsonCommand = JSONObject()
            val jsonParams = JSONObject()

            try {
                // The request body has the form {"command": crud_command, "params": {}}.
                jsonCommand.put("command", crud_command)
                jsonCommand.put("params", jsonParams)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            BaseActivity.showLog("crudListDataStr", jsonCommand.toString())


            listData.clear()

            // The request runs on a new thread, and results come back on the main thread because
            // the callback touches the adapter.
            AvtoVseApplication.api
                    .getCrudListData(jsonCommand.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ model ->

                        if (model != null && model.status == 200) {

                            model.list.forEach {

                                val feature = CarMediaFeature(
                                        it.identifier,
                                        it.title
                                )
                                // The feature is appended in the same iteration as its row, which
                                // keeps positions aligned.
                                crudListData += feature

                                // The row starts checked when the post already holds this feature,
                                // so earlier choices show again when the page reopens.
                                listData.add(
                                        DataInfoModel(
                                                null,
                                                it.title,
                                                "",
                                                it.identifier.toString(),
                                                this.model!!.post.car.carMediaFeatures.contains(feature),
                                                false,
                                                17,
                                                false,
                                                "",
                                                false)
                                )
                            }

                            adapter.notifyDataSetChanged()
                        }

                    }, { errors ->

                        context?.run {
                            // A toast appears only while the fragment still has a context and the
                            // error carries a message.
                            errors.message?.let { BaseActivity.showToast(this, it) }
                        }
                    })

            return list
        }


        override fun onAttach(activity: Activity) {
            super.onAttach(activity)

            // Attaching to a host that lacks PageFragmentCallbacks fails at once, because onCreate
            // relies on mCallbacks.
            if (activity !is PageFragmentCallbacks) {
                throw ClassCastException("Activity must implement PageFragmentCallbacks")
            }

            mCallbacks = activity
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // The key comes from the arguments bundle set in create, and missing arguments throw
            // here.
            mKey = arguments!!.getString(ARG_KEY)
            mPage = mCallbacks!!.onGetPage(mKey) as PostCarMediaPage
            // The model is normally set by create but is not in the bundle, so after recreation it
            // is fetched from the host, provided that host is a ReviewFragment.Callbacks and
            // returns a CreatePostModel.
            if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                  savedInstanceState: Bundle?): View {

            val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
            (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

            return rootView
        }


        override fun onDetach() {
            super.onDetach()
            // Dropping the reference means the fragment keeps no hold on a detached activity.
            mCallbacks = null
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            val llm = LinearLayoutManagerWithSmoothScroller(activity!!)
            view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = llm
            view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false

            adapter = DataInfoListAdapter(activity!!, listData)

            view.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter

            // This call must follow the adapter assignment above, because the response handler
            // notifies the adapter.
            getDataInfoAddCar()

            // Toggles the clicked feature in the post's car media features
            adapter.setOnClickListener { pos, widget ->

                val feature = crudListData[pos]

                // The tapped position indexes crudListData, so tapping the third row gives pos 2
                // and the third feature. If the post already holds that feature it is removed,
                // otherwise it is added.
                if (this.model!!.post.car.carMediaFeatures.contains(feature)) {
                    this.model!!.post.car.carMediaFeatures -= feature

                } else {
                    this.model!!.post.car.carMediaFeatures += feature

                }
            }
        }

        override fun onAttach(context: Context) {
            super.onAttach(context)

            if (activity !is PageFragmentCallbacks) {
                throw ClassCastException("Activity must implement PageFragmentCallbacks")
            }

            mCallbacks = context as PageFragmentCallbacks

            onShow()
        }

        companion object {
            private const val ARG_KEY = "post_car_media_details"

            /**
             * The model is passed as a field, not through the bundle, which is why onCreate has a
             * fallback.
             */
            fun create(key: String, model: CreatePostModel): PostCarMediaFragment {
                val args = Bundle()
                args.putString(ARG_KEY, key)

                val fragment = PostCarMediaFragment()
                fragment.arguments = args
                fragment.model = model
                return fragment
            }
        }
    }

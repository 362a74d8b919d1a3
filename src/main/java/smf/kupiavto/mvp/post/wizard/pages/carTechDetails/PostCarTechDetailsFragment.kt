/*
 * Shows a wizard page where the seller picks the fuel, transmission, drive and body types for the
 * car being posted. The page object supplies the title, and the fragment reads and writes the
 * choices directly on the shared CreatePostModel. getDataInfoAddCar builds rows from the model
 * into listData, and DataInfoListAdapter displays them. Tapping a row opens a selectable list, and
 * the result is written back to both the row and the model. The host activity must implement
 * PageFragmentCallbacks, which is checked on attach, because onCreate looks up the page through
 * it.
 */
package smf.kupiavto.mvp.post.wizard.pages.carTechDetails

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

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

/**
 * Fragment for the car's technical details.
 *
 */
class PostCarTechDetailsFragment : Fragment(), KaskoPageInterface {

    /**
     * Set by create rather than through the arguments Bundle, so it is null after the fragment is
     * recreated; onCreate then gets it from the activity instead.
     */
    private var model: CreatePostModel? = null
    private var mPage: PostCarTechDetailsPage? = null
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null


    lateinit var adapter: DataInfoListAdapter
    private var selectedPos = 0
    /**
     * Rows shown by the adapter. The list stays empty until onViewCreated fills it, and
     * setUserVisibleHint relies on that.
     */
    private val listData = ArrayList<DataInfoModel>()

    companion object {
        private val ARG_KEY = "post_car_tech_details"

        // Puts the page key into the arguments, where onCreate reads it back to find the matching
        // page.
        fun create(key: String, model: CreatePostModel): PostCarTechDetailsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostCarTechDetailsFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    /**
     * Builds one row per field, in the order fuel, transmission, drive, body. An identifier of 0
     * counts as not chosen, so the row shows a prompt string and a null value; otherwise it shows
     * the stored title and identifier. For example, gasolineType with identifier 3 gives its title
     * and value 3, while identifier 0 gives the fuel prompt and null. The key strings must match
     * those tested in the click handler in onViewCreated, and 16 is the row type that handler
     * reacts to.
     */
    fun  getDataInfoAddCar():ArrayList<DataInfoModel>{
        val list : ArrayList<DataInfoModel> = ArrayList()

        list.add(DataInfoModel("crudListGasolineType",getString(R.string.toplivo),
            if (model!!.post.car.gasolineType.identifier!=0)model!!.post.car.gasolineType.title
            else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_topliva),
            "gasolineType_id",
            if (model!!.post.car.gasolineType.identifier!=0) {
               model!!.post.car.gasolineType.identifier
            }else null
            , true, 16
            ,false,"",false))

        list.add(DataInfoModel("crudListTransmissionType",getString(R.string.karobka),
            if (model!!.post.car.transmissionType.identifier!=0)model!!.post.car.transmissionType.title
            else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_korobki_peredach),
            "transmissionType_id",
            if (model!!.post.car.transmissionType.identifier!=0) {
                model!!.post.car.transmissionType.identifier
            }else null
            , true, 16
            ,false,"",false))

        list.add(DataInfoModel("crudListWheelType",getString(R.string.privod),
            if (model!!.post.car.wheelType.identifier!=0)model!!.post.car.wheelType.title
            else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_privoda),
            "wheelType_id",
            if (model!!.post.car.wheelType.identifier!=0) {
                model!!.post.car.wheelType.identifier
            }else null
            , true, 16
            ,false,"",false))

        list.add(DataInfoModel("crudListCarBody",getString(R.string.kuzov),
            if (model!!.post.car.carBody.identifier!=0)model!!.post.car.carBody.title
            else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_kuzova),
            "carBody_id",
            if (model!!.post.car.carBody.identifier!=0) {
                model!!.post.car.carBody.identifier
            }else null
            , true, 16
            ,false,"",false))
        return list
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Fails fast when the host cannot provide pages, since onCreate needs mCallbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mKey = arguments!!.getString(ARG_KEY)
        // Depends on onAttach having set mCallbacks; this page supplies the title shown in
        // onCreateView.
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarTechDetailsPage
        // Covers the case where create was bypassed, as after recreation, by taking the model from
        // the activity when it implements ReviewFragment.Callbacks.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView

    }

    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference so the detached host is not kept alive.
        mCallbacks = null

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).setNestedScrollingEnabled(false)

        // The adapter is created before listData is filled; the notifyDataSetChanged call below
        // makes it show the four rows.
        adapter = DataInfoListAdapter(activity!!,listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).setAdapter(adapter)

        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener { position, view ->
            val list = listData[position]
            selectedPos = position
            // Rows of type 16 open a selectable list and write the choice back into the post
            if(list.type == 16){
                BaseActivity.showCrudList(context!!,
                    layoutInflater,
                    list.command,list.txtValue,list.title,list.key,{it->
                        run {
                            val result = it as Lists
                            // Both the row and the model are updated, so the list shows the choice
                            // right away, and later rebuilds in setUserVisibleHint or the page's
                            // isCompleted also see it.
                            list.value = result.identifier
                            list.txtValue = result.title
                            adapter.notifyDataSetChanged()
                            if(list.key == "carBody_id") {
                                model!!.post.car.carBody.identifier = result.identifier
                                model!!.post.car.carBody.title = result.title
                            }else if(list.key == "gasolineType_id"){
                                model!!.post.car.gasolineType.identifier = result.identifier
                                model!!.post.car.gasolineType.title = result.title
                            }else if(list.key == "transmissionType_id"){
                                model!!.post.car.transmissionType.identifier = result.identifier
                                model!!.post.car.transmissionType.title = result.title
                            }else if(list.key == "wheelType_id"){
                                model!!.post.car.wheelType.identifier = result.identifier
                                model!!.post.car.wheelType.title = result.title
                            }
                        }
                    })

            }
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Rebuilds the rows from the model on each visibility change, picking up any model
        // changes. The non-empty check skips calls made before onViewCreated, when adapter is not
        // yet initialized.
        if(!listData.isEmpty()) {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        }
    }

    override fun onShow() {}

    override fun validate() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Applies the same host check as the Activity overload, for attach calls that pass a
        // Context.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks?
        onShow()
    }


}

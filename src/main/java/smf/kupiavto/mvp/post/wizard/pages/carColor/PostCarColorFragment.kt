/*
 * Wizard screen that edits a car's colour and its metallic and matte flags inside the shared
 * CreatePostModel. onCreate resolves the page object from the host callbacks and takes the model
 * either from create() or from the host activity. onViewCreated then builds three rows from that
 * model with getDataInfoAddCar and binds them to a RecyclerView. Tapping a list row opens a
 * selection dialog whose choice updates the row and, for color_id, the model. Tapping a switch row
 * copies its Boolean value into the model. Every model read uses !!, so rows can only be built
 * once onCreate has a model.
 */
package smf.kupiavto.mvp.post.wizard.pages.carColor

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

class PostCarColorFragment : Fragment(),
    KaskoPageInterface {
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // Keeps the host as page callbacks until onDetach clears them; onCreate relies on this
        // having run first.
        mCallbacks = activity
    }

    lateinit var adapter: DataInfoListAdapter

    /**
     * The fragment's page Callbacks, implemented by the parent activity.
     */
    private var mCallbacks: PageFragmentCallbacks? = null

    /**
     * The key of this fragment's [Page].
     */
    private var mKey: String? = null

    /**
     * The [Page] object associated with this fragment.
     */
    private var mPage: PostCarColorPage? = null
    private var listData = ArrayList<DataInfoModel>()
    private var selectedPos: Int = 0

    private var model: CreatePostModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        // The cast ties this fragment to a PostCarColorPage; onCreateView later reads its title.
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarColorPage
        // A model passed through create() is not stored in the arguments, so after the fragment is
        // recreated it is taken from the host activity instead; if the activity is not a
        // ReviewFragment.Callbacks, model stays null.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text =
            mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks?
        onShow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)
            .layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)
            .isNestedScrollingEnabled = false
        adapter = DataInfoListAdapter(activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter =
            adapter
        // The list is filled only after the adapter receives it, so notifyDataSetChanged follows
        // to draw the new rows.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener { position, view ->
            val res = listData[position]
            selectedPos = position
            when (res.type) {
                // row that opens a selection list
                16 -> {
                    BaseActivity.showCrudList(
                        context!!,
                        layoutInflater,
                        res.command,
                        res.txtValue,
                        res.title,
                        res.key
                    ) { item ->
                        val res2 = item as Lists
                        // The row keeps the chosen identifier as its value and the title as its
                        // display text; notifyItemChanged redraws only that row.
                        res.value = res2.identifier
                        res.txtValue = res2.title
                        adapter.notifyItemChanged(position)

                        // Only the color_id row writes back to the model; any other key updates
                        // the row alone.
                        if (res.key == "color_id") {
                            model!!.post.car.color.identifier = res2.identifier
                            model!!.post.car.color.title = res2.title
                        }
                    }
                }
                // switch row
                17 -> {
                    if (res.key == "isMetallic") {
                        // The cast throws if the row's value is not a Boolean.
                        model!!.post.car.isMetallic = res.value as Boolean
                    } else if (res.key == "isFrosted") {
                        model!!.post.car.isFrosted = res.value as Boolean
                    }
                }
            }
        }

    }

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val listData = ArrayList<DataInfoModel>()


        listData.add(DataInfoModel(
            "crudListColor",//command
            getString(R.string.svet),//title
            if (model!!.post.car.color.identifier != 0) {
                model!!.post.car.color.title
            } else
                AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tsvet_avto),//txtValue
            "color_id",//key
            if (model!!.post.car.color.identifier != 0) {
                model!!.post.car.color.identifier
            } else null,//value
            true,
            16, false, "", false
        ))

        // Both switch rows use type 17 and start from the model's current flags, so reopening the
        // page shows earlier choices.
        listData.add(DataInfoModel(
            "crudListCarBody",//command
            AvtoVseApplication.cx.resources.getString(R.string.a_tsvet_metallik),//title
            "",//txtValue
            "isMetallic",//key
            model!!.post.car.isMetallic,//value
            false,
            17, false, "", false
        ))

        listData.add(DataInfoModel(
            "crudListCarBody",//command
            AvtoVseApplication.cx.resources.getString(R.string.a_tsvet_matovyy),//title
            "",//txtValue
            "isFrosted",//key
            model!!.post.car.isFrosted,//value
            false,
            17, false, "", false
        ))



        return listData
    }

    override fun onShow() {
    }

    override fun validate() {
    }

    companion object {
        private const val ARG_KEY = "post_car_tech_details"
        fun create(
            key: String,
            model: CreatePostModel
        ): PostCarColorFragment {
            // Only the key travels in the arguments Bundle, so it alone survives recreation; the
            // model is set straight on the field.
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment =
                PostCarColorFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

}

/*
 * Shows a wizard page whose single editable row holds the post description, kept in a RecyclerView
 * and written straight into the shared CreatePostModel. The hosting activity must implement
 * PageFragmentCallbacks; onCreate uses it to find this page by the key in the arguments. The model
 * comes from create, or from the activity as ReviewFragment.Callbacks when the field is null.
 * onViewCreated builds the adapter over listData, fills it from dataInfoAddCar and handles row
 * clicks. The row callbacks update model.post.descr as the user edits.
 */
package smf.kupiavto.mvp.post.wizard.pages.postInfo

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
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostInfoFragment : Fragment(), KaskoPageInterface {
    private var model: CreatePostModel? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: PostInfoPage? = null

    private var listData = ArrayList<DataInfoModel>()
    lateinit var adapter: DataInfoListAdapter
    private var selectedPos: Int = 0

    /**
     * Builds a new one-row list on every read and forces model to be non-null, so reading it
     * before a model is set throws.
     */
    val dataInfoAddCar: ArrayList<DataInfoModel>
        get() {
            val tempList = ArrayList<DataInfoModel>()


            val signData = PreferenceHelper.defaultPrefs(requireActivity()).getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")

            val comment = getString(R.string.post_prodam_description)
            // Exactly one of descrHint and descrError is non-null: for descr "" the hint string is
            // set and descrError is null; for descr "abc" the hint is null and descrError is
            // "abc".
            val descrHint =
                if (model!!.post.descr.isEmpty()) AvtoVseApplication.cx.resources
                    .getString(R.string.a_opishite_vashe_obiyavlenie_kak_mozhno_podrobnee) else null
            val descrError =
                if (model!!.post.descr.isNotEmpty()) model!!.post.descr else null
            tempList.add(
                DataInfoModel(
                    null,
                    comment,
                    descrHint,
                    "description",
                    descrError,
                    true,
                    13,
                    false,
                    "",
                    false,
                    MyCallback { it ->
                        model!!.post.descr = ""
                    }, MyCallback {
                        // Saves the callback value through toString, so any value type ends up
                        // stored as text.
                        model!!.post.descr = it.toString()
                    }
                )
            )
            return tempList

        }

    override fun onShow() {

    }

    /**
     * Both onAttach overloads make the same host check and store the activity as mCallbacks; the
     * check has to pass before onCreate reads mCallbacks.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks){
            throw ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forced unwraps mean the fragment must be built through create and attached to a
        // PageFragmentCallbacks host; the cast throws if the key belongs to another page type.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostInfoPage
        // Keeps a model passed through create; it stays null if the activity is not
        // ReviewFragment.Callbacks or returns another model type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_post_info, container, false
        )
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to the activity after it detaches.
        mCallbacks = null
    }

    override fun validate() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val llManager = LinearLayoutManagerWithSmoothScroller(
            requireActivity()
        )
        recyclerViewCarDetails.layoutManager = llManager
        recyclerViewCarDetails.isNestedScrollingEnabled = false
        adapter = DataInfoListAdapter(requireActivity(), listData)
        recyclerViewCarDetails.adapter = adapter
        listData.addAll(dataInfoAddCar)
        // Rows are added after the adapter is attached, so the adapter is notified to draw them.
        adapter.notifyDataSetChanged()
        adapter.setOnClickListener { position, data ->
            val model = listData[position]
            selectedPos = position
            // Only a row of type 16 with key "city_id" reacts; the description row has type 13 and
            // key "description", so tapping it does nothing here.
            when {
                // City field: pick the value from a list dialog
                model.type == 16 && model.key == "city_id" -> {
                    val dataEdit = Bundle()
                    dataEdit.putString(
                        "command",
                        model.command
                    )
                    dataEdit.putString("from", "garage")
                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    val crudList = CrudListFragment()
                    crudList.arguments = dataEdit
                    crudList.show(transaction, "filter_brand")
                    // On a pick, the row is updated for display and the city is copied into the
                    // post; this.model is the fragment field, because the local model shadows it.
                    crudList.setOnItemPostCardListener { obj, pos ->
                        val data = obj as Lists
                        BaseActivity.showLog("SelectedValue", data.toString())

                        model.value = data.identifier
                        model.txtValue = data.title
                        model.error = false
                        adapter.notifyDataSetChanged()
                        this.model!!.post.city.identifier = data.identifier
                        this.model!!.post.city.title = data.title
                    }
                }
            }
        }
    }

    /**
     * Checks the fragment's activity property but casts the context argument; the onShow call has
     * no effect here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    companion object {
        private val ARG_KEY = "post_car_model"
        /**
         * Passes the model directly instead of through the arguments Bundle, so after recreation
         * onCreate has to fetch it from the activity.
         */
        fun create(key: String, model: CreatePostModel): PostInfoFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostInfoFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }

    }

}

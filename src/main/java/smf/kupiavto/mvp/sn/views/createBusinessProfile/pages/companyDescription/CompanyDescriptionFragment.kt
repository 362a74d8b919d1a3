/*
 * Shows a wizard page with one editable description row in a RecyclerView, bound to the bio of the
 * shared CreateBusinessProfileModel. The model comes from create or, failing that, from the
 * activity in onCreate. getDataInfoAddCar builds the row from the bio, and the row's callbacks
 * write edits straight back to the model. refreshData rebuilds listData and notifies the adapter,
 * so it only takes effect once onViewCreated has set adapter; earlier calls fail inside its try
 * and are ignored. A click handler reacts only to rows of type 16 keyed "city_id" by opening a
 * city list dialog.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyDescription

import android.app.Activity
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
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel

class CompanyDescriptionFragment : Fragment(),
    KaskoPageInterface {
    private var mKey: String? = null
    private var mPage: CompanyDescriptionPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var model: CreateBusinessProfileModel? = null
    lateinit var adapter: DataInfoListAdapter;
    private var selectedPos = 0
    /**
     * Clears and refills the same ArrayList instance that onViewCreated handed to the adapter, so
     * the adapter sees the new rows. Any exception is swallowed, including the one from reading
     * adapter before it is set, or a null model in getDataInfoAddCar.
     */
    private fun refreshData() {
        try {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }
    /**
     * Returns exactly one row, and needs model to be non-null or the first !! throws. A non-empty
     * bio becomes the value with no hint. For bio "", value is null and the hint asks for a
     * company description instead.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = ArrayList<DataInfoModel>()
        val companyData = model!!.profileData
        var title: String = getString(R.string.post_prodam_description)
        val hint =
            if (model!!.profileData.bio.length > 0) null else AvtoVseApplication.cx.resources.getString(
                R.string.a_opishite_kompaniyu_dlya_vashih_klientov
            )
        val value: String? =
            if (model!!.profileData.bio.length > 0) model!!.profileData.bio else null
        var isMultiline = false
        var inputType: Int = 13
        var key: String = "description"
        var command = ""
        var isError = false
        val isEnabled = true

        // кнопка Отмены ввода данных
        val onClearValueCallback: MyCallback = MyCallback {
            // Clearing stores an empty string, so the next rebuild shows the hint again.
            model!!.profileData.bio = ""
        }
        // кнопка подтверждения вводимых данных
        val onChangeValueCallback: MyCallback = MyCallback { `object` ->
            val value = `object`.toString()
            // The entered object is stored in its toString form.
            model!!.profileData.bio = value
        }
        list.add(
            DataInfoModel(
                null, title, hint,
                key, value, isEnabled, inputType, isMultiline,
                command, isError,
                onClearValueCallback, onChangeValueCallback
            )
        )
        return list
    }

    override fun onShow() {

    }

    override fun validate() {

    }

    /**
     * Rebuilds the rows on every visibility change, whether the page is being shown or hidden.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        refreshData()
    }

    /**
     * Attaching to an activity that does not implement PageFragmentCallbacks fails with
     * ClassCastException. mCallbacks is needed by onCreate and is cleared again in onDetach.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    /**
     * Requires arguments holding ARG_KEY, as set by create. The page lookup and cast fail without
     * them. A model already set by create is kept. Only when it is null is it taken from the
     * activity, and it stays null unless the activity is a ReviewFragment.Callbacks returning a
     * CreateBusinessProfileModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as CompanyDescriptionPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateBusinessProfileModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View =
            inflater.inflate(R.layout.fragment_company_title, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout manager and adapter must be set before the first refreshData, which fills
        // listData through this adapter.
        val activity = getActivity()!!
        // below line is to add linear layout
        // manager for our recycler view.
        val manager = LinearLayoutManagerWithSmoothScroller(activity)

        // in below line we are setting layout manager to our recycler view.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false

        adapter = DataInfoListAdapter(activity, listData)
        // in below line we are setting adapter to
        // our recycler view.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter


        refreshData()
        // A click on a row of type 16 with key exactly "city_id" opens CrudListFragment with that
        // row's command. The picked Lists item then sets the row's value, text and error flag, and
        // also the model's city when a model exists.
        adapter.setOnClickListener { position, _ ->
            val item = listData[position]
            selectedPos = position
            if (item.type == 16) {
                if (item.key.equals("city_id", ignoreCase = false)) {
                    val commandListFromIntent = item.command
                    val dialog = CrudListFragment()
                    val data = Bundle()
                    data.putString("command", commandListFromIntent)
                    data.putString("from", "garage")
                    val listDialogFragment =
                        getActivity()!!.supportFragmentManager.beginTransaction()
                    dialog.arguments = data
                    dialog.show(
                        listDialogFragment,
                        "filter_brand"
                    )
                    dialog.setOnItemPostCardListener { `object`, _ ->
                        val item_cp: Lists = `object` as Lists
                        BaseActivity
                            .showLog("SelectedValue", item_cp.toString())
                        item.value = item_cp.identifier
                        item.txtValue = item_cp.title
                        item.error = false
                        adapter.notifyDataSetChanged()
                        if (model != null) {
                            model!!.profileData.city.identifier = item_cp.identifier
                            model!!.profileData.city.title = item_cp.title
                        }
                    }
                }

            }
        }
    }

    companion object {
        private const val ARG_KEY: String = "company_settings_fragment"
        /**
         * The key goes into the arguments, but the model is only assigned to the field and is not
         * in the Bundle. A fragment the system recreates therefore starts with a null model, and
         * onCreate then looks it up from the activity.
         */
        fun create(
            key: String,
            model: CreateBusinessProfileModel
        ): CompanyDescriptionFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment =
                CompanyDescriptionFragment()
            fragment.arguments = args
            fragment.model = (model)
            return fragment
        }
    }
}

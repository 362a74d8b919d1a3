/*
 * Shows a wizard page with one editable row for the user's profile name and writes edits straight
 * into the shared CreateProfileModel. The page and its key come from the host activity's
 * PageFragmentCallbacks. The model is normally set by create(); if it is missing, it is taken from
 * the activity's ReviewFragment.Callbacks. onViewCreated fills listData from getDataInfoAddCar()
 * and wires the adapter's click handler, which opens a CrudListFragment picker for a city row.
 */
package smf.kupiavto.mvp.sn.views.createProfile.chooseName

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import kotlinx.android.synthetic.main.fragment_carmodel.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileModel

class ProfileNameFragment : Fragment(), KaskoPageInterface {

    private var mPage: ProfileNamePage? = null

    private var mKey: String? = null

    private var model: CreateProfileModel? = null

    private var mCallbacks: PageFragmentCallbacks? = null

    private var selectedPos: Int = 0
    private var listData = ArrayList<DataInfoModel>()
    lateinit var adapter: DataInfoListAdapter

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Checking at attach time lets onCreate dereference mCallbacks with !!, because attach
        // runs before create.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This tests the fragment's host activity, not the passed context, and then casts the
        // context, so the cast on the next line fails if the context is not the callbacks object.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was not given arguments, for example when it was built without
        // create().
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        // The cast fails if the host returns a page of another type for this key.
        mPage = mCallbacks!!.onGetPage(mKey) as ProfileNamePage
        // create() sets model only as a field, not in the arguments Bundle, so it is null after
        // the system recreates the fragment; the activity is the fallback source then.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateProfileModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater
            .inflate(R.layout.fragment_carmodel, container, false)

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference to the host activity.
        mCallbacks = null
    }

    override fun validate() {

    }

    override fun onShow() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter holds listData itself, so the addAll below followed by notifyDataSetChanged
        // is what makes the rows appear.
        recyclerViewKaskoCarDetails.layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        recyclerViewKaskoCarDetails.isNestedScrollingEnabled = false
        adapter = DataInfoListAdapter(requireActivity(), listData)
        recyclerViewKaskoCarDetails.adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // The lambda's selectedPos parameter shadows the field, so the field is set explicitly
        // through this.
        adapter.setOnClickListener { selectedPos, obj ->
            val dataInfoModel = listData[selectedPos]
            this.selectedPos = selectedPos
            when {
                // City field opens the list picker dialog
                dataInfoModel.type == 16 && dataInfoModel.key.equals("city_id") -> {

                    // The picker receives the row's command and a fixed origin of "garage".
                    val config2 = Bundle()
                    config2.putString("command", dataInfoModel.command)
                    config2.putString("from", "garage")
                    val ft2 = requireActivity().supportFragmentManager.beginTransaction()
                    val dialogFragment2 = CrudListFragment()
                    dialogFragment2.arguments = config2
                    dialogFragment2.show(ft2, "filter_brand")
                    // A pick updates the row's id and label, clears its error flag, redraws the
                    // list, and copies both values into the model's city only when a model exists.
                    dialogFragment2.setOnItemPostCardListener { itemSelected, pos ->
                        itemSelected as Lists
                        BaseActivity.showLog("SelectedValue", itemSelected.toString())

                        dataInfoModel.value = itemSelected.identifier
                        dataInfoModel.txtValue = itemSelected.title
                        dataInfoModel.error = false
                        adapter.notifyDataSetChanged()
                        if (model != null) {
                            model!!.profileData.city.identifier = itemSelected.identifier
                            model!!.profileData.city.title = itemSelected.title
                        }
                    }
                }
            }



        }
    }


    /**
     * A model name equal to the a_bez_imeni resource counts as no name and becomes "". An absent
     * model gives "" too.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = ArrayList<DataInfoModel>()
        val name = if (model != null && model!!.profileData.name !=
                        AvtoVseApplication.cx.resources.getString(R.string.a_bez_imeni)) {
            model!!.profileData.name
        } else {
            ""
        }

        // The empty-name case swaps two arguments. With name "" the third argument is the
        // a_vvedite_vashe_imya prompt and the fifth is null; with a name, the third is null and
        // the fifth is the name.
        list.add(
            DataInfoModel(
                null,
                AvtoVseApplication.cx.resources.getString(R.string.field_name),
                if (name.isEmpty()) {
                    AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_vashe_imya)
                } else {
                    null
                },
                "title",
                if (name.isEmpty()) {
                    null
                } else {
                    name
                },
                true,
                12,
                false,
                "",
                false,
                {
                    // This lambda and the next both address listData[0] because the list has a
                    // single row. Each does nothing when model is null.
                    if (model != null) {
                        model!!.profileData.name = ""
                        listData[0].value = ""
                        listData[0].txtValue = ""
                    }
                },
                {
                    if (model != null) {
                        // The model and the row's value and text all take the same string, so they
                        // stay in step.
                        model!!.profileData.name = it.toString()
                        listData[0].value = it.toString()
                        listData[0].txtValue = it.toString()
                    }
                }
            )
        )

        return list
    }

    companion object {
        private val ARG_KEY = "post_car_tech_details"

        /**
         * Only the key goes into the arguments; the model is attached as a field.
         */
        fun create(key: String, model: CreateProfileModel): ProfileNameFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = ProfileNameFragment()
            fragment.arguments = args
            fragment.model = model

            return fragment
        }
    }


}

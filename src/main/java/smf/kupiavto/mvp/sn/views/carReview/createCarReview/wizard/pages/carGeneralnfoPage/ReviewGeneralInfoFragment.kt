/*
 * Shows one wizard page with a single editable "description" row that is kept in sync with the
 * review model's descriptionText. It also opens a city picker for rows of type 16 keyed "city_id".
 * create() puts the page key in the arguments and hands the model over directly. onAttach requires
 * the activity to implement PageFragmentCallbacks, and onCreate then resolves the page by that
 * key. onViewCreated wires a DataInfoListAdapter over listData, fills it from getDataInfoAddCar,
 * and handles row clicks by writing the choice into both the row and the model's post.
 */
package smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carGeneralnfoPage

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel

class ReviewGeneralInfoFragment : Fragment(), KaskoPageInterface {
    private var mKey: String? = null
    private var mPage: ReviewGeneralInfoPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var selectedPos = 0
    lateinit var adapter: DataInfoListAdapter
    private var listData = ArrayList<DataInfoModel>()
    private var model: CreateCarReviewWizardModel? = null

    companion object {
        private const val ARG_KEY = "post_car_model"
        fun create(key: String, model: CreateCarReviewWizardModel): ReviewGeneralInfoFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = ReviewGeneralInfoFragment()
            fragment.arguments = args

            // The model is kept only in this field, not in the arguments Bundle, so a fragment
            // recreated by the system starts with it null. onCreate handles that case.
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
        // Arguments must have been set by create(); otherwise the !! throws.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as ReviewGeneralInfoPage
        // Fallback: ask the activity for its model. This leaves null if the activity is not a
        // ReviewFragment.Callbacks or returns another model type, and later model!! uses would
        // then throw.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarReviewWizardModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_post_info,
            container, false
        )


        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManagerWithSmoothScroller(this.activity!!)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).isNestedScrollingEnabled =
            false
        adapter = DataInfoListAdapter(this.activity!!, listData)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).adapter = adapter
        // Rows are added after the adapter is built, and the notifyDataSetChanged call below
        // refreshes the adapter once they are in.
        listData.addAll(getDataInfoAddCar())

        adapter.notifyDataSetChanged()

        // pos indexes listData, and selectedPos keeps the last clicked row.
        adapter.setOnClickListener { pos, e ->

            selectedPos = pos

            val data = listData[pos]

            // 16: item opens a selection dialog
            if (data.type == 16){
                if(data.key == "city_id") {
                    val bundle = Bundle()
                    bundle.putString("command", data.command)
                    bundle.putString("from", "garage")
                    val fm: FragmentTransaction = activity!!.supportFragmentManager.beginTransaction()

                    val f: CrudListFragment = CrudListFragment()
                    f.arguments = bundle
                    f.show(fm, "filter_brand")

                    // When an item is picked, the chosen Lists item updates the clicked row
                    // (value, display text, error cleared) and the model's post city, so the row
                    // and the post stay matched.
                    f.setOnItemPostCardListener { json, message ->
                        val selectedValue = json as Lists
                        BaseActivity.showLog("SelectedValue", selectedValue.toString())

                        data.value = selectedValue.identifier
                        data.txtValue = selectedValue.title
                        data.error = false
                        adapter.notifyDataSetChanged()

                        model!!.post.city.identifier = selectedValue.identifier
                        model!!.post.city.title = selectedValue.title

                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // onShow runs on each attach; its body is empty.
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }


    fun getDataInfoAddCar(): ArrayList<DataInfoModel>{
        val list = ArrayList<DataInfoModel>()

        val sharedPref = PreferenceHelper.defaultPrefs(activity!!)
        sharedPref.getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")


        // The hint is set only while descriptionText is empty, and the value only while it is not.
        // For example, "" gives the prompt string and a null value. The first callback clears
        // descriptionText, and the second stores data.toString() into it.
        list.add(
            DataInfoModel(
                null,
                AvtoVseApplication.cx.resources.getString(R.string.a_obschaya_otsenka_avto),
                if (model!!.descriptionText.isEmpty()) AvtoVseApplication.cx.resources.getString(R.string.a_rasskazhite_podrobnee_o_vashih_obschih_oschuscheniyah_ob_avto) else null,
                "description",
                if (model!!.descriptionText.isNotEmpty()) model!!.descriptionText  else null,
                true,
                13,
                false,
                "",
                false,
                { pos ->
                    model!!.descriptionText = ""
                },
                { data ->
                    model!!.descriptionText = data.toString()
                }
            )
        )


        return list
    }

    override fun onShow() {
    }

    /**
     * The body is empty, so this page adds no validation of its own.
     */
    override fun validate() {

    }


}

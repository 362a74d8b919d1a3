/*
 * Shows the review's pluses, minuses and repairs as three editable rows in a RecyclerView, and
 * each row writes its text straight into the shared CreateCarReviewWizardModel. Calls must come in
 * order: create supplies the key and model, onAttach stores the host as PageFragmentCallbacks,
 * onCreate finds the ReviewInfoPage and, if needed, the model, and onViewCreated fills the list. A
 * click on a city row opens a CrudListFragment whose pick is copied to both the row and the
 * model's post city.
 */
package smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carInfoPage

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

class ReviewInfoFragment : Fragment(), KaskoPageInterface {

    private var mKey: String? = null
    private var mPage: ReviewInfoPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    lateinit var adapter: DataInfoListAdapter

    private var selectedPos = 0

    private var model: CreateCarReviewWizardModel? = null
    private val listData = ArrayList<DataInfoModel>()
    /**
     * Needs model set, so it runs only after onCreate. A row gets its hint only while its field is
     * empty, and the saved text otherwise: with plusText "good engine" the pluses row gets a null
     * hint and "good engine" as text. Of the two lambdas, the first empties the field and the
     * second stores the argument's toString().
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val carcyle = ArrayList<DataInfoModel>()
        val sharedPreference = PreferenceHelper.defaultPrefs(activity!!)
        sharedPreference.getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "\u20b8")
        val value = ""


        val carPluses = AvtoVseApplication.cx.resources.getString(R.string.a_plyusy)
        val carPluseshint = if (model!!.plusText.isEmpty()) AvtoVseApplication.cx.resources.getString(R.string.a_rasskazhite_podrobnee_o_plyusah_i_preimuschestvah_avto) else null
        val carPlusOptionsTxt = if (model!!.plusText.isNotEmpty()) model!!.plusText else null
        carcyle.add(DataInfoModel(null, carPluses, carPluseshint, "description", carPlusOptionsTxt,true, 13, false, value,
            false, {
                model!!.plusText = ""
            }, {
                model!!.plusText = it.toString()
            }
        ))

        val minuses = AvtoVseApplication.cx.resources.getString(R.string.a_minusy)
        val minuseshint = if (model!!.minusText.isEmpty()) AvtoVseApplication.cx.resources.getString(R.string.a_rasskazhite_podrobnee_o_minusah_avto) else null
        val carMinusOptionsTxt = if (model!!.minusText.isNotEmpty()) model!!.minusText else null
        carcyle.add(DataInfoModel(null, minuses, minuseshint, "description", carMinusOptionsTxt,true, 13, false, value,
            false, {
                model!!.minusText = ""
            }, {
                model!!.minusText = it.toString()
            }
        ))

        val repair = AvtoVseApplication.cx.resources.getString(R.string.a_neispravnosti)
        val repairhint = if (model!!.repairText.isEmpty()) AvtoVseApplication.cx.resources.getString(R.string.a_rasskazhite_chto_vam_prihodilosi_remontirovati) else null
        val carRepairOptionsTxt = if (model!!.repairText.isNotEmpty()) model!!.repairText else null
        carcyle.add(DataInfoModel(null, repair, repairhint, "description", carRepairOptionsTxt,true, 13, false, value,
            false, {
                model!!.repairText = ""
            }, {
                model!!.repairText = it.toString()
            }
        ))

        return carcyle
    }

    /**
     * Deprecated overload; it rejects a host that is not PageFragmentCallbacks, since onCreate
     * needs that host to look up the page.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws unless arguments were set, as create does; mCallbacks must already come from
        // onAttach, and the cast fails if the key maps to another page type.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as ReviewInfoPage
        // create sets model only as a field, so a fragment rebuilt by the system has none; it then
        // comes from the activity's onGetModel, and stays null if the activity is not a
        // ReviewFragment.Callbacks or returns another model type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarReviewWizardModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val rootView =
            inflater.inflate(R.layout.fragment_post_info, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference so the detached fragment no longer holds it.
        mCallbacks = null

    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val linearLayoutManager =
            LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).layoutManager = linearLayoutManager

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).isNestedScrollingEnabled = false
        // The adapter exists before the rows are added, so notifyDataSetChanged below is what
        // makes it draw them.
        adapter = DataInfoListAdapter(activity!!, listData)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).adapter = adapter

        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
        adapter.setOnClickListener { position, _ ->
            val item: Any = listData[position]
            // This row shadows the wizard-model field, which is why the wizard model is reached
            // below as this.model.
            val model: DataInfoModel = item as DataInfoModel

            selectedPos = position

            // 16 is the clickable list item type; only the city row opens the picker
            if (model.type == 16 && model.key.equals("city_id")) {
                val args = Bundle()
                args.putString("command", model.command)
                args.putString("from", "garage")
                val transaction: FragmentTransaction =
                    activity!!.supportFragmentManager.beginTransaction()
                val edit = CrudListFragment()
                edit.arguments = args
                edit.show(transaction, "filter_brand")
                // Data must be a Lists or the cast throws. The row takes its identifier as value
                // and title as text, loses its error flag and is redrawn, and the same pair is
                // written to the wizard model's post city so the choice outlives the list.
                edit.setOnItemPostCardListener { data, _ ->
                    val dataModel: Lists = data as Lists
                        BaseActivity.showLog("SelectedValue", dataModel.toString())
                        model.value = dataModel.identifier
                        model.txtValue = dataModel.title
                        model.error = false
                        adapter.notifyDataSetChanged()
                        this.model!!.post.city.identifier = dataModel.identifier
                        this.model!!.post.city.title = dataModel.title
                }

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


    override fun validate() {

    }

    override fun onShow() {

    }

    companion object {
        private val ARG_KEY = "post_car_model"
        /**
         * Only the key goes into the arguments and survives recreation; the model is held as a
         * field, which is why onCreate falls back to the activity.
         */
        fun create(key: String, model: CreateCarReviewWizardModel): ReviewInfoFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = ReviewInfoFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}

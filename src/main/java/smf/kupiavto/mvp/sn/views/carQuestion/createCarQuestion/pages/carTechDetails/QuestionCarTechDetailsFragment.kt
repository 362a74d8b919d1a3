/*
 * Shows the car's fuel, gearbox, drive and body choices as one wizard page and writes each pick
 * back into the shared wizard model. The activity supplies the page through PageFragmentCallbacks.
 * The model comes from create or, when that is absent, from the activity through
 * ReviewFragment.Callbacks. onViewCreated builds the rows from model.post.car with
 * getDataInfoAddCar, and a row click opens BaseActivity.showCrudList, whose answer updates both
 * the row and the model. setUserVisibleHint rebuilds the rows from the model on each visibility
 * change once they have been filled.
 */
package smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.pages.carTechDetails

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
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel

class QuestionCarTechDetailsFragment : Fragment(), KaskoPageInterface {
    private var mKey: String? = null
    private var mPage: QuestionCarTechDetailsPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Set in onViewCreated; reading it earlier throws, which is why setUserVisibleHint only
     * touches it after listData has rows.
     */
    lateinit var adapter: DataInfoListAdapter
    /**
     * Index of the row last clicked in the list.
     */
    private var selectedPos: Int=0
    /**
     * Wizard model whose post.car holds the four selections; set by create, or in onCreate from
     * the activity when still null, and dereferenced with !! everywhere after that.
     */
    private var model: CreateCarQuestionWizardModel?= null
    /**
     * Handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than being replaced.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()

    /**
     * Builds four rows in fixed order (fuel, gearbox, drive, body) from model.post.car and needs
     * model to be non-null. An identifier of 0 counts as not chosen: gasolineType.identifier 0
     * gives the prompt string as text and a null value, while 5 gives the stored title and the
     * value 5.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val data: ArrayList<DataInfoModel> = ArrayList()

        var key = "crudListGasolineType"
        var title = getString(R.string.toplivo)
        var value: Int? = model!!.post.car.gasolineType.identifier
        var txtValue = if (value != 0) model!!.post.car.gasolineType.title else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_topliva)
        // Mapped to null only after txtValue is chosen, because the text test needs the raw 0.
        value = if (value != 0) value else null

        // The *_id string in each row must match the one the click handler compares when saving,
        // or a pick will not reach the model.
        data.add(
            DataInfoModel(
                key,
                title,
                txtValue,
                "gasolineType_id",
                value,
                true,
                16,
                false,
                "",
                false
            )
        )

        key = "crudListTransmissionType"
        title = getString(R.string.karobka)
        value = model!!.post.car.transmissionType.identifier
        txtValue = if (value != 0) model!!.post.car.transmissionType.title else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_korobki_peredach)
        value = if (value != 0) value else null

        data.add(
            DataInfoModel(
                key,
                title,
                txtValue,
                "transmissionType_id",
                value,
                true,
                16,
                false,
                "",
                false
            )
        )

        key = "crudListWheelType"
        title = getString(R.string.privod)
        value = model!!.post.car.wheelType.identifier
        txtValue = if (value != 0) model!!.post.car.wheelType.title else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_privoda)
        value = if (value != 0) value else null

        data.add(
            DataInfoModel(
                key,
                title,
                txtValue,
                "wheelType_id",
                value,
                true,
                16,
                false,
                "",
                false
            )
        )

        key = "crudListCarBody"
        title = getString(R.string.kuzov)
        value = model!!.post.car.carBody.identifier
        txtValue = if (value != 0) model!!.post.car.carBody.title else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_kuzova)
        value = if (value != 0) value else null

        data.add(
            DataInfoModel(
                key,
                title,
                txtValue,
                "carBody_id",
                value,
                true,
                16,
                false,
                "",
                false
            )
        )
        return data
    }

    /**
     * Older Activity overload of onAttach; it stores the activity as mCallbacks and throws if the
     * activity does not implement PageFragmentCallbacks.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Activity 에 attach 될 때 callbacks(PageFragmentCallbacks)를 얻음
        if (activity is PageFragmentCallbacks) {
            mCallbacks = activity
        } else {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // arguments must have been set by create; the key selects this page from the activity's
        // wizard.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as QuestionCarTechDetailsPage
        // Falls back to the activity only when create gave no model; the as? casts leave model
        // null if the activity is not a ReviewFragment.Callbacks or returns another model type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarQuestionWizardModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to a detached activity; onAttach sets it
        // again before the next onCreate.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false


        // The adapter is created over the still-empty list, which is then filled and notified so
        // the rows show the model's current values.
        adapter = DataInfoListAdapter(activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener(object : UniversalClickListener {
            override fun onListClick(pos: Int, values: Any?) {
                // pos indexes listData directly, so the rows and the list must stay in the same
                // order.
                val dataModel = listData[pos]
                selectedPos = pos

                // Only type 16 rows open a selection list; clicks on any other type are ignored.
                when(dataModel.type) {
                    16 -> {
                        BaseActivity.showCrudList(
                            this@QuestionCarTechDetailsFragment.requireContext(),
                            layoutInflater,
                            dataModel.command,
                            dataModel.txtValue,
                            dataModel.title,
                            dataModel.key,
                            object : BaseActivity.Companion.onClickStringTitleListener {
                                // The picked item arrives as Any? and is cast to Lists. The row is
                                // updated and redrawn before the model write.
                                override fun onClick(model: Any?) {
                                    val listsModel: Lists = model as Lists
                                    dataModel.value = listsModel.identifier
                                    dataModel.txtValue = listsModel.title
                                    adapter.notifyDataSetChanged()
                                    // сохраняем Data в wizard model
                                    if(dataModel.key.equals("carBody_id", false)){
                                       this@QuestionCarTechDetailsFragment.model!!.post.car.carBody.identifier = listsModel.identifier!!
                                       this@QuestionCarTechDetailsFragment.model!!.post.car.carBody.title = listsModel.title!!
                                    } else if(dataModel.key.equals("gasolineType_id", false)){
                                       this@QuestionCarTechDetailsFragment.model!!.post.car.gasolineType.identifier =  listsModel.identifier!!
                                       this@QuestionCarTechDetailsFragment.model!!.post.car.gasolineType.title =  listsModel.title!!
                                    } else if(dataModel.key.equals("transmissionType_id", false)){
                                       this@QuestionCarTechDetailsFragment.model!!.post.car.transmissionType.identifier =  listsModel.identifier!!
                                       this@QuestionCarTechDetailsFragment.model!!.post.car.transmissionType.title =  listsModel.title!!
                                    }else if(dataModel.key.equals("wheelType_id", false)){
                                       this@QuestionCarTechDetailsFragment.model!!.post.car.wheelType.identifier =  listsModel.identifier!!
                                       this@QuestionCarTechDetailsFragment.model!!.post.car.wheelType.title =  listsModel.title!!
                                    }
                                }
                            }
                        )
                    }
                }
            }
        })
    }

    override fun onShow() {

    }

    override fun validate() {

    }
    /**
     * Reloads the rows from the model on each visibility change so values set elsewhere appear.
     * The empty-list check skips this before onViewCreated, when adapter is not yet initialised.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!listData.isEmpty()) {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        }
    }


    // Activity 에 attach 될 때 Activity 에서 callbacks 를 얻는다.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tests activity but casts context; both refer to the hosting activity once attached.
        // onShow is then called, and its body is empty.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException(
                "Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks

        onShow()
    }

    companion object {
        private const val ARG_KEY = "post_car_tech_details"


        /**
         * Puts the page key into arguments for onCreate and hands the model over directly. The
         * model is not in the Bundle, so a recreated fragment gets it from the activity in
         * onCreate instead.
         */
        fun create(key: String, model: CreateCarQuestionWizardModel): QuestionCarTechDetailsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = QuestionCarTechDetailsFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

}

/*
 * Shows one step of a car-creation wizard where the user enters the car's mileage and can pick
 * values from selection dialogs. The host activity supplies the page object by key, and a shared
 * CreateCarModel receives every edit. getDataInfoAddCar builds rows from the model,
 * DataInfoListAdapter shows them, and the row actions and the click handler write changes back
 * into the model.
 */
package smf.kupiavto.mvp.garage.wizard.carState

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
import smf.kupiavto.mvp.garage.wizard.CreateCarModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarStateFragment : Fragment(), KaskoPageInterface {
    companion object {
        private const val ARG_KEY = "post_car_tech_details"
        /**
         * Only the key goes into the arguments bundle. The model is set directly on the instance,
         * so a fragment the system rebuilds from its arguments starts with a null model, which is
         * why onCreate has a fallback.
         */
        fun create(key: String, model: CreateCarModel): CarStateFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CarStateFragment()
            fragment.arguments = args
            fragment.model=model
            return fragment
        }
    }

    private var mKey: String? = null

    private var mPage: CarStatePage? = null

    private var mCallbacks: PageFragmentCallbacks? = null

    lateinit var adapter: DataInfoListAdapter
    private var listData = ArrayList<DataInfoModel>()

    private  var model: CreateCarModel? = null

    private  var selectedPos = 0


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity must implement PageFragmentCallbacks because onCreate looks up the
        // page through it. Any other host makes attaching fail with ClassCastException.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKey = arguments!!.getString(ARG_KEY)
        // The key must map to a CarStatePage, or this cast throws.
        mPage = mCallbacks!!.onGetPage(mKey) as CarStatePage
        // When create did not set a model, for example after the fragment is rebuilt from its
        // arguments alone, this falls back to the model held by the host activity.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarModel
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
        // Drops the activity reference so the detached fragment no longer holds it.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val llm = LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = llm
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false
        // The adapter is attached before any rows are added. notifyDataSetChanged then makes it
        // show the rows built from the model.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener { position, obj ->
            val item = listData[position]
            // Remembers which row was tapped.
            selectedPos = position
            when(item.type){
                // crud list item: open the selection dialog
                16 ->{
                    val inflater = layoutInflater
                    // The result callback receives the chosen entry as a Lists object. Its
                    // identifier becomes the row's value and its title becomes the shown text.
                    BaseActivity.showCrudList(context!!, inflater, item.command, item.txtValue, item.title, item.key) { obj ->
                        val lists = obj as Lists
                        item.value = lists.identifier
                        item.txtValue = lists.title
                        adapter.notifyDataSetChanged()
                        // Only the carState_id and color_id keys are copied into the model; any
                        // other key updates only the row.
                        if (item.key.equals("carState_id")){
                            model!!.car.carState.identifier=lists.identifier
                            model!!.car.carState.title=lists.title
                        }
                        else if (item.key.equals("color_id")){
                            model!!.car.color.identifier=lists.identifier
                            model!!.car.color.title=lists.title
                        }
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Repeats the host check of the Activity overload and then calls onShow, which does
        // nothing in this class.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks?
        onShow()
    }

    /**
     * Builds a new list of rows from the current model on each call and leaves listData untouched.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = ArrayList<DataInfoModel>()


        var mileageText =AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_probeg_vashego_avto)
        var txtValue: String? = null
        var colorText =AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tsvet_avto)
        var colorValue: String? = null

        if (model != null) {
            if (model!!.car != null) {
                // A mileage of 0 counts as not entered, so the row shows the input hint and has a
                // null value. A mileage of 85000 would show and store "85000".
                if (model!!.car.mileage != 0) {
                    mileageText = model!!.car.mileage.toString()
                    txtValue = mileageText
                }
                if (model!!.car.color!=null){
                    // The color counts as chosen only when its identifier is above 0. Then
                    // colorText and colorValue take its title and identifier.
                    if (model!!.car.color.identifier>0){
                        colorText = model!!.car.color.title
                        colorValue = model!!.car.color.identifier.toString()
                    }
                }
            }
        }

        list.add(DataInfoModel(null,
                getString(R.string.probeg_dot),//title
                mileageText,//txtValue
                "mileage",//key
                txtValue,//value
                true,//enable
                1,//numeric
                false,//isPass
                "",//selectedData
                false,//useCheckButton
                {//positiveAction
                    // Resets the mileage to 0. listData[0] is this row because it is the first and
                    // only row added to the list.
                    model!!.car.mileage = 0
                    listData[0].value = "0"
                    listData[0].txtValue = "0"
                }, {//negativeAction
                    // Input that is not an integer, such as "abc", makes toInt throw, so the
                    // mileage becomes 0. Input "120000" sets it to 120000 and shows "120000".
                    var value=0
                    try {
                        value = (it as String).toInt()
                    }
                    catch (ignored: Exception){}
                    model!!.car.mileage =value
                    listData[0].value = value.toString()
                    listData[0].txtValue = value.toString()
                }))

        return list
    }

    /**
     * Left empty; CarStatePage.isCompleted checks whether this step is complete.
     */
    override fun validate() {

    }

    override fun onShow() {
    }

}

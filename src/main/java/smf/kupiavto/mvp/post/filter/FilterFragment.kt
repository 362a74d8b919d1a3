/*
 * Shows a full-screen dialog where the user edits a list of filter rows and sends the result back
 * to the hosting activity. The rows come from the fragment arguments, or from the activity when
 * the passed list is empty, and DataInfoListAdapter draws them. Tapping a row opens a picker
 * chosen by the row's type and key. Each picker callback writes value and txtValue into the row,
 * refreshes the adapter and calls the presenter's updateButtonCount. The presenter answers through
 * onLoaded, which stores the JSON parameters and the found count. The result button forwards them
 * to mCallback only when that count is above zero.
 */
package smf.kupiavto.mvp.post.filter

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.my_filter_fragment.*
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.DataInfoListAdapter
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.fragment.SingleCrudListFragment
import smf.kupiavto.interfaces.OnFilterChangedListener
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.SearchPostCountModel

/**
 * Acts as the view for FilterContract and as the clear listener for the adapter's rows. Its fields
 * are the shared state that every picker callback and presenter answer reads or writes.
 */
class FilterFragment : DialogFragment(), FilterContract.FilterView, DataInfoListAdapter.DataInfoListInterface {
    /**
     * Created in onViewCreated. Any call before that throws, because the property is lateinit.
     */
    private lateinit var mPresenter: FilterContract.FilterPresenter
    /**
     * The adapter gets this same list instance in initRv. Rows changed in place show up after
     * notifyDataSetChanged. Giving the field a new list after initRv would cut it off from the
     * adapter.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private lateinit var adapterData: DataInfoListAdapter
    /**
     * Zero means no brand is chosen. A non-zero value is needed to open the model_id picker and is
     * passed to it as child_value.
     */
    private var brandId: Int = 0
    /**
     * Set only in onLoaded. The result button does nothing while it is zero or below.
     */
    private var foundPost: Int = 0
    /**
     * Filter parameters from the last onLoaded. They are handed to mCallback together with the
     * rows; null until the first answer arrives.
     */
    private var jsonFilterParam : JSONObject? = null
    /**
     * Read from the "type" argument. Sent with every recount and with the final callback.
     */
    private var postType = 0
    /**
     * Set from the host activity in onAttach. It receives the chosen filter when the result button
     * is pressed.
     */
    var mCallback : OnFilterChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because it has to be in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.my_filter_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // A new presenter is made for each created view and detached again in onDestroyView.
        mPresenter = FilterPresenter()
        mPresenter.attachView(this)

        // The order matters. initData fills listData before initRv hands it to the adapter, and
        // initRv creates adapterData before initListeners uses it.
        initData()
        initRv()
        initListeners()//INIT EACH LINE LISTENER CLICK
        // Asks for a first count, so the result button becomes usable before the user changes any
        // row.
        mPresenter.updateButtonCount(postType, listData)
    }

    override fun onDestroyView() {
        // Detaching before super stops the presenter from reaching the view after the view is torn
        // down.
        mPresenter.detach()
        super.onDestroyView()
    }

    private fun initData() {
        // With no arguments, all defaults stay: type 0, an empty list and brandId 0.
        arguments?.let {
            //access data in args with key name
            postType = arguments?.getInt("type")!!
            listData = arguments?.getSerializable("filterData") as ArrayList<DataInfoModel>
            if(listData.isEmpty()){
                // An empty passed list is filled with the activity's default filter rows, so the
                // adapter always gets something to show.
                listData.addAll((activity as BaseActivity).getDataInfoFilterPost())
            }else{
                // The first row is treated as the brand row. Its value is turned into the starting
                // brandId: a value of 12 gives "12" and then 12.
                if(listData[0].value != null){
                    val brandIdValue = listData[0].value.toString()
                    brandId = brandIdValue.toInt()
                }else{
                    brandId = 0
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        //full means dialog size lauout algin with parent size
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    /**
     * LISTNERS call FUNCTION
     */
    private fun initListeners(){
        // Closing with this button leaves mCallback untouched, so the activity keeps its earlier
        // filter.
        imageButtonDismissDialog.setOnClickListener {
            dismiss()
        }
        buttonFilterResult.setOnClickListener {
            // The filter is sent only after onLoaded has reported at least one matching post.
            // Otherwise the press is ignored and the dialog stays open.
            if (foundPost > 0){
                mCallback!!.onFilterChanged(jsonFilterParam, postType, listData)
                dismiss()
            }
        }
        // The cast throws if the host is not a BaseActivity. The picker helpers used below all
        // come from it.
        val mActivity = activity as BaseActivity
        // Clear events from the adapter's rows come back to onItemClearedListener in this
        // fragment.
        adapterData.setOnItemClearListener(this)
        //WE ADD LISTENER TO EACH ITEM JUST CLICK
        adapterData.setOnClickListener { position, _ ->
            val model = listData[position]
            // Type 0 rows are routed by key. Types 9 and 10 use range pickers. Rows of any other
            // type do nothing when tapped.
            when (model.type){
                0 -> {
                    //CHECK IF PRICE || ENTER YEAR
                    if (model.key == "year") {
                        // Year rows take an Int from the number picker and store it as both the
                        // value and its text.
                        mActivity.showSingleNumberPicker(requireActivity(), model.title) { selected ->
                            val itemValue = selected as Int
                            model.value = itemValue
                            model.txtValue = itemValue.toString()
                            model.error = false
                            adapterData.notifyDataSetChanged()
                            mPresenter.updateButtonCount(postType, listData)
                        }
                    }else{
                        // Price and mileage come back as a string and are stored as an Int. For
                        // example, "150000" gives the value 150000 and the text "150000".
                        if (model.key == "price" || model.key == "mileage"){
                            mActivity.showNumberInputDialog(
                                    requireActivity(), model.title, model.value.toString()) { selected ->
                                val itemValue = selected as String
                                model.value = itemValue.toInt()
                                model.txtValue = itemValue
                                model.error = false
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }else {
                            // Volume comes back as a string and is stored as a Double. For
                            // example, "1.6" gives 1.6, while the text keeps "1.6".
                            if (model.key == "volume") {
                                mActivity.volumeSinglePicker(
                                        requireActivity(), model.title, model.value
                                ) { selected ->
                                    val selectedItemValue = selected as String
                                    model.value = selectedItemValue.toDouble()
                                    model.txtValue = selectedItemValue
                                    model.error = false
                                    adapterData.notifyDataSetChanged()
                                    mPresenter.updateButtonCount(postType, listData)
                                }
                            } else {//CHECK VIN FUNCTION HERE
                                // The vin and desc rows use the same number input as price. The
                                // returned string is stored through toInt.
                                if (model.key == "vin" || model.key == "desc"){
                                    mActivity.showNumberInputDialog(
                                            requireActivity(), model.title, model.value.toString()) { selected ->
                                        val itemValue = selected as String
                                        model.value = itemValue.toInt()
                                        model.txtValue = itemValue
                                        model.error = false
                                        adapterData.notifyDataSetChanged()
                                        mPresenter.updateButtonCount(postType, listData)
                                    }
                                }else {
                                    // The boolean from the radio dialog becomes the value. The
                                    // label shown is chosen from it: true gives the left-wheel
                                    // string, false the right-wheel string.
                                    if (model.key == "wheelOnLeft"){
                                        mActivity.showRadioButton(requireActivity(),
                                                model.title,
                                                model.txtValue,
                                                getString(R.string.wheelOnLeft),
                                                getString(R.string.wheelOnRight)
                                                ){value->
                                            val radioValue = value as Boolean
                                            model.value = radioValue
                                            model.error = false
                                            if(radioValue) {
                                                model.txtValue = getString(R.string.wheelOnLeft)
                                            }else{
                                                model.txtValue = getString(R.string.wheelOnRight)
                                            }
                                            adapterData.notifyDataSetChanged()
                                            mPresenter.updateButtonCount(postType, listData)
                                        }
                                    }else {

                                        // These four keys share one yes/no radio dialog. True is
                                        // stored with the yes label and false with the no label.
                                        if (model.key == "customsCleared" || model.key == "inStock"
                                                || model.key == "isMetallic" || model.key == "isFrosted") {
                                            mActivity.showRadioButton(requireActivity(),
                                                    model.title,
                                                    model.txtValue,
                                                    getString(R.string.yes),
                                                    getString(R.string.no)
                                            ) { value ->
                                                val radioValue = value as Boolean
                                                model.value = radioValue
                                                model.error = false
                                                if (radioValue) {
                                                    model.txtValue = getString(R.string.yes)
                                                } else {
                                                    model.txtValue = getString(R.string.no)
                                                }
                                                adapterData.notifyDataSetChanged()
                                                mPresenter.updateButtonCount(postType, listData)
                                            }
                                        } else {
                                            // The brand picker is a SingleCrudListFragment. It
                                            // gets the row's command and onlyCities set to false.
                                            if (model.key == "brand_id") {
                                                //add other var for search
                                                val bundle = Bundle()
                                                bundle.putString("command", model.command)
                                                bundle.putBoolean("onlyCities", false)

                                                // This fragment's own fragmentManager runs the
                                                // transaction, so the picker opens on top of this
                                                // dialog.
                                                val ft = fragmentManager?.beginTransaction()
                                                //SingleCrudListFragment should have default constructor for avoid error
                                                val dialogFragment = SingleCrudListFragment()
                                                dialogFragment.arguments = bundle
                                                dialogFragment.show(ft!!, "filter_brand")

                                                // The listener is attached after show(). It fires
                                                // only on a later selection, so it is already in
                                                // place when the user picks.
                                                dialogFragment.setOnItemPostCardListener { selected, _ ->
                                                    val selectedItem = selected as Lists
                                                    BaseActivity.showLog("SelectedValue", selectedItem.toString())
                                                    // Storing the chosen identifier here lets the
                                                    // model_id branch open its picker and limit it to
                                                    // this brand.
                                                    brandId = selectedItem.identifier
                                                    model.value = selectedItem.identifier
                                                    model.txtValue = selectedItem.title
                                                    //IF SELECTED ANOTHER BRAND ID THEN MODEL ID SHOULD RESET
                                                    if (listData[1].value != null) {
                                                        listData[1].value = null
                                                        listData[1].txtValue =
                                                                ""
                                                    }
                                                    adapterData.notifyDataSetChanged()
                                                    mPresenter.updateButtonCount(postType, listData)
                                                }
                                            } else {
                                                if (model.key == "model_id") {
                                                    // The model list depends on the brand. Without a
                                                    // brand, only a toast is shown and no picker opens.
                                                    if (brandId != 0) {
                                                        //add other var for search
                                                        val bundle = Bundle()
                                                        bundle.putString("command", model.command)
                                                        // child_key and child_value pass the chosen brand to
                                                        // the picker, for example brand_id = 12.
                                                        bundle.putString("child_key", "brand_id")
                                                        bundle.putInt("child_value", brandId)

                                                        val ft = fragmentManager?.beginTransaction()
                                                        val dialogFragment =
                                                                SingleCrudListFragment()
                                                        dialogFragment.arguments = bundle
                                                        dialogFragment.show(ft!!, "filter_brand")

                                                        dialogFragment.setOnItemPostCardListener { selected, _ ->
                                                            val selectedItem = selected as Lists
                                                            BaseActivity.showLog(
                                                                    "SelectedValue", selectedItem.toString()
                                                            )
                                                            model.value = selectedItem.identifier
                                                            model.txtValue = selectedItem.title
                                                            adapterData.notifyDataSetChanged()
                                                            mPresenter.updateButtonCount(postType, listData)
                                                        }
                                                    } else {
                                                        BaseActivity.showToast(requireActivity(),
                                                                getString(R.string.first_choose_brand)
                                                        )
                                                    }
                                                } else {
                                                    // City rows use CrudListFragment instead of
                                                    // SingleCrudListFragment. The selection is handled
                                                    // differently depending on whether the item carries
                                                    // a brand part.
                                                    if (model.key == "city_id") {
                                                        //add other var for search
                                                        val bundle = Bundle()
                                                        bundle.putString("command", model.command)
                                                        bundle.putBoolean("onlyCities", false)

                                                        val ft = fragmentManager?.beginTransaction()
                                                        val dialogFragment = CrudListFragment()
                                                        dialogFragment.arguments = bundle
                                                        dialogFragment.show(ft!!, "filter_brand")

                                                        dialogFragment.setOnItemPostCardListener { selected, _ ->
                                                            val selectedItem = selected as Lists
                                                            BaseActivity.showLog("SelectedValue", selectedItem.toString())
                                                            //it gives multiple values to filter need to save cityIdString separately
                                                            //by separating by some char for example ","
                                                            if(selectedItem.brand.title.isNotEmpty()){
                                                                model.value = "${selectedItem.identifier},${selectedItem.brand.identifier}"

                                                                model.txtValue =
                                                                        selectedItem.brand.title + "," + selectedItem.title
                                                            }else{
                                                                // Without a brand title, only the item's own
                                                                // identifier and title are stored.
                                                                model.value = selectedItem.identifier

                                                                model.txtValue =
                                                                        selectedItem.title
                                                            }
                                                            adapterData.notifyDataSetChanged()
                                                            mPresenter.updateButtonCount(postType, listData)
                                                        }
                                                    } else {
                                                        //show ListView with CRUD!!!
                                                        BaseActivity.showCrudList(
                                                                requireActivity(),
                                                                mActivity.layoutInflater,
                                                                model.command,
                                                                model.txtValue,
                                                                model.title,
                                                                model.key
                                                        ) { selected ->
                                                            val selectedItem = selected as Lists
                                                            // The generic list follows the same packing as the
                                                            // city rows: "identifier,brand identifier" when a
                                                            // brand title is present. The text, however, is
                                                            // joined with a space instead of a comma.
                                                            if(selectedItem.brand.title.isNotEmpty()){
                                                                model.value = "${selectedItem.identifier},${selectedItem.brand.identifier}"
                                                                model.txtValue =
                                                                        selectedItem.brand.title + " " + selectedItem.title
                                                            }else{
                                                                model.value = selectedItem.identifier
                                                                model.txtValue =
                                                                        selectedItem.title
                                                            }
                                                            adapterData.notifyDataSetChanged()
                                                            mPresenter.updateButtonCount(postType, listData)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                9 -> {
                    // Type 9 rows keep the picker's string as both value and text. Nothing is
                    // parsed here.
                    mActivity.showDoubleNumberPicker(
                            requireActivity(), model.title, model.value
                    ) { selected ->
                        val itemValue = selected as String
                        model.value = itemValue
                        model.txtValue = itemValue
                        model.error = false
                        adapterData.notifyDataSetChanged()
                        mPresenter.updateButtonCount(postType, listData)
                    }
                }
                10 -> {
                    //SHOW MIN AND MAX AMOUNT
                    mActivity.showDoubleInputPicker(
                            requireActivity(), model.title, model.value, model.txtValue
                    ) { selected ->
                        //itemValue = min-max
                        val itemValue = selected as String
                        // The returned string has to hold a dash, because valuesAm[1] is read
                        // right away. For example, "1,000-5,000" splits into "1,000" and "5,000".
                        val valuesAm = itemValue.split("-")
                        val min = valuesAm[0]
                        val max = valuesAm[1]
                        var minValue = min
                        var maxValue = max
                        //check if amount has "," remove it,(costs,not allowed for saving db)
                        if (min.contains(",")) {
                            // Commas are removed only from the stored value. In the example, the
                            // value becomes "1000-5000" while txtValue keeps "1,000-5,000".
                            minValue = min.replace(",".toRegex(), "")
                        }
                        if (max.contains(",")) {
                            maxValue = max.replace(",".toRegex(), "")
                        }
                        model.value = "$minValue-$maxValue"
                        model.txtValue = itemValue
                        model.error = false
                        adapterData.notifyDataSetChanged()
                        mPresenter.updateButtonCount(postType, listData)
                    }
                }
            }
        }
    }

    /**
     * Clearing the brand row also sets brandId back to 0. That closes the model picker until a new
     * brand is chosen, and clears the second row.
     */
    override fun onItemCleared(position: Int, dataInfoModel: DataInfoModel) {
        if(dataInfoModel.key == "brand_id"){
            brandId = 0
            //IF SELECTED ANOTHER BRAND ID THEN MODEL ID SHOULD RESET
            if (listData[1].value != null) {
                listData[1].value = null
                listData[1].txtValue = ""
            }
        }
        // Only the value of the cleared row is reset here. The recount below then uses the list
        // without it.
        listData[position].value = null
        mPresenter.updateButtonCount(postType, listData)
    }

    private fun initRv(){
        val mActivity = activity as AppCompatActivity
        // The RecyclerView is laid out and decorated with the activity as context. The cast fails
        // if the host is not an AppCompatActivity.
        recyclerViewFilter.layoutManager = LinearLayoutManager(mActivity)
        //ADD DEVIDER IN RECYCLERVIEW

        val dividerItemDecoration =
                DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider)
        // The call throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(drawable!!)
        recyclerViewFilter.addItemDecoration(dividerItemDecoration)

        // Nested scrolling is turned off, so the list does not pass its scroll on to a scrolling
        // parent.
        recyclerViewFilter.isNestedScrollingEnabled = false


        // The adapter holds the same listData instance that the click handlers change. That is why
        // notifyDataSetChanged is enough to show the edits.
        adapterData = DataInfoListAdapter(mActivity, listData)
        recyclerViewFilter.adapter = adapterData
    }

    override fun onLoaded(jsonParams: JSONObject, result: SearchPostCountModel?) {
        // The parameters are kept so the result button can pass on exactly what the last count was
        // based on.
        this.jsonFilterParam = jsonParams
        // A null result or totalCount throws here. Callers must always pass a count.
        foundPost = result?.totalCount!!
        buttonFilterResult
                .text = AvtoVseApplication.cx.resources.getString(R.string.search)
        BaseActivity.showLog("PostCount", result.toString())
    }
    /**
     * A failed count shows a retry toast with the message on a new line. foundPost and
     * jsonFilterParam keep their earlier values.
     */
    override fun onError(message: String) {
        BaseActivity.showToast(requireActivity(),
                getString(R.string.try_again) + " \n " + message
        )
    }

    /**
     * Type 0 is written as a debug log and type 1 as an error log. Any other type is dropped.
     */
    override fun onLog(type: Int, tag: String, message: String) {
        when (type) {
            0 -> Log.d(tag, message)
            1 -> Log.e(tag, message)
        }
    }

    /**
     * This overload takes an Activity. Like the Context overload below, it requires the host to
     * implement OnFilterChangedListener.
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
        // A host that does not implement the listener is rethrown as a ClassCastException that
        // names the required interface.
        mCallback = activity as OnFilterChangedListener?
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement OnFilterChangedListener.")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast uses the fragment's activity property, not the context parameter. The
            // listener therefore always comes from the host activity.
            mCallback = activity as OnFilterChangedListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement OnFilterChangedListener.")
        }
    }
}

/*
 * Shows a full-screen filter dialog whose rows come from the arguments or, when none are passed,
 * from defaults for the chosen vehicle kind. Tapping a row opens a picker picked by row type and
 * key, and the picker writes the result back into that row. After every change the presenter is
 * asked to count matching posts. One list is shared by the adapter and the presenter, so edits
 * made in place reach both. The presenter answers through onLoaded, which stores the query and
 * count that the result button uses to open PostListActivity. brandId links the brand row to the
 * model row.
 */
package smf.kupiavto.mvp.post.filter

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.BaseActivity.Companion.showLog
import smf.kupiavto.activity.BaseActivity.Companion.showToast
import smf.kupiavto.adapter.DataInfoListAdapter
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.fragment.SingleCrudListFragment
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.SearchPostCountModel
import smf.kupiavto.mvp.post.list.PostListActivity

class FilterFragment2 : DialogFragment(), FilterContract.FilterView, DataInfoListAdapter.DataInfoListInterface {
	/**
	 * Created in onViewCreated; being lateinit, any use before that throws.
	 */
	private lateinit var mPresenter: FilterContract.FilterPresenter
	/**
	 * Read from the "type" argument and passed unchanged to every updateButtonCount call.
	 */
	private var postType: Int = 0
	/**
	 * This exact instance is handed to the adapter in initRv and to the presenter on each recount.
	 * initData may replace it with the argument list, which is why initData must run before
	 * initRv.
	 */
	private var listData = ArrayList<DataInfoModel>()
	/**
	 * Null until the first onLoaded; after that it holds the last query, sent as a string to the
	 * result screen.
	 */
	private var jsonFilterParam: JSONObject? = null
	/**
	 * Total from the last onLoaded; while it is 0 the result button does nothing.
	 */
	private var foundPost: Int = 0
	/**
	 * Identifier of the chosen brand; 0 means none and blocks the model picker.
	 */
	private var brandId: Int = 0
	private lateinit var adapterData: DataInfoListAdapter
	/**
	 * Decides which default list loads when no rows are passed; overwritten from the "carType"
	 * argument.
	 */
	var carType = "AUTOMOBILE"

	/**
	 * Without arguments every field keeps its default and the list stays empty.
	 */
	private fun initData() {
		if (arguments != null) {
			// getInt yields 0 when "type" is absent.
			postType = arguments?.getInt("type")!!
			if (arguments!!.containsKey("filterData")) {
				listData = arguments?.getSerializable("filterData") as ArrayList<DataInfoModel>
			}
			// "carType" is required: the !! throws when it is missing.
			carType = arguments?.getString("carType")!!
			// Only an empty list receives defaults; a carType other than the three listed leaves
			// it empty.
			if (listData.isEmpty()) {
				when(carType) {
					"AUTOMOBILE" -> listData.addAll((requireActivity() as BaseActivity).getDataInfoFilterPost())
					"COMMERCIAL" -> listData.addAll(BaseActivity.getDataInfoFilterPostCommercial(requireContext()))
					"MOTORBIKE" -> listData.addAll(BaseActivity.getDataInfoFilterPostMoto(requireContext()))
				}
			} else{
				// A passed-in list must hold the brand at index 0; its value goes through
				// toString().toInt(), so 42 becomes 42 and null becomes 0.
				brandId = if(listData[0].value != null) listData[0].value.toString().toInt() else 0
			}
		}
	}

	/**
	 * Needs adapterData, so it must run after initRv.
	 */
	private fun initListeners() {
		requireView().findViewById<ImageButton>(R.id.imageButtonDismissDialog).setOnClickListener { dismiss() }

		requireView().findViewById<Button>(R.id.buttonFilterResult).setOnClickListener {
			// foundPost above 0 implies onLoaded has already set jsonFilterParam.
			if (foundPost > 0) {
				val intent = Intent(activity, PostListActivity::class.java)
				intent.putExtra("postType", 0)
				intent.putExtra("jsonFilterParam", jsonFilterParam.toString())
				intent.putExtra("carCode", "recommended")
				startActivity(intent)
			}
		}
		val baseActivity = requireActivity() as BaseActivity
		adapterData.setOnItemClearListener(this)
		// Each pick stores value, the form the presenter reads, and txtValue, the shown label,
		// then refreshes the list and recounts.
		adapterData.setOnClickListener(object : DataInfoListAdapter.OnDataSelectedListener {
			override fun OnSelected(position: Int, dataInfoModel: DataInfoModel?) {
				val model = listData[position]
				// Rows of any type other than 9, 10 and 16 ignore taps.
				when (model.type) {
					9 -> {
						// The picker's string is used unchanged as both value and label.
						baseActivity.showDoubleNumberPicker(requireActivity(), model.title, model.value) { value ->
							model.value = value as String
							model.txtValue = value
							model.isError = false
							adapterData.notifyDataSetChanged()
							mPresenter.updateButtonCount(postType, listData)
						}
					}
					10 -> {
						baseActivity.showDoubleInputPicker(requireActivity(), model.title, model.value, model.txtValue) { value ->
							var strValue = value as String
							// strip thousands separators from both range bounds
							val arr = strValue.split("-")
							// The result must contain a hyphen, or arr[1] throws. For example
							// "1,000-5,000" stores value "1000-5000" and keeps "1,000-5,000" as
							// the label.
							var valMin = arr[0]
							var valMax = arr[1]
							if (valMin.contains(","))
								valMin = valMin.replace(",".toRegex(), "")
							if (valMax.contains(","))
								valMax = valMax.replace(",".toRegex(), "")
							model.value = "$valMin-$valMax"
							model.txtValue = strValue
							model.isError = false
							adapterData.notifyDataSetChanged()
							mPresenter.updateButtonCount(postType, listData)
						}
					}
					// For type 16 the row key chooses the picker.
					16 -> if (model.key == "year") {
						baseActivity.showSingleNumberPicker(requireActivity(), model.title) { value ->
							model.value = value as Int
							model.txtValue = value.toString()
							model.isError = false
							adapterData.notifyDataSetChanged()
							mPresenter.updateButtonCount(postType, listData)
						}
					} else if (model.key == "price" || model.key == "mileage") {
						baseActivity.showNumberInputDialog(requireActivity(), model.title , model.value.toString()) { value ->
							val strValue = value as String
							// The text is parsed to Int, so input that is not digits throws
							// NumberFormatException.
							model.value = strValue.toInt()
							model.txtValue = strValue
							model.isError = false
							adapterData.notifyDataSetChanged()
							mPresenter.updateButtonCount(postType, listData)
						}
					} else if (model.key == "volume") {
						baseActivity.volumeSinglePicker(requireActivity(), model.title, model.value) { value ->
							val strValue = value as String
							// Stored as a Double, so "1.6" becomes 1.6.
							model.value = strValue.toDouble()
							model.txtValue = strValue
							model.isError = false
							adapterData.notifyDataSetChanged()
							mPresenter.updateButtonCount(postType, listData)
						}
					} else if (model.key == "vin" || model.key == "desc") {
						baseActivity.showNumberInputDialog(requireActivity(), model.title, model.value.toString()) { value ->
							val strValue = value as String
							model.value = strValue.toInt()
							model.txtValue = strValue
							model.isError = false
							adapterData.notifyDataSetChanged()
							mPresenter.updateButtonCount(postType, listData)
						}
					} else if (model.key == "wheelOnLeft") {
						// true maps to the left-wheel label and false to the right-wheel one; the
						// value stays a Boolean.
						baseActivity.showRadioButton(requireActivity(), model.title, model.txtValue, getString(R.string.wheelOnLeft), getString(R.string.wheelOnRight)) { value ->
							val strValue = value as Boolean
							model.value = strValue
							model.isError = false
							if (strValue) model.txtValue = getString(R.string.wheelOnLeft)
							else model.txtValue = getString(R.string.wheelOnRight)
							adapterData.notifyDataSetChanged()
							mPresenter.updateButtonCount(postType, listData)
						}
					} else if (model.key == "customsCleared" || model.key == "inStock" || model.key == "isMetallic" || model.key == "isFrosted" ) {
						// These four keys share one yes/no picker that stores a Boolean.
						baseActivity.showRadioButton(requireActivity(), model.title, model.txtValue, getString(R.string.yes), getString(R.string.no)) { value ->
							val strValue = value as Boolean
							model.value = strValue
							model.isError = false
							if (strValue) model.txtValue = getString(R.string.yes)
							else model.txtValue = getString(R.string.no)
							adapterData.notifyDataSetChanged()
							mPresenter.updateButtonCount(postType, listData)
						}
					} else if (model.key == "brand_id") {
						// Opens a single-choice list driven by the row's command.
						val bundle = Bundle()
						bundle.putString("command", model.command)
						bundle.putBoolean("onlyCities", false)
						val fm1 = this@FilterFragment2.fragmentManager
						var ft1: FragmentTransaction? = null
						if (fm1 != null) {
							ft1 = fm1.beginTransaction()
						}
						val filterCitiesPopUpFragment = SingleCrudListFragment()
						filterCitiesPopUpFragment.arguments = bundle
						// The !! throws if the fragment is no longer attached to a manager.
						filterCitiesPopUpFragment.show(ft1!!, "filter_brand")
						filterCitiesPopUpFragment.setOnItemPostCardListener { value: Any?, position: Int ->
							val lists = value as Lists
							showLog("SelectedValue", lists.toString())
							// Saved so that a later model pick can be filtered by this brand.
							brandId = lists.identifier
							model.value = lists.identifier
							model.txtValue = lists.title
							// a new brand invalidates the selected model
							if (listData[1].value != null) {
								// Index 1 is treated as the model row.
								listData[1].value = null
								listData[1].txtValue = ""
							}
							adapterData.notifyDataSetChanged()
							mPresenter.updateButtonCount(postType, listData)
						}
					} else if (model.key == "model_id") {
						// The model list is queried with child_key "brand_id" equal to brandId;
						// with no brand set only a toast appears.
						if (brandId != 0) {
							val bundle1 = Bundle()
							bundle1.putString("command", model.command)
							bundle1.putString("child_key", "brand_id")
							bundle1.putInt("child_value", brandId)
							val fm = this@FilterFragment2.fragmentManager
							var ft: FragmentTransaction? = null
							if (fm != null) {
								ft = fm.beginTransaction()
							}
							val filterCitiesPopUpFragment1 = SingleCrudListFragment()
							filterCitiesPopUpFragment1.arguments = bundle1
							filterCitiesPopUpFragment1.show(ft!!, "filter_brand")
							filterCitiesPopUpFragment1.setOnItemPostCardListener { value, position ->
								val lists = value as Lists
								showLog("SelectedValue", lists.toString())
								model.value = lists.identifier
								model.txtValue = lists.title
								adapterData.notifyDataSetChanged()
								mPresenter.updateButtonCount(postType, listData)
							}
						} else {
							showToast(requireActivity(), getString(R.string.first_choose_brand))
						}
					} else if(model.key == "city_id"){
						val bundle1 = Bundle()
						bundle1.putString("command", model.command)
						bundle1.putBoolean("onlyCities", false)
						val fm = this@FilterFragment2.fragmentManager
						var ft: FragmentTransaction? = null
						if (fm != null) {
							ft = fm.beginTransaction()
						}
						val filterCitiesPopUpFragment1 = CrudListFragment()
						filterCitiesPopUpFragment1.arguments = bundle1
						filterCitiesPopUpFragment1.show(ft!!, "filter_brand")
						filterCitiesPopUpFragment1.setOnItemPostCardListener { baseModel, value1 ->
							val lists = baseModel as Lists
							showLog("SelectedValue", lists.toString())
							// A non-empty nested brand title switches to a compound form:
							// identifier 7 with brand 3 gives value "7,3" and a comma-joined
							// label.
							if (lists.brand.title.isNotEmpty()) {
								model.value = "${lists.identifier},${lists.brand.identifier}"
								model.txtValue = "${lists.brand.title},${lists.title}"
							} else {
								model.value = lists.identifier
								model.txtValue = lists.title
							}
							adapterData.notifyDataSetChanged()
							mPresenter.updateButtonCount(postType, listData)
						}
					} else {
						// Any other type-16 key goes to the generic list; its compound label is
						// joined with a space, not a comma.
						BaseActivity.showCrudList(requireActivity(), baseActivity.layoutInflater, model.command, model.txtValue, model.title, model.key) { baseModel ->
							val lists = baseModel as Lists?
							if (lists!!.brand.title.isNotEmpty()) {
								model.value = "${lists.identifier},${lists.brand.identifier}"
								model.txtValue = "${lists.brand.title} ${lists.title}"
							} else {
								model.value = lists.identifier
								model.txtValue = lists.title
							}
							adapterData.notifyDataSetChanged()
							mPresenter.updateButtonCount(postType, listData)
						}
					}
				}
			}
		})
	}

	/**
	 * Sets up a vertical list with a custom divider and binds the adapter to listData.
	 */
	private fun initRv() {
		val activity = requireActivity() as AppCompatActivity
		requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).layoutManager = LinearLayoutManager(activity)
		val divider = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
		divider.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider)!!)
		requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).addItemDecoration(divider)
		// Nested scrolling is turned off so the list does not take part in an outer scrolling
		// parent.
		requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).isNestedScrollingEnabled = false
		// The adapter gets listData itself, not a copy, so later notifyDataSetChanged calls show
		// the in-place edits.
		adapterData = DataInfoListAdapter(activity, listData)
		requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).adapter = adapterData
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The style must be set in onCreate, before the dialog is built.
		setStyle(STYLE_NORMAL, R.style.MyDialog)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.my_filter_fragment, container, false)
	}

	override fun onDestroyView() {
		// Balances the attachView call made in onViewCreated.
		mPresenter.detach()
		super.onDestroyView()
	}

	override fun onError(message: String) {
		// The presenter's message is appended on a new line after the retry text.
		showToast(requireActivity(), getString(R.string.try_again) + " \n " + message)
	}

	/**
	 * Clearing the brand also resets brandId and the model row, since a model depends on its
	 * brand.
	 */
	override fun onItemCleared(position: Int, dataInfoModel: DataInfoModel) {
		if (dataInfoModel.key == "brand_id") {
			brandId = 0
			if (listData[1].value != null) {
				listData[1].value = null
				listData[1].txtValue = ""
			}
		}
		// Only value is nulled here; the cleared row's txtValue is not changed by this method.
		listData[position].value = null
		mPresenter.updateButtonCount(postType, listData)
	}

	override fun onLoaded(jsonParams: JSONObject, result: SearchPostCountModel?) {
		jsonFilterParam = jsonParams
		// The !! throws when the result is null; otherwise its totalCount enables the result
		// button.
		foundPost = result?.totalCount!!
		requireView().findViewById<Button>(R.id.buttonFilterResult).text = AvtoVseApplication.cx.getResources().getString(R.string.search)
		showLog("PostCount", result.toString())
	}

	override fun onLog(type: Int, tag: String, message: String) {
		// Type 0 logs at debug level, type 1 at error level, and any other type is dropped.
		if (type == 0) {
			Log.d(tag, message)
		}
		if (type == 1) {
			Log.e(tag, message)
		}
	}

	override fun onStart() {
		super.onStart()
		val dialog1 = Dialog(requireActivity())
		val dialogWindow = dialog1.window
		dialogWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// The order matters: initData fills listData, initRv wraps it, initListeners needs the
		// adapter, and the first count request runs last.
		mPresenter = FilterPresenter()
		mPresenter.attachView(this)
		initData()
		initRv()
		initListeners()
		mPresenter.updateButtonCount(postType, listData)
	}
}

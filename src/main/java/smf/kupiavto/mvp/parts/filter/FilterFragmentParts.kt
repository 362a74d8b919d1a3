/*
 * Shows a full-screen dialog where the user fills in parts-search filter rows listed in a
 * RecyclerView, then opens the matching results. The rows and a post type come from the fragment
 * arguments, or from a default row list when the passed list is empty. Each edit changes a row
 * model in place, redraws the list and calls the presenter's updateButtonCount with the whole
 * list. onLoaded keeps the returned filter JSON and total count, and the result button starts
 * PartsListActivity only once that count is above zero. The order in onViewCreated matters:
 * initData sets listData before initRv wraps it in the adapter, and initListeners needs that
 * adapter.
 */
package smf.kupiavto.mvp.parts.filter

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

import java.util.ArrayList

import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.BaseActivity.Companion.getDataInfoFilterParts
import smf.kupiavto.activity.BaseActivity.Companion.showCrudList
import smf.kupiavto.activity.BaseActivity.Companion.showLog
import smf.kupiavto.activity.BaseActivity.Companion.showToast
import smf.kupiavto.mvp.parts.list.PartsListActivity
import smf.kupiavto.adapter.DataInfoListAdapter
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.fragment.GenerationListFragment
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.SearchPostCountModel
import smf.kupiavto.mvp.post.filter.FilterContract

/**
 * Acts as the presenter's view for counts, errors and logs, and as the adapter's listener for
 * clearing a row.
 */
class FilterFragmentParts : DialogFragment(), FilterContract.FilterView,
    DataInfoListAdapter.DataInfoListInterface {

    /**
     * Created and attached in onViewCreated and detached in onDestroyView, so presenter calls are
     * only valid between those two callbacks.
     */
    private lateinit var mPresenter: FilterContract.FilterPresenter
    /**
     * The adapter receives this same list instance, so picker callbacks change its models directly
     * and then only need notifyDataSetChanged.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private lateinit var adapterData: DataInfoListAdapter
    /**
     * Total count from the last onLoaded; it stays 0 until a result arrives, and while it is 0 the
     * result button does nothing.
     */
    private var foundPost = 0
    /**
     * Read from the "type" argument, which getInt turns into 0 when absent, and passed to every
     * updateButtonCount call.
     */
    private var postType = 0
    /**
     * Null until onLoaded stores it; the result button sends it as a string extra.
     */
    private var jsonFilterParam: JSONObject? = null
    /**
     * Parsed from row 0 in initData, reset to 0 when the brand row is cleared, and set by the
     * generation picker.
     */
    private var generationId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog style has to be set in onCreate, before the dialog is built; setting it later
        // would not change the window.
        this.setStyle(STYLE_NORMAL, R.style.MyDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.my_filter_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPresenter = PartsFilterPresenter()
        mPresenter.attachView(this)
        initData()
        initRv()
        initListeners()
        // Asks for a first count using the rows exactly as they were passed in, before the user
        // changes anything.
        mPresenter.updateButtonCount(postType, listData)
    }

    override fun onDestroyView() {
        // Detaches before the view goes away, so the presenter stops using a view that is being
        // destroyed.
        mPresenter.detach()
        super.onDestroyView()
    }

    override fun onError(message: String) {
        // The message goes on a new line after the localized retry text.
        showToast(requireActivity(), resources.getString(R.string.try_again) + " \n " + message)
    }

    override fun onItemCleared(position: Int, dataInfoModel: DataInfoModel) {
        // Clearing the brand also clears the row at index 1, both its value and its text, and
        // resets generationId, so no value picked under the old brand is left over.
        if (dataInfoModel.key == "brand_id") {
            generationId = 0
            if (listData[1].value != null) {
                listData[1].value = null
                listData[1].txtValue = ""
            }
        }
        // Only the value of the cleared row is set to null here; its txtValue is not changed.
        listData[position].value = null
        mPresenter.updateButtonCount(postType, listData)
    }

    override fun onLoaded(jsonParams: JSONObject, result: SearchPostCountModel?) {
        jsonFilterParam = jsonParams
        // The !! means a null result throws here instead of leaving the old count in place.
        foundPost = result!!.totalCount
        // Sets the result button label to the search text, read through the application context's
        // resources.
        requireView().findViewById<Button>(R.id.buttonFilterResult).text =
            AvtoVseApplication.cx.resources.getString(R.string.search)
        showLog("PostCount", result.toString())
    }

    override fun onLog(type: Int, tag: String, message: String) {
        // Type 0 logs at debug level and type 1 at error level; any other type is dropped.
        if (type == 0) {
            Log.d(tag, message)
        }
        if (type == 1) {
            Log.e(tag, message)
        }
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog window exists only by then; MATCH_PARENT in both
        // directions makes the dialog fill the screen.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    private fun initData() {
        this.arguments?.let {
            postType = it.getInt("type")
            // The cast has no check, and a missing "filterData" key makes it fail on null; with no
            // arguments at all, listData stays the empty list from its initializer.
            listData = it.getSerializable("filterData") as ArrayList<DataInfoModel>
            if (listData.isEmpty()) listData.addAll(getDataInfoFilterParts(requireContext()))
            else {
                // Row 0's value must print as an Int; for example a value of 42 gives "42" and
                // then 42, while text such as "4,2" throws NumberFormatException.
                generationId = if (listData[0].value != null) listData[0].value.toString().toInt()
                else 0
            }
        }
    }

    private fun initListeners() {
        requireView().findViewById<ImageButton>(R.id.imageButtonDismissDialog).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.buttonFilterResult).setOnClickListener {
            // foundPost is only above zero after onLoaded, which also sets jsonFilterParam, so the
            // extra below never holds the text "null".
            if (foundPost > 0) {
                val goPrescribeDiagnostic = Intent(context, PartsListActivity::class.java)
                // The intent carries a fixed postType of 0, the filter JSON as text, and the car
                // code "recommended".
                goPrescribeDiagnostic.putExtra("postType", 0)
                goPrescribeDiagnostic.putExtra("jsonFilterParam", jsonFilterParam.toString())
                goPrescribeDiagnostic.putExtra("carCode", "recommended")
                startActivity(goPrescribeDiagnostic)
            }
        }
        // Throws ClassCastException if the host activity is not a BaseActivity, because its picker
        // helpers are called below.
        val activity = (activity as BaseActivity)
        // A clear action on a row calls onItemCleared in this fragment.
        adapterData.setOnItemClearListener(this)
        // The callback gives the row position, which is used to read the model from listData; rows
        // whose type is not 16, 9 or 10 ignore clicks.
        adapterData.setOnClickListener { position, _ ->
            val model = listData[position]
            // 9 and 10 pick a range; 16 opens a picker chosen by the field key
            when (model.type) {
                16 -> {
                    // Each key opens a different input, but every callback does the same things:
                    // it writes value and txtValue, clears the error flag, redraws the list and
                    // asks for a new count.
                    when (model.key) {
                        "vin", "desc" -> {
                            (requireActivity() as BaseActivity).showNumberInputDialog(
                                requireActivity(),
                                model.title,
                                model.value.toString()
                            ) { value ->
                                model.value = value.toString().toInt()
                                model.txtValue = value.toString()
                                model.error = false
                                // The whole list is redrawn because the model was changed in place
                                // and the adapter has no position for the change.
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                        "price", "mileage" -> {
                            // The same number input as for vin and desc, reached through the
                            // activity value cast above.
                            activity.showNumberInputDialog(
                                requireActivity(),
                                model.title,
                                model.value.toString()
                            ) { value ->
                                model.value = value.toString().toInt()
                                model.txtValue = value.toString()
                                model.error = false
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                        "volume" -> {
                            // The picked volume is stored as a Double; for example "1.6" becomes
                            // 1.6, and text that is not a number throws.
                            activity.volumeSinglePicker(
                                requireActivity(),
                                model.title,
                                model.value
                            ) { value ->
                                model.value = value.toString().toDouble()
                                model.txtValue = value.toString()
                                model.error = false
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                        "year" -> {
                            // The year picker opens without the current value, and the picked year
                            // is stored as an Int.
                            activity.showSingleNumberPicker(
                                requireActivity(),
                                model.title
                            ) { value ->
                                model.value = value.toString().toInt()
                                model.txtValue = value.toString()
                                model.error = false
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                        "wheelOnLeft" -> {
                            // The radio dialog opens with the current text marked, and the
                            // callback's text goes through toBoolean, which is true only for
                            // "true" in any letter case.
                            activity.showRadioButton(
                                requireActivity(),
                                model.title,
                                model.txtValue,
                                getString(R.string.wheelOnLeft),
                                getString(R.string.wheelOnRight)
                            ) { value ->
                                model.value = value.toString().toBoolean()
                                model.error = false
                                // The label shown depends on the stored Boolean, not on the text
                                // of the button pressed.
                                if (value.toString().toBoolean()) {
                                    model.txtValue = getString(R.string.wheelOnLeft)
                                } else {
                                    model.txtValue = getString(R.string.wheelOnRight)
                                }
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                        "customsCleared", "inStock", "isMetallic", "isFrosted" -> {
                            // Same radio flow as the wheel side, using yes and no labels for these
                            // four yes-or-no keys.
                            activity.showRadioButton(
                                requireActivity(),
                                model.title,
                                model.txtValue,
                                getString(R.string.yes),
                                getString(R.string.no)
                            ) { value ->
                                model.value = value.toString().toBoolean()
                                model.error = false
                                if (value.toString().toBoolean()) {
                                    model.txtValue = getString(R.string.yes)
                                } else {
                                    model.txtValue = getString(R.string.no)
                                }
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                        "generation_id" -> {
                            // The activity's supportFragmentManager hosts this picker; the
                            // listener is attached right after show, before the user can pick.
                            val ft: FragmentTransaction =
                                requireActivity().supportFragmentManager.beginTransaction()
                            val dataFragment = GenerationListFragment()
                            dataFragment.show(ft, "filter_brand")
                            dataFragment.setOnItemPostCardListener { item, _ ->
                                val country = item as Lists
                                showLog("SelectedValue", country.toString())
                                // The chosen identifier goes to both generationId and the row;
                                // this branch does not change the error flag.
                                generationId = country.identifier
                                model.value = country.identifier
                                model.txtValue = country.title
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                        "city_id" -> {
                            // The picker gets the row's command and onlyCities set to false, so
                            // its list is not limited to cities.
                            val bundle = Bundle()
                            bundle.putString("command", model.command)
                            bundle.putBoolean("onlyCities", false)
                            val ft: FragmentTransaction? = fragmentManager?.beginTransaction()
                            val dataFragment = CrudListFragment()
                            dataFragment.arguments = bundle
                            // fragmentManager is null once the fragment is detached, and then the
                            // !! throws.
                            dataFragment.show(ft!!, "filter_brand")
                            dataFragment.setOnItemPostCardListener { item, _ ->
                                val country = item as Lists
                                showLog("SelectedValue", country.toString())

                                // An item with a brand title stores both IDs; for example
                                // identifier 7 "X" with brand 3 "Y" gives the value "7,3" and the
                                // text "Y,X".
                                if(country.brand.title.isNotEmpty()){
                                    model.value = "${country.identifier},${country.brand.identifier}"
                                    model.txtValue = "${country.brand.title},${country.title}"
                                }else{
                                    model.value = country.identifier
                                    model.txtValue = country.title
                                }
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                        else -> {
                            // Any other key goes to the shared list dialog, driven by the row's
                            // command, current text, title and key.
                            showCrudList(
                                requireActivity(),
                                activity.layoutInflater,
                                model.command,
                                model.txtValue,
                                model.title,
                                model.key
                            ) { value ->
                                val item = value as Lists
                                // Same pair as the city branch, but the text is joined with a
                                // space; the example above would show "Y X".
                                if(item.brand.title.isNotEmpty()){
                                    model.value = "${item.identifier},${item.brand.identifier}"
                                    model.txtValue = "${item.brand.title} ${item.title}"
                                }else{
                                    model.value = item.identifier
                                    model.txtValue = item.title
                                }
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                    }
                }
                9 -> {
                    // The picked range string is stored as is, as both the value and the text.
                    activity.showDoubleNumberPicker(
                        requireActivity(),
                        model.title,
                        model.value
                    ) { value ->
                        model.value = value.toString()
                        model.txtValue = value.toString()
                        model.error = false
                        adapterData.notifyDataSetChanged()
                        mPresenter.updateButtonCount(postType, listData)
                    }
                }
                10 -> {
                    activity.showDoubleInputPicker(
                        requireActivity(),
                        model.title,
                        model.value,
                        model.txtValue
                    ) { value ->
                        val args = value.toString().split("-")
                        var min = args[0]
                        var max = args[1]
                        // Every comma is removed, so "1,000-5,000" is stored as "1000-5000" while
                        // the text keeps the commas.
                        if (min.contains(",")) min = min.replace(",".toRegex(), "")
                        if (max.contains(",")) max = max.replace(",".toRegex(), "")
                        model.value = "$min-$max"
                        model.txtValue = value.toString()
                        model.error = false
                        adapterData.notifyDataSetChanged()
                        mPresenter.updateButtonCount(postType, listData)
                    }
                }
            }
        }
    }

    private fun initRv() {
        val activity = requireActivity() as AppCompatActivity
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).layoutManager =
            LinearLayoutManager(activity)
        val dividerItemDecoration = DividerItemDecoration(
            activity,
            DividerItemDecoration.VERTICAL
        )
        val drawable = ContextCompat.getDrawable(
            activity,
            R.drawable.divider
        )
        // Throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(drawable!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter)
            .addItemDecoration(dividerItemDecoration)
        // With nested scrolling off, the list does not pass its scroll to a scrolling parent.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).isNestedScrollingEnabled =
            false
        // Built after initData has replaced listData; if listData were later set to a new list,
        // the adapter would keep showing the old one.
        adapterData = DataInfoListAdapter(activity, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).adapter = adapterData
    }
}

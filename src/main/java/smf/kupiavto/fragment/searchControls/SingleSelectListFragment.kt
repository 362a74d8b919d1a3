/*
 * Shows a searchable list of brands, models, generations or other records loaded from the server,
 * either as a full-screen dialog or embedded as a plain fragment. onViewCreated reads the
 * arguments, sets up the title, search box and RecyclerView, then calls getCrudList, whose
 * response fills listData (the adapter's backing list) and the listData_all snapshot. As the query
 * changes, filter swaps listData between a filtered subset and that snapshot. A row tap goes
 * through selectItem to itemPostCarListener, while updateSelectedItems marks rows from
 * selectedItems and shows the confirm button; the arguments and both lateinit listeners must be
 * supplied before the user interacts.
 */
package smf.kupiavto.fragment.searchControls

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.BottomSheetAdapter
import smf.kupiavto.fragment.tab.BMGInfo
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.model.ListSelectorItem
import smf.kupiavto.model.ListSelectorType
import smf.kupiavto.model.Lists
import smf.kupiavto.utils.getFormattedText
import java.util.Locale

class SingleSelectListFragment : DialogFragment() {

    /**
     * The adapter receives this list itself, so it is only ever changed in place (clear, add,
     * addAll) and each change is followed by a notify call on the adapter.
     */
    private val listData = arrayListOf<Lists>().toMutableList() as ArrayList<Lists>
    /**
     * Full server result kept aside so filter can rebuild listData when the query is emptied.
     */
    private val listData_all = arrayListOf<Lists>()
    /**
     * Holds the matches of the latest non-empty query and is reassigned on every such query.
     */
    lateinit var listDataFiltered: ArrayList<Lists>

    /**
     * Receives the tapped item and its position; it is lateinit, so setOnItemPostCardListener must
     * run before any row is tapped.
     */
    lateinit var itemPostCarListener: MyCallbackWithPos
    /**
     * Used instead of dialog.dismiss when there is no dialog (embedded mode), with a null item and
     * position 0; it must be set before any close action in that mode.
     */
    lateinit var dismissListener: MyCallbackWithPos

    private lateinit var adapterData: BottomSheetAdapter

    private var bmgInfo: BMGInfo? = null
    private lateinit var viewDialog: View
    /**
     * Read once when the adapter is built in onViewCreated, so assigning it later does not reach
     * the adapter.
     */
    var selectedText = ""
    /**
     * Identifiers that updateSelectedItems compares against each row's identifier.
     */
    var selectedItems = arrayListOf<Int>()
    private lateinit var listItem: ListSelectorItem
    private var listType: ListSelectorType = ListSelectorType.SINGLE
    /**
     * Must be set before onViewCreated; true hides the top bar that holds the title and close
     * button.
     */
    var embedded = false
    /**
     * Overwritten from the "command" argument when arguments exist; a null command skips the
     * request entirely.
     */
    var command: String? = ""

    var serviceType: String? = ""
    var onlyCities: Boolean?  = true

    /**
     * Disposed in onDestroyView so a response that arrives late cannot touch a destroyed view.
     */
    private var crudListDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.crud_list_with_search, container, false)
    }

    override fun onDestroyView() {
        crudListDisposable?.dispose()
        crudListDisposable = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        Dialog(requireActivity()).window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Kept so selectItem can hide the keyboard from this view.
        viewDialog = view
        if(embedded) {
            requireView().findViewById<RelativeLayout>(R.id.topNavBar).visibility = View.GONE
        }
        else {
            requireView().findViewById<RelativeLayout>(R.id.topNavBar).visibility = View.VISIBLE
        }
        val activity: AppCompatActivity = requireActivity() as AppCompatActivity

        // Closing works in both modes: shown as a dialog it dismisses itself, and embedded (dialog
        // is null) it hands the close request to dismissListener.
        requireView().findViewById<ImageButton>(R.id.imageButtonDismissChildDialog).setOnClickListener {
            if (dialog != null) {
                dialog!!.dismiss()
            }
            else {
                dismissListener.process(null, 0)
            }
        }

        // Expected arguments are "command", "listItem" (required, drives title and request
        // params), and optional "listType" and "selectedItems"; without arguments listItem stays
        // uninitialised and the check below throws.
        val args = this.arguments
        if (args != null) {
            command = args.getString("command")
            listItem = args.get("listItem") as ListSelectorItem
            if (args.containsKey("listType"))
                listType = args.get("listType") as ListSelectorType
            if (args.containsKey("selectedItems"))
                selectedItems = args.get("selectedItems") as ArrayList<Int>
        }
        // BRAND and MODEL take title and hint from the application context; every other kind gets
        // a generic title and hint.
        if (listItem == ListSelectorItem.BRAND) {
            requireView().findViewById<TextView>(R.id.textViewChildDialogTitle).text =
                AvtoVseApplication.cx.resources.getString(R.string.marka)
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).queryHint = AvtoVseApplication.cx.resources.getString(R.string.search_model)
        } else if (listItem == ListSelectorItem.MODEL) {
            requireView().findViewById<TextView>(R.id.textViewChildDialogTitle).text =
                AvtoVseApplication.cx.resources.getString(R.string.model)
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).queryHint = AvtoVseApplication.cx.resources.getString(R.string.a_poisk_modeley)
        } else {
            requireView().findViewById<TextView>(R.id.textViewChildDialogTitle).text =
                resources.getString(R.string.app_name)
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).queryHint = resources.getString(R.string.search)
        }
        requireView().findViewById<SearchView>(R.id.searchViewCrudList).clearFocus()
        var layoutManager : LinearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList)
            .apply {
                layoutManager = LinearLayoutManager(this@SingleSelectListFragment.context)
                this.layoutManager = layoutManager
            }

        // Because the adapter holds listData itself, the in-place changes in getCrudList and
        // filter become visible once the adapter is notified.
        adapterData = BottomSheetAdapter(requireContext(), listData, selectedText)
        // Only MULTIPLE marks the adapter as multiple; SINGLE additionally makes selectItem close
        // the list on the first tap.
        adapterData.isMultiple = listType == ListSelectorType.MULTIPLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList).adapter = adapterData
        val dividerItemDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        var drawable = ContextCompat.getDrawable(requireContext(), R.drawable.divider)
        dividerItemDecoration.setDrawable(drawable!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList)
            .addItemDecoration(dividerItemDecoration)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList)
            .isNestedScrollingEnabled = false
        // The adapter passes an untyped item, which is cast to Lists here.
        adapterData.setOnClickListener { position, item ->
            selectItem(position, item as Lists)
        }
        // The adapter's choose button closes the list the same way as the close button and reports
        // no item.
        adapterData.setOnChooseClickListener {position, item ->
            if (dialog != null) {
                dialog!!.dismiss()
            }
            else {
                dismissListener.process(null, 0)
            }
        }

        // child_key and child_value together narrow the request, e.g. key k with value 42 adds
        // "k": 42 to params; a key without a value, or no key, sends no extra filter.
        // requireArguments throws if no arguments were given.
        if (command != null) {
            if (requireArguments().containsKey("child_key")) {
                if (requireArguments().containsKey("child_value")) {
                    val childKey = requireArguments().getString("child_key")!!
                    val childValue = requireArguments().getInt("child_value")
                    getCrudList(command, childKey, childValue, "")
                } else {
                    getCrudList(command, "", null, "")
                }
            } else {
                getCrudList(command, "", null, "")
            }
        }
        // The query is reset before the listener is attached, so this reset does not call filter.
        requireView().findViewById<SearchView>(R.id.searchViewCrudList).setQuery("", false)
        requireView().findViewById<SearchView>(R.id.searchViewCrudList).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Every change of text re-filters the list; returning false keeps the SearchView's
            // default handling.
            override fun onQueryTextChange(newText: String?): Boolean {
                filter(newText)
                return false
            }

            override fun onQueryTextSubmit(newText: String?): Boolean {
                return false
            }
        })

        // This confirm button is shown by updateSelectedItems only while something is selected;
        // pressing it just closes the list.
        requireView().findViewById<TextView>(R.id.showAllBtn).setOnClickListener {
            if (dialog != null) {
                dialog!!.dismiss()
            }
            else {
                dismissListener.process(null, 0)
            }
        }
        requireView().findViewById<SearchView>(R.id.searchViewCrudList).clearFocus()
    }

    /**
     * Hides the keyboard and clears the query; in SINGLE mode it closes the list before handing
     * the item and position to itemPostCarListener, while in MULTIPLE mode the list stays open.
     */
    private fun selectItem(position: Int, list: Lists) {
        BaseActivity.hideKeyboard(requireActivity(), viewDialog)

        requireView().findViewById<SearchView>(R.id.searchViewCrudList).setQuery(null, false)
        if (listType == ListSelectorType.SINGLE) {
            if (dialog != null) {
                dialog!!.dismiss()
            }
            else {
                dismissListener.process(null, 0)
            }
        }
        itemPostCarListener.process(list, position)
    }

    @SuppressLint("NotifyDataSetChanged", "CheckResult")
    private fun getCrudList(
        command: String?,
        childKey: String?,
        childValue: Int?,
        iconCrud: String?
    ) {
        // Both lists are emptied before the request; the response branches below refill them.
        listData.clear()
        listData_all.clear()
        // The request body has the form {"command": ..., "params": {...}}; BRAND and MODEL also
        // ask for popular items and collections.
        var jsonCommand = JSONObject()
        var jsonParams = JSONObject()

        try {
            jsonCommand.put("command", command)

            when (listItem) {
                ListSelectorItem.BRAND -> {
                    jsonParams.put("includePopular", true)
                    jsonParams.put("includeCollections", true)

                }
                ListSelectorItem.MODEL -> {
                    jsonParams.put("includePopular", true)
                    jsonParams.put("includeCollections", true)
                }
                else -> {}
            }

            jsonCommand.put("params", jsonParams)
            // params is already inside jsonCommand, yet this entry still reaches the request
            // because jsonCommand holds the same JSONObject. Callers that pass a "" key also pass
            // a null value, so that case is skipped.
            if (childKey != null && childValue != null)
                jsonParams.put(childKey, childValue)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val crudListDataStr = jsonCommand.toString()

        BaseActivity.showLog("crudListDataStr", crudListDataStr)
        // Reset on every request; only the generations branch switches enlarged icons back on.
        adapterData.useEnlargedIcon = false
        // The request runs on a new thread and the result is handled on the main thread, where the
        // adapter's list may be changed. A null response or a status other than 200 leaves the
        // list empty.
        crudListDisposable = AvtoVseApplication.getApi().getCrudListData(crudListDataStr)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (data != null && data.status == 200) {
                    // Filled branches put popular items first and, only when popular is non-empty,
                    // label the first popular item and the first regular item with section
                    // headers; e.g. 3 popular and 10 regular items get headers at positions 0 and
                    // 3.
                    when (command) {
                        "get_car_generations_by_model_id" -> {
                            if (data.popular != null && !data.popular.isEmpty()) {
                                for (item in data.popular) {
                                    listData.add(item)
                                }
                                listData[0].headerTitle = AvtoVseApplication.cx.resources.getString(R.string.a_populyarnye_pokoleniya)
                            }
                            // Index where regular generations begin; the second header goes there
                            // only if at least one generation was added.
                            val generationsStart = listData.size
                            for (item in data.list) {
                                // Both icon sizes point to the generation's own image.
                                item.icon.small = item.image_url
                                item.icon.big = item.image_url
                                // A yearTo of "0" is shown with the a_nv string, e.g. model "X",
                                // title "Y", yearFrom "2007" and yearTo "0" give "X Y - 2007 - "
                                // followed by that string.
                                var yearTo = item.yearTo
                                if (yearTo == "0") {
                                    yearTo = AvtoVseApplication.cx.resources.getString(R.string.a_nv)
                                }
                                item.displayTitle =
                                    item.model.title + " " + item.title + " - " + item.yearFrom + " - " + yearTo

                                listData.add(item)
                            }
                            if (data.popular != null && !data.popular.isEmpty() && listData.size > generationsStart) {
                                listData[generationsStart].headerTitle = AvtoVseApplication.cx.resources.getString(R.string.a_vse_pokoleniya)
                            }

                            // Snapshot for filter, taken after the headers are set.
                            listData_all.addAll(listData)
                            adapterData.useEnlargedIcon = true
                            // Selection flags are applied before the single full notify.
                            updateSelectedItems()

                            adapterData.notifyDataSetChanged()
                        }
                        "getModels" -> {
                            if (data.popular != null && !data.popular.isEmpty()) {
                                for (item in data.popular) {
                                    // A non-empty iconCrud replaces the normal icon of each item.
                                    if (iconCrud != "") {
                                        item.icon.normal = iconCrud!!
                                    }
                                    listData.add(item)
                                }
                                listData[0].headerTitle = AvtoVseApplication.cx.resources.getString(R.string.a_populyarnye_modeli)
                            }
                            val modelsStart = listData.size
                            for (item in data.list) {
                                if (iconCrud != "") {
                                    item.icon.normal = iconCrud!!
                                }
                                listData.add(item)
                            }

                            if (listData.size > modelsStart && data.popular != null && !data.popular.isEmpty()) {
                                listData[modelsStart].headerTitle = AvtoVseApplication.cx.resources.getString(R.string.a_vse_modeli)
                            }

                            listData_all.addAll(listData)
                            updateSelectedItems()

                            adapterData.notifyDataSetChanged()
                        }
                        "getServiceCategories" -> {
                                // Service categories only get the icon override and are appended;
                                // no headers are set.
                                for (item in data.serviceCategories) {
                                    if (iconCrud != "") {
                                        item.icon.normal = iconCrud!!
                                    }
                                    listData.add(item)
                                }
                        }
                        else -> {
                            // Default case (brands and other kinds): popular items, then the full
                            // list, with headers as described above.
                            if (data.popular != null && !data.popular.isEmpty()) {
                                listData.addAll(data.popular)
                                listData[0].headerTitle = AvtoVseApplication.cx.resources.getString(R.string.a_populyarnye_marki)
                            }
                            // Holds the number of popular items, which is the index where
                            // data.list begins.
                            val isPopularListNotEmpty = listData.size
                            listData.addAll(data.list)
                            if (data.popular != null && !data.popular.isEmpty() && listData.size > isPopularListNotEmpty) {
                                listData[isPopularListNotEmpty].headerTitle = AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki)
                            }

                            listData_all.addAll(listData)
                            updateSelectedItems()

                            adapterData.notifyDataSetChanged()
                        }
                    }
                }
            }, { e ->
                if (activity != null) {
                    // Errors are shown as a toast only while the fragment is attached to an
                    // activity.
                    BaseActivity.showToast(activity!!, e.message)
                }
            })
    }

    private fun filter(text: String?) {
        // text is the query entered into the SearchView
        if (text != null && text.isNotEmpty()) { // A non-empty query filters the full list by title prefix
            listDataFiltered = arrayListOf()


            // Matching is a prefix test with spaces removed and case folded on both sides, against
            // title or title_ru; e.g. the query "Grand T" becomes "grandt" and matches "Grand
            // Tour" ("grandtour"), while "Tour" alone does not match it.
            for (modelsList in listData_all) {
                BaseActivity.showLog("mPart", modelsList.title + ", " + text)
                if (modelsList.title.replace(" ", "").lowercase(Locale.getDefault())
                        .startsWith(text.lowercase(Locale.getDefault()).replace(" ", ""))
                    || modelsList.title_ru.replace(" ", "").lowercase(Locale.getDefault())
                        .startsWith(text.lowercase(Locale.getDefault()).replace(" ", "")))
                {
                    // Headers are cleared on matched items so the results show no section titles.
                    modelsList.headerTitle = null
                    listDataFiltered.add(modelsList)
                }
            }

            // The old size is read before clearing so the removal range matches what the adapter
            // showed; removal is notified before insertion.
            val listDataSize = listData.size
            listData.clear()
            adapterData.notifyItemRangeRemoved(0, listDataSize)

            listData.addAll(listDataFiltered)
            adapterData.notifyItemRangeInserted(0, listData.size)
        } else { // An empty query restores the full list
            // Same remove-then-insert order as above, refilling from the full snapshot.
            val listDataSize = listData.size
            listData.clear()
            adapterData.notifyItemRangeRemoved(0, listDataSize)

            listData.addAll(listData_all)
            adapterData.notifyItemRangeInserted(0, listData_all.size)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateSelectedItems() {
        // With selections, a row is selected when its identifier is in selectedItems; a child is
        // selected when its own identifier or its parent's is there, e.g. selectedItems [5]
        // selects parent 5 and all its children.
        if (selectedItems.isNotEmpty()) {
            for (item in listData) {
                item.selected = item.identifier in selectedItems
                if (item.hasChildren) {
                    for (childItem in item.children) {
                        childItem.selected = childItem.identifier in selectedItems || item.identifier in selectedItems
                    }
                }
            }
        }
        else {
            // Without selections, every row and every child is cleared, whether or not hasChildren
            // is set.
            for (item in listData) {
                item.selected = false
                for (childItem in item.children) {
                    childItem.selected = false
                }
            }
        }
        // The confirm button appears only when something is selected; its label is the a_vybrati_
        // prefix plus the result of getFormattedText, given the count and three word forms for the
        // list kind.
        if (selectedItems.isEmpty()) {
            requireView().findViewById<TextView>(R.id.showAllBtn).visibility = View.GONE
        }
        else {
            requireView().findViewById<TextView>(R.id.showAllBtn).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.showAllBtn).text = when (listItem) {
                ListSelectorItem.BRAND -> {
                    AvtoVseApplication.cx.resources.getString(R.string.a_vybrati_) + getFormattedText(
                        selectedItems.size,
                        arrayListOf(
                            AvtoVseApplication.cx.resources.getString(R.string.a_marku),
                            AvtoVseApplication.cx.resources.getString(R.string.a_marki),
                            AvtoVseApplication.cx.resources.getString(R.string.a_marok)))
                }
                ListSelectorItem.MODEL -> {
                    AvtoVseApplication.cx.resources.getString(R.string.a_vybrati_) + getFormattedText(
                        selectedItems.size,
                        arrayListOf(
                            AvtoVseApplication.cx.resources.getString(R.string.a_modeli),
                            AvtoVseApplication.cx.resources.getString(R.string.a_modeli_1635313610628),
                            AvtoVseApplication.cx.resources.getString(R.string.a_modeley)))
                }
                ListSelectorItem.GENERATION -> {
                    AvtoVseApplication.cx.resources.getString(R.string.a_vybrati_) + getFormattedText(
                        selectedItems.size,
                        arrayListOf(
                            AvtoVseApplication.cx.resources.getString(R.string.a_pokolenie),
                            AvtoVseApplication.cx.resources.getString(R.string.a_pokoleniya),
                            AvtoVseApplication.cx.resources.getString(R.string.a_pokoleniy)))
                }
                else -> {
                    AvtoVseApplication.cx.resources.getString(R.string.a_vybrati_) + getFormattedText(
                        selectedItems.size,
                        arrayListOf(
                            AvtoVseApplication.cx.resources.getString(R.string.a_element),
                            AvtoVseApplication.cx.resources.getString(R.string.a_elementa),
                            AvtoVseApplication.cx.resources.getString(R.string.a_elementov)))
                }
            }
        }
        // Full notify, because the flag of any row may have changed.
        adapterData.notifyDataSetChanged()
    }

    fun setOnItemPostCardListener(callback: MyCallbackWithPos) {
        itemPostCarListener = callback
    }

    /**
     * Stores the caller's list itself rather than a copy, then refreshes flags and the confirm
     * button; the view must exist, since updateSelectedItems calls requireView.
     */
    fun setNewSelectedItems(newSelectedItems: ArrayList<Int>) {
        selectedItems = newSelectedItems
        updateSelectedItems()
    }

    fun setOnDismissListener(callback: MyCallbackWithPos) {
        dismissListener = callback
    }
}

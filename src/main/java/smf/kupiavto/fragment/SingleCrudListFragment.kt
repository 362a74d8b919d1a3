/*
 * Shows a dialog that fetches one list from the API and lets the user pick an item from it.
 * onViewCreated reads the command and an optional child filter from the arguments and calls
 * getCrudList, which builds the JSON request. On a 200 response it fills listData and binds it
 * through setAdapter. Typing in the search view narrows the list via filter, which rebinds with
 * listDataFiltered. A tap hides the keyboard, reports the item and its position to the callback
 * given to setOnItemPostCardListener, and closes the dialog.
 */
package smf.kupiavto.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.android.synthetic.main.crud_list_with_search.*
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication.Companion.api
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity.Companion.hideKeyboard
import smf.kupiavto.activity.BaseActivity.Companion.showLog
import smf.kupiavto.activity.BaseActivity.Companion.showToast
import smf.kupiavto.adapter.BottomSheetAdapter
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.model.Lists

class SingleCrudListFragment : DialogFragment() {
    /**
     * Full result of the last request; cleared at the start of each getCrudList so repeated loads
     * do not pile up.
     */
    private var listData: ArrayList<Lists> = ArrayList()
    /**
     * Assigned only by filter, so reading it before the first query change throws.
     */
    lateinit var listDataFiltered: ArrayList<Lists>
    private lateinit var adapterData: BottomSheetAdapter
    private lateinit var viewDialog: View
    private var crudListDisposable: Disposable? = null

    /**
     * Passed to every adapter built by setAdapter; empty by default.
     */
    var selectedText: String = ""
    var command: String? = ""
    var serviceType: String? = ""
    var onlyCities: Boolean? = true

    /**
     * A null query leaves the current list as it is. An empty query keeps every item, since any
     * string starts with an empty prefix. Example: typing "Ab C" becomes "abc" and matches a title
     * "ABC Motors", which becomes "abcmotors".
     */
    private fun filter(text: String?) {
        if (text != null) {
            listDataFiltered = ArrayList()

            // Match the typed prefix against either title, ignoring spaces and case
            for (item in listData) {
                showLog("mPart", "${item.title}, $text")
                if (item.title.replace(" ", "").toLowerCase(Locale.getDefault())
                        .startsWith(text.toLowerCase(Locale.getDefault()).replace(" ", "")) ||
                        item.title_ru.replace(" ", "").toLowerCase(Locale.getDefault())
                                .startsWith(text.toLowerCase(Locale.getDefault()).replace(" ", ""))
                ) {
                    listDataFiltered.add(item)
                }
            }

            // Builds a new adapter on every text change rather than updating the old one.
            setAdapter(listDataFiltered)
        }
    }

    /**
     * Sends {"command": ..., "params": {...}} to the API. params gets "type" only for
     * getServiceCategories, and gets the child pair only when both key and value are non-null.
     * Both calls in onViewCreated pass an empty iconCrud, so items keep their own icons there.
     */
    private fun getCrudList(command: String?, childKey: String?, childValue: Int?, iconCrud: String?) {
        listData.clear()
        val jsonCommand = JSONObject()
        val jsonParams = JSONObject()
        try {
            jsonCommand.put("command", command)
            if (command == "getServiceCategories") jsonParams.put("type", serviceType)
            jsonCommand.put("params", jsonParams)
            // Adding the child pair after params is attached still reaches the output, because
            // jsonCommand holds the same jsonParams object.
            if (childKey != null && childValue != null) jsonParams.put(childKey, childValue)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val crudListDataStr = jsonCommand.toString()
        showLog("crudListDataStr", crudListDataStr)
        // Runs the request off the main thread and handles the result on it; the disposable is
        // kept so onDestroyView can cancel it.
        crudListDisposable = api.getCrudListData(crudListDataStr)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result != null && result.status == 200) {
                        // Any other status, or a null result, leaves listData empty and does not
                        // rebind.
                        if (command == "getModels") {
                            for (item: Lists in result.list) {
                                if (iconCrud != "") {
                                    item.icon.normal = iconCrud!!
                                }
                                listData.add(item)
                            }
                            setAdapter(listData)
                        } else if (command == "getServiceCategories") {
                            // Service categories arrive in serviceCategories rather than in list.
                            for (item: Lists in result.serviceCategories) {
                                if (iconCrud != "") {
                                    item.icon.normal = iconCrud!!
                                }
                                listData.add(item)
                            }
                            setAdapter(listData)
                        }else {
                            listData.addAll(result.list)
                            setAdapter(listData)
                        }
                    }
                }, {
                    // Shows the error only while the fragment is still attached to an activity.
                    if (activity != null) showToast( requireActivity(), it.message)
                })
    }

    /**
     * Replaces the adapter on each call; the click handler set here is the only path that reports
     * a selection.
     */
    private fun setAdapter(data: ArrayList<Lists>) {
        showLog("arraySetAdapter", data.size.toString())
        adapterData = BottomSheetAdapter(activity!!, data, selectedText)
        val mRecyclerView: RecyclerView = recyclerViewCrudList
        mRecyclerView.adapter = adapterData
        adapterData.setOnClickListener { position, item ->
            val itemPostCard = item as Lists
            hideKeyboard(activity!!, viewDialog)
            // Clears the search text without submitting it before the dialog closes.
            searchViewCrudList.setQuery(null, false)
            // Throws if setOnItemPostCardListener was never called, since itemPostCarListener is
            // lateinit.
            itemPostCarListener.process(itemPostCard,position)
            dialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.crud_list_with_search, container, false)
    }

    override fun onDestroyView() {
        // Cancels a pending request so its callback does not reach the destroyed views.
        crudListDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog = Dialog(activity!!)
        val window: Window? = dialog.window

        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewDialog = view
        val activity = activity as AppCompatActivity

        imageButtonDismissChildDialog.setOnClickListener { dialog?.dismiss() }

        command = arguments?.getString("command")
        // The !! makes a missing arguments bundle throw here; serviceType is replaced only when
        // the key exists.
        if (arguments?.containsKey("serviceType")!!) serviceType = arguments?.getString("serviceType")

        if (command == "crudListBrand") {
            textViewChildDialogTitle.text = getString(R.string.marka)
            searchViewCrudList.queryHint = getString(R.string.search_model)
        } else {
            textViewChildDialogTitle.text = getString(R.string.app_name)
            searchViewCrudList.queryHint = getString(R.string.search)
        }
        searchViewCrudList.clearFocus()
        recyclerViewCrudList.layoutManager = LinearLayoutManager(activity)
        val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        val drawableSeparator = ContextCompat.getDrawable(activity, R.drawable.divider)
        dividerItemDecoration.setDrawable(drawableSeparator!!)
        recyclerViewCrudList.addItemDecoration(dividerItemDecoration)
        recyclerViewCrudList.isNestedScrollingEnabled = false
        // Without a command nothing is loaded and the list stays empty.
        if (command != null) {
            // Both keys must be present; child_value is read with getInt, so it has to be stored
            // as an Int.
            if (arguments?.containsKey("child_key")!! && arguments!!.containsKey("child_value"))
                getCrudList(command, arguments!!.getString("child_key")!!, arguments!!.getInt("child_value"), "")
            else
                getCrudList(command, "", null, "")
        }

        searchViewCrudList.setQuery("", false)
        // Filters on each text change; returning false leaves default handling to the SearchView.
        searchViewCrudList.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                filter(newText)
                return false
            }
        })
        searchViewCrudList.clearFocus()
    }
    /**
     * Receives the picked item and its position; it must be set before the user taps a row.
     */
    lateinit var itemPostCarListener: MyCallbackWithPos

    fun setOnItemPostCardListener(callback: MyCallbackWithPos){
        itemPostCarListener = callback
    }

    // Выбор из списка в форме, которой его ждёт мастер заявки (RequestFormFragment)
    interface OnItemPostCard : MyCallbackWithPos {
        fun onClick(lists: Any?, position: Int)
        /**
         * Forwards the generic process call to onClick, so implementers only write onClick.
         */
        override fun process(o: Any?, position: Int) = onClick(o, position)
    }
}

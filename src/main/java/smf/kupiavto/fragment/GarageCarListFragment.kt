/*
 * Full-screen dialog that lists cars from the user's garage, optionally filtered by a "carType"
 * argument, and hands the tapped car to a caller-supplied callback. onViewCreated reads the
 * arguments, prepares the list and requests the "myGarage" command through getList. getList checks
 * connectivity first: offline, noInternetConnection shows a retry panel that calls getList again
 * with the same arguments; online, a progress overlay covers the list while the request runs. On a
 * 200 answer the matching cars fill listData and setAdapter builds a fresh adapter whose click
 * handler hides the keyboard, calls itemPostCarListener and dismisses the dialog.
 */
package smf.kupiavto.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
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
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.GarageSheetAdapter
import smf.kupiavto.helpers.Config
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.model.Car
import smf.kupiavto.model.GarageModel

class GarageCarListFragment : DialogFragment() {

    /**
     * Null shows every car; otherwise only cars whose subCarType.type equals this value are
     * listed.
     */
    var carType: String? = null

    /**
     * Cleared at the start of every online getList, so a retry does not duplicate cars.
     */
    private var listData = ArrayList<Car>()
    private lateinit var adapterData: GarageSheetAdapter

    private lateinit var viewDialog: View

    /**
     * Passed unchanged into GarageSheetAdapter; nothing in this fragment changes it.
     */
    var selectedText: String = ""

    /**
     * Reading it before setOnItemPostCardListener has been called throws
     * UninitializedPropertyAccessException, so the caller must register it before an item can be
     * tapped.
     */
    lateinit var itemPostCarListener: MyCallbackWithPos

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title bar plus the MyDialog style; with the MATCH_PARENT window size set in onStart
        // the dialog fills the screen.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the custom layout/view
        return inflater.inflate(
                R.layout.crud_list_with_search,
                container, false
        )
    }

    override fun onResume() {
        super.onResume()

        // Each time the dialog resumes, focus moves to the root layout and the search query is
        // emptied without submitting it.
        requireView().findViewById<RelativeLayout>(R.id.layoutRoot).requestFocus()

        // clear search field
        val search = requireView().findViewById<SearchView>(R.id.searchViewCrudList)
        search.setQuery("", false)
    }

    override fun onStart() {
        super.onStart()

        /**
         * Dialog fullscreen
         */
        dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Get the widgets reference from custom view

        viewDialog = view

        val bundle = arguments

        if (bundle != null) {
            if (bundle.containsKey("carType")) {
                // The cast fails if the argument holds null or a non-String value.
                carType = bundle.get("carType") as String
            }
        }

        // Throws if the host activity is not an AppCompatActivity.
        val activity = activity as AppCompatActivity

        val dismissBtn = view.findViewById<ImageButton>(R.id.imageButtonDismissChildDialog)

        dismissBtn.setOnClickListener {
            dialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.textViewChildDialogTitle)
                .text = AvtoVseApplication.cx.resources.getString(R.string.a_avto_iz_garazha)

        view.findViewById<RecyclerView>(R.id.recyclerViewCrudList)
                .layoutManager = LinearLayoutManager(activity)

        val dividerItemDecoration = DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL)
        val verticalDrawable = ContextCompat
                .getDrawable(activity, R.drawable.divider)
        // The !! throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(verticalDrawable!!)
        view.findViewById<RecyclerView>(R.id.recyclerViewCrudList).addItemDecoration(dividerItemDecoration)

        view.findViewById<RecyclerView>(R.id.recyclerViewCrudList).isNestedScrollingEnabled = false

        // An empty map serializes as {"command":"myGarage","params":{}}.
        getList("myGarage", HashMap())

        view.findViewById<SearchView>(R.id.searchViewCrudList).visibility = View.GONE

    }

    private fun getList(command: String, params: HashMap<String, Int>) {

        // activity!! throws if the fragment is no longer attached.
        if (!Config.newInstance(activity!!).isNetworkAvailable(activity!!)) {

            this.noInternetConnection(command, params)

        } else {

            // Online state: main area shown, offline panel hidden, list root hidden behind the
            // progress overlay until a 200 answer arrives.
            requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.layoutRoot).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.VISIBLE
            this.listData.clear()

            val jsonCommand = JSONObject()
            val jsonParams = JSONObject()

            try {
                jsonCommand.put("command", command)
                jsonCommand.put("params", jsonParams)
                // Each entry becomes an integer field of the params object.
                for (param in params) {
                    jsonParams.put(param.key, param.value)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val crudListDataStr = jsonCommand.toString()

            BaseActivity.showLog("crudListDataStr", crudListDataStr)

            // Schedulers.newThread starts a new thread for each subscription; the result is
            // handled on the main thread.
            AvtoVseApplication.api.getGarageList(crudListDataStr)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { model: GarageModel? ->

                                if (model != null && view != null) {
                                    if (model.status == 200) {

                                        for (car: Car in model.cars) {
                                            if (carType != null) {
                                                // Example: with carType "A", a car whose
                                                // subCarType.type is "A" is kept and one of type "B"
                                                // is skipped.
                                                if (car.subCarType.type == carType) {
                                                    this.listData.add(car)
                                                }
                                            } else {
                                                this.listData.add(car)
                                            }
                                        }

                                        // A new adapter is built for every load instead of
                                        // notifying an existing one.
                                        this.setAdapter(this.listData)

                                        requireView().findViewById<RelativeLayout>(R.id.layoutRoot).visibility = View.VISIBLE
                                        requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.GONE

                                    }
                                }

                            }
                            , {
                        e ->

                        if (activity != null) {
                            // Only a toast is shown, and only while an activity is attached.
                            BaseActivity.showToast(activity!!, e.message)
                        }
                    }
                    )
        }
    }

    /**
     * command and params are captured so the retry button repeats exactly the same request; the
     * click listener is replaced each time this runs.
     */
    private fun noInternetConnection(command: String, params: HashMap<String, Int>) {

        requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.refreshInternet).setOnClickListener {

            getList(command, params)

        }

    }

    private fun setAdapter(data: ArrayList<Car>) {

        BaseActivity.showLog("arraySetAdapter", data.size.toString())

        // Recreating the adapter means the click handler below is registered again on each load.
        this.adapterData = GarageSheetAdapter(activity!!, data, selectedText)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList).adapter = this.adapterData

        // The adapter hands the item over as Any, so it is cast to Car before use.
        this.adapterData.setOnClickListener { position: Int, model: Any ->

            model as Car

            BaseActivity.hideKeyboard(activity!!, viewDialog)

            // The position passed on is the row index within the filtered listData, not within the
            // server's car list.
            this.itemPostCarListener.process(model, position)

            dialog?.dismiss()
        }

    }

    fun setOnItemPostCardListener(callback: MyCallbackWithPos) {
        this.itemPostCarListener = callback
    }

}

/*
 * Shows a full-screen searchable dialog that walks the user through three picks in turn: brand,
 * then model, then generation. currentStep holds the stage, and each click in setAdapter stores
 * the picked item, moves currentStep on and calls getCrudList with the new command and id.
 * getCrudList fetches the list over Rx, shapes the items for the current step and passes them to
 * setAdapter. The search box narrows the loaded list through filter. When a generation is picked,
 * it is given the stored model and brand and passed to itemPostCarListener, and then the dialog
 * closes.
 */
package smf.kupiavto.fragment

import android.app.Dialog
import android.graphics.drawable.Drawable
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
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity.Companion.hideKeyboard
import smf.kupiavto.activity.BaseActivity.Companion.showLog
import smf.kupiavto.activity.BaseActivity.Companion.showToast
import smf.kupiavto.adapter.BottomSheetAdapter
import smf.kupiavto.helpers.Config
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.model.Brand
import smf.kupiavto.model.CrudListModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Model

class GenerationListFragment : DialogFragment() {

    /**
     * Set from the "carType" argument in onViewCreated; getCommandOnStep uses it to pick which
     * brand command is sent.
     */
    var carType: String = "AUTOMOBILE"

    /**
     * Holds the unfiltered items of the current step; getCrudList clears it before each request
     * and filter reads from it.
     */
    private var listData: ArrayList<Lists> = ArrayList()

    var selectedText: String = ""
    var iconCrud: String = ""

    /**
     * Starts at Brand and only moves forward, in the click handler in setAdapter.
     */
    var currentStep = Step.Brand
    private lateinit var adapterData: BottomSheetAdapter
    lateinit var listDataFiltered: ArrayList<Lists>
    lateinit var itemPostCarListener: MyCallbackWithPos

    private lateinit var viewDialog: View

    /**
     * Holds the network subscriptions, so they can be dropped together when the view goes away.
     */
    private val disposables = CompositeDisposable()

    override fun onDestroyView() {
        // Clearing here disposes pending requests, so their callbacks, which call requireView, do
        // not run after the view is destroyed.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment applies the style only if it is set before the dialog is created, which
        // is why this is done in onCreate.
        setStyle(STYLE_NORMAL, R.style.MyDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.crud_list_with_search, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Moves focus to the root layout, away from the search field.
        requireView().findViewById<RelativeLayout>(R.id.layoutRoot).requestFocus()
        // Clearing the query fires onQueryTextChange with an empty string, and filter then shows
        // the whole list again.
        requireView().findViewById<SearchView>(R.id.searchViewCrudList).setQuery("", false)

    }

    override fun onStart() {
        super.onStart()
        val dialog = Dialog(activity!!)
        val window = dialog.window
        if (window != null) {
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewDialog = view

        // The "carType" key is optional, and when it is absent the default AUTOMOBILE stays.
        arguments?.let {
            if (it.containsKey("carType")) {
                carType = it.getString("carType")!!
            }
        }

        val activity = activity as AppCompatActivity

        val imageButtonDismissChildDialog = requireView().findViewById<ImageButton>(R.id.imageButtonDismissChildDialog)
        imageButtonDismissChildDialog.setOnClickListener {
            dialog?.dismiss()
        }

        val textViewChildDialogTitle = requireView().findViewById<TextView>(R.id.textViewChildDialogTitle)
        // The title and search hint are set once, from the step current when the view is created.
        textViewChildDialogTitle.text = getDialogTitleOnStep(currentStep)

        val searchViewCrudList = requireView().findViewById<SearchView>(R.id.searchViewCrudList)
        searchViewCrudList.queryHint = getSearchTextOnStep(currentStep)

        val recyclerViewCrudList = requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList)
        recyclerViewCrudList.layoutManager = LinearLayoutManager(activity)
        val itemDecorator = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        val drawable: Drawable = ContextCompat.getDrawable(activity, R.drawable.divider)!!
        itemDecorator.setDrawable(drawable)
        recyclerViewCrudList.addItemDecoration(itemDecorator)
        recyclerViewCrudList.isNestedScrollingEnabled = false

        // Starts the first load with no params, using the brand command chosen for carType.
        getCrudList(getCommandOnStep(currentStep), hashMapOf())

        searchViewCrudList.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String?): Boolean {
                filter(query)
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })
    }

    /**
     * Keeps items whose title or title_ru, lowercased and with spaces removed, starts with the
     * query treated the same way. For example, "Land Rover" becomes "landrover", which matches the
     * query "Land R". An empty query matches every item, and a null query changes nothing. Each
     * call builds a new adapter.
     */
    private fun filter(text: String?) {
        //new array list that will hold the filtered data
        if (text != null) {
            listDataFiltered = arrayListOf()
            //looping through existing elements
            for (mPart in listData) {
                showLog("mPart", "${mPart.title}, $text")

                // if the existing element starts with the search input
                if (mPart.title.replace(" ", "").toLowerCase(Locale.getDefault()).startsWith(text.toLowerCase(Locale.getDefault()).replace(" ", ""))
                    || mPart.title_ru.replace(" ", "").toLowerCase(Locale.getDefault()).startsWith(text.toLowerCase(Locale.getDefault()).replace(" ", ""))
                ) {
                    //adding the element to filtered list
                    listDataFiltered.add(mPart)
                }
            }

            //showing the filtered list
            setAdapter(listDataFiltered)
        }
    }

    /**
     * Filled by the click handler as the user picks. The Model and Generation steps dereference
     * them with !!, so they must be set before those steps load.
     */
    var brand: Brand? = null
    var model: Model? = null

    /**
     * When offline, it shows the retry view and sends nothing. Otherwise it shows the progress
     * view and sends a JSON body with a "command" string and a "params" object, such as
     * {"command":"getGenerationModels","params":{"brand_id":5}}.
     */
    private fun getCrudList(command: String, params: HashMap<String, Int>) {

        if (!Config.newInstance(activity!!).isNetworkAvailable(activity!!)) {
            noInternetConnection(command, params)
        } else {
            requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.layoutRoot).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.VISIBLE

            // Emptied before the request, so a failed or non-200 response leaves no items from the
            // previous step.
            listData.clear()

            val jsonCommand = JSONObject()
            val jsonParams = JSONObject()

            try {
                jsonCommand.put("command", command)
                // jsonParams is added before it is filled. Because the same object is stored,
                // entries put in afterwards still appear in the string.
                jsonCommand.put("params", jsonParams)

                for (entry in params) {
                    jsonParams.put(entry.key, entry.value)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val crudListDataStr = jsonCommand.toString()
            showLog("crudListDataStr", crudListDataStr)

                // The request runs on a new thread, and the result is handled on the main thread
                // because it updates views.
                disposables.add(AvtoVseApplication.api.getCrudListData(crudListDataStr).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: CrudListModel? ->

                    if (response != null && response.status == 200) {
                        // Items are used only when status is 200. What is done to them depends on
                        // the step in effect when the response arrives.
                        when (currentStep) {
                            Step.Brand -> {
                                for (lists in response.list) {
                                    // Drops items with an empty title and those whose lowercased
                                    // title starts with either of two resource strings.
                                    if (lists.title.isNotEmpty()
                                        && !lists.title.toLowerCase(Locale.getDefault()).startsWith(AvtoVseApplication.cx.resources.getString(R.string.a_vesi_1635313610682))
                                        && !lists.title.toLowerCase(Locale.getDefault()).startsWith(AvtoVseApplication.cx.resources.getString(R.string.a_vsya_1635313610682))
                                    ) {
                                      listData.add(lists)
                                    }

                                }
                                setAdapter(listData)
                            }
                            Step.Model -> {
                                for (lists in response.list) {
                                    if (lists.title.isNotEmpty()) {
                                        // Each model item gets the chosen brand and that brand's
                                        // icon.
                                        lists.brand = brand!!
                                        lists.icon.normal = brand!!.icon.normal
                                        listData.add(lists)
                                    }
                                }
                                setAdapter(listData)
                            }
                            Step.Generation -> {
                                for (lists in response.list) {
                                        // Prefixes the model title, so model "Camry" with
                                        // generation "XV70" is shown as "Camry XV70". Unlike the
                                        // other steps, empty titles are kept here.
                                        lists.title = lists.model.title + " " + lists.title
                                        lists.icon = lists.icon
                                      listData.add(lists)
                                }
                                setAdapter(listData)
                            }
                        }
                    }

                    // The progress view is hidden and the content is shown on both success and
                    // error, including a non-200 status.
                    requireView().findViewById<RelativeLayout>(R.id.layoutRoot).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.GONE

                }) { t: Throwable? ->
                    if (activity != null) showToast(activity!!, t!!.message)
                    requireView().findViewById<RelativeLayout>(R.id.layoutRoot).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.GONE
                })
        }
    }

    /**
     * Maps a step to the server command. Only the Brand step depends on carType; COMMERCIAL and
     * MOTORBIKE get their own commands and any other value uses "crudListBrand".
     */
    fun getCommandOnStep(step: Step): String {
        return when (step) {
            Step.Brand -> {
                if (carType == "COMMERCIAL") "crudListBrandCOMMERCIAL"
                else if (carType == "MOTORBIKE") "crudListBrandMOTORBIKE"
                else "crudListBrand"
            }
            Step.Model -> {
                "getGenerationModels"
            }
            else -> {
                "get_car_generations_by_model_id"
            }
        }

    }

    /**
     * Chooses the dialog title string for a step. Generation falls in the else branch.
     */
    fun getDialogTitleOnStep(step: Step): String {
        return when (step) {
            Step.Brand -> {
                AvtoVseApplication.cx.resources.getString(R.string.marka)
            }
            Step.Model -> {
                AvtoVseApplication.cx.resources.getString(R.string.model)
            }
            else -> {
                AvtoVseApplication.cx.resources.getString(R.string.a_pokolenie_1635313610681)

            }
        }
    }

    /**
     * Chooses the search hint for a step, following the same branching as getDialogTitleOnStep.
     */
    fun getSearchTextOnStep(step: Step): String {
        return when (step) {
            Step.Brand -> {
                AvtoVseApplication.cx.resources.getString(R.string.search_model)
            }
            Step.Model -> {
                AvtoVseApplication.cx.resources.getString(R.string.a_poisk_modeli)
            }
            else -> {
                AvtoVseApplication.cx.resources.getString(R.string.a_poisk_pokoleniya)

            }
        }
    }

    /**
     * Builds a new adapter on every call, and registers the click handler that drives the step
     * sequence.
     */
    private fun setAdapter(data: ArrayList<Lists>) {
        showLog("arraySetAdapter", data.size.toString())
        adapterData = BottomSheetAdapter(activity!!, data, selectedText)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList).adapter = adapterData
        adapterData.setOnClickListener { position: Int, obj: Any ->
            val lists = obj as Lists
            hideKeyboard(activity!!, viewDialog)
            // Clearing the query runs filter on the current list, before the next step's request
            // replaces its contents.
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).setQuery(null, false)
            showLog("CrudListFragment", "Command: ${getCommandOnStep(currentStep)}")

            when (currentStep) {
                // Copies the picked item into a Brand, moves to Model and loads that brand's
                // models using brand_id.
                Step.Brand -> {
                    brand = Brand().also {
                        it.title = lists.title
                        it.titleRu = lists.title_ru
                        it.identifier = lists.identifier
                        it.icon = lists.icon
                    }

                    currentStep = Step.Model

                    val params = hashMapOf<String, Int>()
                    params["brand_id"] = brand!!.identifier
                    getCrudList(getCommandOnStep(currentStep), params)
                }
                // Stores the picked model, without an icon, moves to Generation and loads its
                // generations using model_id.
                Step.Model -> {
                    model = Model().also {
                        it.title = lists.title
                        it.titleRu = lists.title_ru
                        it.identifier = lists.identifier
                    }

                    currentStep = Step.Generation

                    val params = hashMapOf<String, Int>()
                    params["model_id"] = model!!.identifier
                    getCrudList(getCommandOnStep(currentStep), params)
                }
                Step.Generation -> {
                    // Attaches the stored model, and the brand to that model, so the receiver gets
                    // the full chain. itemPostCarListener is lateinit, so
                    // setOnItemPostCardListener must be called before a generation is picked.
                    lists.model = model!!
                    lists.model.brand = brand!!

                    itemPostCarListener.process(lists, position)
                    dialog?.dismiss()
                }
            }
        }
    }

    /**
     * Hides the content and shows the no-connection view. Retry reruns getCrudList with the same
     * command and params, which comes back here if the device is still offline.
     */
    private fun noInternetConnection(command: String, params: HashMap<String, Int>) {
        requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.VISIBLE
        val refreshInternet = requireView().findViewById<TextView>(R.id.refreshInternet)
        refreshInternet.setOnClickListener { v: View? -> getCrudList(command, params) }
    }

    fun setOnItemPostCardListener(callback: MyCallbackWithPos) {
        itemPostCarListener = callback
    }

    /**
     * The order of the picks, from Brand through Model to Generation.
     */
    enum class Step {
        Brand, Model, Generation
    }
}

/*
 * Shows a full-screen dialog list loaded from the server by a command name passed in the
 * arguments, lets the user narrow it by typing, and hands the picked item to a MyCallbackWithPos
 * listener. onViewCreated reads the arguments, sets the title and search hint, then calls
 * checkInternet, which either shows a retry panel or calls getCrudList to send a JSON command
 * through AvtoVseApplication.api. Each successful response refills listData and rebuilds the
 * adapter via setAdapter. Its click handler either loads a deeper level through the same
 * checkInternet path (brand to models, model to generations, parent type or region to children) or
 * reports the item and dismisses. The command field keeps the value the dialog opened with, so
 * that value picks the click branch while the tapped item's own fields decide whether to go
 * deeper.
 */
package smf.kupiavto.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.BottomSheetAdapter
import smf.kupiavto.helpers.Config
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.model.Brand
import smf.kupiavto.model.CrudListModel
import smf.kupiavto.model.Lists

/**
 * Expects arguments with "command" and optionally "onlyCities", "onlyRegion", "allowPickCountry",
 * "carType", "from" and, for listing_tags, "rubric_id"; the listener should be set through
 * setOnItemPostCardListener before the user picks anything that gets reported.
 */
class CrudListFragment : DialogFragment(){

    /**
     * Items of the level currently loaded; getCrudList clears it before each request and its
     * response appends to it, so filter searches only the latest level.
     */
    private var listData = arrayListOf<Lists>()
    private lateinit var adapterData: BottomSheetAdapter
    /**
     * Receives the final choice; only the leaf city branch checks that it is initialized, so the
     * other reporting branches need it set first.
     */
    lateinit var itemPostCarListener: MyCallbackWithPos
    /**
     * Command the dialog was opened with; drill-down requests pass their own command to
     * checkInternet and never overwrite this field.
     */
    var command: String? = ""
    /**
     * Rebuilt from listData on every filter call and given to a new adapter, so positions reported
     * after filtering are indexes into this list.
     */
    lateinit var listDataFiltered: ArrayList<Lists>
    /**
     * getBoolean without a default gives false when the key is absent; it is sent only with
     * getCities.
     */
    var onlyCities: Boolean? = true
    /**
     * When true, the city-style branch reports any tapped item at once instead of opening its
     * children.
     */
    var onlyRegion: Boolean? = false
    lateinit var mBundle:Bundle
    private lateinit var viewDialog: View
    /**
     * Commands that get the brand title and hint, and whose tap on a row without a brand loads
     * that brand's models.
     */
    val brandCommands = listOf("crudListBrand", "crudListBrandCOMMERCIAL", "crudListBrandMOTORBIKE", "kasko_get_brands")
    var allowPickCountry: Boolean = false
    var carType: String? = null
    /**
     * Read only in the click handler: when true, a dialog opened with getModels loads generations
     * for the tapped model.
     */
    var includeGenerations: Boolean = false
    /**
     * "garage" drops the leading all-brands row from model lists and skips some titles in other
     * lists.
     */
    var from: String? = ""
    /**
     * Passed to every new BottomSheetAdapter.
     */
    var selectedText: String = ""
    /**
     * Holds each request subscription so onDestroyView can dispose of them and stop callbacks from
     * reaching a destroyed view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.MyDialog)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.crud_list_with_search, container, false);
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground moves focus to the root and empties the search text.
        requireView().findViewById<RelativeLayout>(R.id.layoutRoot).requestFocus()
        requireView().findViewById<SearchView>(R.id.searchViewCrudList).setQuery("", false)
    }

    override fun onStart() {
        super.onStart()
        val dialog = Dialog(requireActivity())
        val window = dialog.window
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    override fun onDestroyView() {
        // Disposing before the view goes away keeps late responses from calling requireView.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (arguments != null) {
            // mBundle stays uninitialized without arguments; only the listing_tags request reads
            // it.
            mBundle = requireArguments()
        }
        viewDialog = view
        val activity: AppCompatActivity = activity as AppCompatActivity

        requireView().findViewById<ImageButton>(R.id.imageButtonDismissChildDialog).setOnClickListener {
            dialog?.dismiss()
        }

        command = arguments?.getString("command")
        onlyCities = arguments?.getBoolean("onlyCities")
        onlyRegion = arguments?.getBoolean("onlyRegion", false)
        allowPickCountry = requireArguments().getBoolean("allowPickCountry", false)
        // Falls back to "AUTOMOBILE" when the key is missing; it is sent only with
        // get_sub_car_types.
        carType = arguments?.getString("carType", "AUTOMOBILE")
        from = arguments?.getString("from")

        // Search is visible by default and hidden only by the final else branch below.
        requireView().findViewById<SearchView>(R.id.searchViewCrudList).visibility = View.VISIBLE
        // Title and hint depend on the command; any unmatched command, such as getCities, gets the
        // city title and has its search field hidden.
        if (brandCommands.contains(command)) {
            requireView().findViewById<TextView>(R.id.textViewChildDialogTitle).text = getString(R.string.marka)
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).queryHint = getString(R.string.search_model)
        }
        else if (command == "get_sub_car_types") {
            requireView().findViewById<TextView>(R.id.textViewChildDialogTitle).text = AvtoVseApplication.cx.resources.getString(R.string.carSubType)
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).queryHint = AvtoVseApplication.cx.resources.getString(R.string.a_poisk_tipa_transporta)
        }
        else if (command == "listing_rubrics") {
            requireView().findViewById<TextView>(R.id.textViewChildDialogTitle).text = AvtoVseApplication.cx.resources.getString(R.string.a_kategorii_uslug)
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).queryHint = AvtoVseApplication.cx.resources.getString(R.string.a_poisk_kategorii_uslug)
        }
        else if (command == "listing_tags") {
            requireView().findViewById<TextView>(R.id.textViewChildDialogTitle).text = AvtoVseApplication.cx.resources.getString(R.string.a_uslugi__optsii)
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).queryHint = AvtoVseApplication.cx.resources.getString(R.string.a_poisk_uslug_ili_optsiy)
        }
        else if (command == "crudListBrand") {
            requireView().findViewById<TextView>(R.id.textViewChildDialogTitle).text = AvtoVseApplication.cx.resources.getString(R.string.a_marka_avto)
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).queryHint = AvtoVseApplication.cx.resources.getString(R.string.a_poisk_marki_avto)
        } else if (command == "crudListBusinessCategory") {
            requireView().findViewById<TextView>(R.id.textViewChildDialogTitle).text = AvtoVseApplication.cx.resources.getString(R.string.a_kategorii_biznesa)
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).queryHint = AvtoVseApplication.cx.resources.getString(R.string.a_poisk_kategorii)
        }
        else {
            requireView().findViewById<TextView>(R.id.textViewChildDialogTitle).text = getString(R.string.gorod)
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).queryHint = getString(R.string.search_city)
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).visibility = View.GONE
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList).setLayoutManager(LinearLayoutManager(activity))
        val itemDecorator = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        itemDecorator.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider)!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList).addItemDecoration(itemDecorator)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList).setNestedScrollingEnabled(false)
        // The first load uses no child key, icon or brand; the null childValue keeps any child
        // parameter out of the request.
        command?.let { checkInternet(it, "", null, "", onlyCities, null) }

        requireView().findViewById<SearchView>(R.id.searchViewCrudList).setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Filtering runs on every keystroke; returning false leaves the SearchView's
                // default handling in place.
                filter(newText)
                return false
            }
        })
    }

    private fun checkInternet(command: String, childKey: String, childValue: Int?, iconCrud: String?, onlyCities: Boolean?, brand: Brand?) {
        // The network check runs before every load, including drill-down taps and retries, so any
        // level can switch to the retry panel.
        if(!Config.newInstance(requireActivity()).isNetworkAvailable(requireActivity())){
            noInternetConnection(command, childKey, childValue, iconCrud, onlyCities, brand)
        } else{
            getCrudList(command, childKey, childValue, iconCrud, onlyCities, brand)
            requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.GONE
        }
    }

    /**
     * Builds {"command": ..., "params": {...}}, e.g. a tap on brand 12 sends
     * {"command":"getModels","params":{"brand_id":12}}, and fills listData from the response;
     * content stays hidden behind the progress view until a status 200 response arrives.
     */
    private fun getCrudList(command: String, childKey: String, childValue: Int?, iconCrud: String?, onlyCities: Boolean?, brand: Brand?) {
        requireView().findViewById<RelativeLayout>(R.id.layoutRoot).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.VISIBLE
        listData.clear()

        val jsonCommand = JSONObject()
        val jsonParams = JSONObject()

        try {
            jsonCommand.put("command", command)

            // With onlyCities true and allowPickCountry true the params become
            // {"onlyCities":true,"allowPickCountry":true}; a false allowPickCountry is left out.
            if (command == "getCities") {
                if (onlyCities != null) {
                    jsonParams.put("onlyCities", onlyCities)
                }

                if (allowPickCountry) {
                    jsonParams.put("allowPickCountry", allowPickCountry)
                }
            }

            if (command == "get_sub_car_types") {
                jsonParams.put("car_type", carType)
            }

            if (command == "listing_tags") {
                // The caller must store rubric_id as a Long in the arguments for this cast to
                // succeed.
                jsonParams.put("rubric_id", mBundle.get("rubric_id") as Long)
            }

            jsonCommand.put("params", jsonParams)
            // Added after params is attached but still sent, because the same jsonParams object is
            // serialized at toString below.
            if (childKey != null && childValue != null) {
                jsonParams.put(childKey, childValue)
            }
        } catch (e: JSONException) {
            // A JSON error is only logged; whatever was put before it is still sent.
            e.printStackTrace()
        }
        val jsonString = jsonCommand.toString()

        // Work runs on a new thread and results arrive on the main thread, so the callbacks can
        // touch views.
        disposables.add(AvtoVseApplication.api!!.getCrudListData(jsonString)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: CrudListModel? ->
                    if (response == null) {
                        BaseActivity.showToast(requireActivity(), AvtoVseApplication.cx.resources.getString(R.string.a_my_ne_poluchili_dannye_proverite_soedinenie_s_internet))
                    } else {
                        // Any other status leaves the progress view showing and the list hidden.
                        if (response.status == 200) {
                            if (command == "getModels" || command == "kasko_get_models_by_brand_id") {
                                // For model lists an empty response sets no adapter.
                                if (response.list.isNotEmpty()) {
                                    // Leading row titled with R.string.a_vse_marki that carries
                                    // the tapped brand, so picking it reports the brand; brand
                                    // must be non-null, which holds for drill-downs from brand
                                    // rows.
                                    val lists = Lists()
                                    lists.brand = brand!!
                                    lists.icon = brand.icon
                                    lists.title = AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki)
                                    if (from != "garage") {
                                        listData.add(lists)
                                    }
                                    for (list in response.list) {
                                        // Model rows take the brand's icon when one was passed; an
                                        // empty iconCrud keeps their own.
                                        if (iconCrud != "") list.icon.normal = iconCrud!!
                                        listData.add(list)
                                    }
                                    setAdapter(listData)
                                }
                            } else {
                                for ( list in response.list) {
                                    var firstTwoLetterTranslation: String
                                    var firstLetterTranslation: String
                                    // Four- and three-character title prefixes, compared below
                                    // with the R.string.a_vesi and R.string.a_vsya resources.
                                    firstTwoLetterTranslation = if (list.title.count() >= 4) list.title.substring(0, 4) else ""
                                    firstLetterTranslation = if (list.title.count() >= 3) list.title.substring(0, 3) else ""
                                    // For garage use without country picking, rows with an empty
                                    // title or a matching prefix are skipped.
                                    if (!allowPickCountry && from == "garage") {
                                        if (list.title.isEmpty() || firstTwoLetterTranslation == AvtoVseApplication.cx.resources.getString(R.string.a_vesi) || firstLetterTranslation == AvtoVseApplication.cx.resources.getString(R.string.a_vsya)) {
                                            continue
                                        }
                                    }
                                    listData.add(list)
                                }
                                setAdapter(listData)
                            }

                            // The list replaces the progress view only after a successful
                            // response.
                            requireView().findViewById<RelativeLayout>(R.id.layoutRoot).visibility = View.VISIBLE
                            requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.GONE
                        }
                    }

                }, { error: Throwable? ->
                    if (activity != null) {
                        // Errors only show a toast, and only while the fragment is attached; the
                        // progress view stays as it is.
                        BaseActivity.showToast(requireActivity(), error?.message)
                    }
                }))
    }

    /**
     * Swaps content for the retry panel; its button repeats the same request with the same
     * arguments, so a drill-down level retries itself rather than the first level.
     */
    private fun noInternetConnection(command: String, childKey: String, childValue: Int?, iconCrud: String?, onlyCities: Boolean?, brand: Brand?) {
        requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.refreshInternet).setOnClickListener { checkInternet(command, childKey, childValue, iconCrud, onlyCities, brand) }
    }

    private fun setAdapter(data: ArrayList<Lists>) {
        // A new adapter and click handler are created for every list shown; the reported position
        // is the index in data.
        adapterData = BottomSheetAdapter(requireActivity(), data, selectedText)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList).adapter = adapterData
        adapterData.setOnClickListener { position: Int, lists: Any ->
            lists as Lists
            BaseActivity.hideKeyboard(requireActivity(), viewDialog)
            // Clearing the query after a tap lets the next level start unfiltered.
            requireView().findViewById<SearchView>(R.id.searchViewCrudList).setQuery(null, false)

            // A row whose brand has no icon counts as a brand not yet chosen and opens its models
            // with kasko_get_models_by_brand_id; rows whose brand has an icon are reported.
            if (command == "kasko_get_brands") {
                if(lists.brand.icon.normal.isEmpty()) {
                    val brand = Brand()
                    brand.title = lists.title
                    brand.titleRu = lists.title_ru
                    brand.identifier = lists.identifier
                    brand.icon = lists.icon
                    checkInternet("kasko_get_models_by_brand_id", "brand_id", lists.identifier, lists.icon.normal, onlyCities, brand)
                } else{
                    itemPostCarListener.process(lists, position)
                    dialog?.dismiss()
                }
            } else if (brandCommands.contains(command)) {
                // A brand identifier of 0 marks a brand row, so the tap loads getModels by
                // brand_id; rows with a non-zero brand identifier, including the all-brands row,
                // are reported.
                if (lists.brand.identifier == 0) {
                    val brand = Brand()
                    brand.title = lists.title
                    brand.titleRu = lists.title_ru
                    brand.identifier = lists.identifier
                    brand.icon = lists.icon
                    checkInternet("getModels", "brand_id", lists.identifier, lists.icon.normal, onlyCities, brand)
                } else {
                    itemPostCarListener.process(lists, position)
                    dialog?.dismiss()
                }
            } else if (command == "crudListBrand") {
                if(lists.brand.icon.normal.isEmpty()) {
                    val brand = Brand()
                    brand.title = lists.title
                    brand.titleRu = lists.title_ru
                    brand.identifier = lists.identifier
                    brand.icon = lists.icon
                    checkInternet("getGenerationModels", "brand_id", lists.identifier, lists.icon.normal, onlyCities, brand)
                } else {
                    itemPostCarListener.process(lists, position)
                    dialog?.dismiss()
                }
            } else if (command == "getGenerationModels" ||  (command == "getModels" && includeGenerations)) {
                // Every tap at this level loads generations by model_id; nothing is reported here.
                val brand = Brand()
                brand.title = lists.title
                brand.titleRu = lists.title_ru
                brand.identifier = lists.identifier
                brand.icon = lists.icon
                checkInternet("get_car_generations_by_model_id", "model_id", lists.identifier, lists.icon.normal, onlyCities, brand)
            } else if (command == "get_sub_car_types") {
                // Sub-types key on lists.id rather than identifier; parents reload the same
                // command with parent_id, and leaves are reported.
                if (lists.hasChildren) {
                    val brand = Brand()
                    brand.title = lists.title
                    brand.titleRu = lists.title_ru
                    brand.identifier = lists.id
                    brand.icon = lists.icon
                    checkInternet("get_sub_car_types", "parent_id", lists.id, lists.icon.normal, onlyCities, brand)
                } else {
                    itemPostCarListener.process(lists, position)
                    dialog?.dismiss()
                }
            } else if (command == "listing_rubrics") {
                itemPostCarListener.process(lists, position)
                dialog?.dismiss()
            } else if (command == "listing_tags") {
                itemPostCarListener.process(lists, position)
                dialog?.dismiss()
            } else {
                // City-style lists; onlyRegion is asserted non-null here.
                if (onlyRegion!!) {
                    itemPostCarListener.process(lists, position)
                    dialog?.dismiss()
                } else {
                    if (lists.hasChildren) {
                        // A region with children reloads getCities by city_id with onlyCities
                        // null, so that flag is left out of this request.
                        checkInternet("getCities", "city_id", lists.identifier, "", null, null)
                    } else {
                        // Only this branch tolerates a missing listener; a leaf city then just
                        // closes the dialog.
                        if (this::itemPostCarListener.isInitialized) {
                            itemPostCarListener.process(lists, position)
                        }
                        dialog?.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Null text leaves the list as is; matching ignores case and spaces and tests prefixes of
     * title or title_ru, e.g. "Land R" becomes "landr" and matches "Land Rover" via "landrover",
     * while an empty query matches every row.
     */
    private fun filter(text: String?) {
        if (text != null) {
            listDataFiltered = arrayListOf<Lists>()
            for (lists in listData) {
                if (lists.title.replace(" ", "").lowercase(Locale.getDefault()).startsWith(text.lowercase(Locale.getDefault(), ).replace(" ", ""))
                    || lists.title_ru.replace(" ", "").lowercase(Locale.getDefault()).startsWith(text.lowercase(Locale.getDefault(), ).replace(" ", ""))) {
                    listDataFiltered.add(lists)
                }
            }
            setAdapter(listDataFiltered)
        }
    }

    /**
     * Must be called before any reporting tap; the stored callback is what setAdapter's handler
     * calls.
     */
    fun setOnItemPostCardListener(callback: MyCallbackWithPos) {
        itemPostCarListener = callback
    }

    // Тот же выбор из списка в форме, которой его ждут мастера заявок (RequestFormFragment, RequestInfoFragment)
    interface OnItemPostCard : MyCallbackWithPos {
        fun onClick(lists: Any?, position: Int)
        /**
         * Routes the generic callback to onClick unchanged, null included.
         */
        override fun process(o: Any?, position: Int) = onClick(o, position)
    }

    /**
     * Adapts the generic callback to onItemSelected, asserting the item non-null, so a null item
     * throws here.
     */
    interface OnItemPostCardListener : MyCallbackWithPos {
        fun onItemSelected(selectedValue: Any, index: Int)
        override fun process(o: Any?, position: Int) = onItemSelected(o!!, position)
    }
}

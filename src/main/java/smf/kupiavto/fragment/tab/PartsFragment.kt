/*
 * Shows a paged list of parts listings under a mini-filter header row, and keeps the filter state
 * in the shared PostFilterDataObject.partsFilterParams. onViewCreated first copies the fragment
 * arguments into fields, then initRVPosts seeds the shared filter from those fields, builds the
 * adapter and wires its callbacks. Header actions and picker dialogs write into the shared filter
 * and call searchClicked. searchClicked resets the list to the header row and requests page 1
 * through getPostData. getPostData turns the shared filter and this fragment's price and category
 * fields into a "parts_list" JSON command, and it either appends the returned parts or appends an
 * empty-list row. Every page request is kept in disposables and cancelled when the view is
 * destroyed.
 */
package smf.kupiavto.fragment.tab

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.kaopiz.kprogresshud.KProgressHUD

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.MessageFormat

import org.jetbrains.anko.selector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.PartsListAdapter
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.fragment.BaseNavigationFragment
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.fragment.GenerationListFragment
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.Car
import smf.kupiavto.model.CarSubType
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Generation
import smf.kupiavto.model.Lists
import smf.kupiavto.model.MiniFilterData
import smf.kupiavto.model.Parts
import smf.kupiavto.model.PartsContainer
import smf.kupiavto.model.PartsDataModel
import smf.kupiavto.model.Post
import smf.kupiavto.model.PostDataModel
import smf.kupiavto.model.Rubric
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.base.Navigator
import smf.kupiavto.mvp.dialogs.BottomAuctionPriceOfferDialogFragment
import smf.kupiavto.mvp.parts.filter.FilterFragmentParts
import smf.kupiavto.mvp.parts.list.PartsViewActivity
import smf.kupiavto.mvp.post.list.PostListActivity
import smf.kupiavto.mvp.requests.wizard.CreateRequestActivity
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsActivity

/**
 * Implements PartsListAdapter.Listener, so the header row's buttons call the override methods
 * below; the adapter gets lists and the two hash maps as references, so changes here reach it once
 * the notify calls run.
 */
@Deprecated(message = "Will be removed soon. See SNPartsListActivity")
class PartsFragment : BaseNavigationFragment(), View.OnClickListener, PartsListAdapter.Listener {

    /**
     * Assigned only in initRVPosts. searchClicked, the clear methods and getPostData all call
     * notify methods on it, so none of them may run before onViewCreated.
     */
    private lateinit var adapter: PartsListAdapter
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Holds the page requests; onDestroyView clears it so their callbacks, which call requireView
     * and requireActivity, stop once the view is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * The latest parts_list subscription. A new page-1 request removes it from disposables, which
     * disposes it, so a late reply to an older search cannot append rows to the list that was just
     * reset.
     */
    private var postsDisposable: Disposable? = null
    /**
     * Created lazily on the first triggerHud(true); triggerHud checks isInitialized before
     * creating or dismissing it.
     */
    lateinit var hud: KProgressHUD

    /**
     * Zero means no lower price bound; getPostData sends price_start only when the value is
     * non-zero.
     */
    var priceFrom: Int = 0
    /**
     * Zero means no upper price bound; getPostData sends price_end only when the value is
     * non-zero.
     */
    var priceTo: Int = 0
    var yearStart: Int = 0
    var yearEnd: Int = 0
    var modelId: Int = 0
    var brandId: Int = 0
    var generationId: Int = 0
    lateinit var carSubType: CarSubType
    var city_id: Int = 0
    /**
     * Zero means no category. A positive value makes initRVPosts start a search right away, and
     * getPostData sends it as parts_category_id.
     */
    var category_id: Int = 0

    /**
     * Default header labels taken from resources; they go into the MiniFilterData built in
     * initRVPosts.
     */
    var brandTitle = AvtoVseApplication.cx.resources.getString(R.string.a_vse_modeli)
    var modelTitle = AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki)
    var generationTitle = AvtoVseApplication.cx.resources.getString(R.string.a_vse_pokoleniya)
    var years = ""
    var cityTitle = AvtoVseApplication.cx.resources.getString(R.string.a_vse_goroda)
    var categoryTitle = AvtoVseApplication.cx.resources.getString(R.string.a_vse_kategorii)
    var searchText = ""

    var lastListPostSize = 0

    /**
     * Set from totalCount on every successful reply, including a reply with zero results.
     */
    var totalPostCount = 0

    /**
     * Stays true until the first successful reply. While it is true, the adapter's get-data
     * callback does not start a request, so the header's first setup cannot fire a load on its
     * own. The search callback sets it back to true.
     */
    var firstTime: Boolean = true
    var fromSearchButton: Boolean = false
    var canLoad: Boolean = false

    /**
     * Overridden only when the "isMe" argument is present; the header container receives its
     * negation.
     */
    var isMe = true

    /**
     * The adapter's row model. After each page-1 reset, row 0 is always mini_filter and part rows
     * follow it; searchClicked and searchTextChanged write into index 0 on that basis.
     */
    private val lists = ArrayList<PartsContainer>()
    /**
     * The same instance is added back at the top on every reset, so the header keeps its state
     * across searches.
     */
    lateinit var mini_filter: PartsContainer
    /**
     * Filled by initDataFilter and passed by reference to FilterFragmentParts when the filter
     * dialog opens.
     */
    private var mFilterData = ArrayList<DataInfoModel>()

    /**
     * Set back to false when a non-empty page has been appended.
     */
    var isLoading = false
    /**
     * Defaults to AUTOMOBILE unless the "carType" argument overrides it; getPostData sends it only
     * for other values.
     */
    var carType = "AUTOMOBILE"
    /**
     * Reset to 1 by every page-1 request in getPostData.
     */
    var page = 1
    var removeCounter = false

    var profile_code = ""

    var car: Car? = null
    var generation: Generation? = null

    /**
     * Handed to the adapter at construction. The get-data callback later replaces the field with
     * the map the adapter reports, and each getPostData call passes it along.
     */
    internal var jsonTypesHasMap = HashMap<String, Int>()

    private var postsCountsHashMap = HashMap<String, Int>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_post, container, false)
    }

    /**
     * The arguments must be read before initRVPosts, because initRVPosts uses car, carType,
     * profile_code and isMe to seed the shared filter and the header.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.toolbar_title).text = AvtoVseApplication.cx.resources.getString(R.string.a_prodazha_zapchastey)
        view.findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            activity?.finish()
        }

        //params
        if (arguments != null) {
            // The !! throws if the key is present but holds no value; the same holds for each
            // argument read below.
            if (requireArguments().containsKey("car")) {
                car = requireArguments().getSerializable("car")!! as Car
            }

            if (requireArguments().containsKey("carType")) {
                carType = requireArguments().getString("carType")!!
            }

            if (requireArguments().containsKey("generation")) {
                generation = requireArguments().getSerializable("generation")!! as Generation
            }
            if (requireArguments().containsKey("profile_code")) {
                profile_code = requireArguments().getString("profile_code")!!
            }
            if (requireArguments().containsKey("isMe")) {
                isMe = requireArguments().getBoolean("isMe")
            }
        }

        clickListeners()

        // initRVPosts may already start a request here. The filter definitions loaded next are
        // only read when the user opens the full filter dialog.
        initRVPosts()
        initDataFilter()
    }

    /**
     * Clearing disposes every page request still in flight, so none of their result handlers reach
     * a destroyed view.
     */
    override fun onDestroyView() {
        disposables.clear()
        postsDisposable = null
        super.onDestroyView()
    }

    /**
     * Picks a toolbar title from carType, and a non-empty profile_code overrides every other case.
     * For example, carType "COMMERCIAL" with profile_code "abc" gives a_zapchasti_polizovatelya,
     * and an unknown carType keeps a_prodazha_zapchastey. It also rewires the back button and
     * shows the edit icon; the tooltip is set only on API 26 and above, where tooltipText exists.
     */
    fun getTitleByCarType(): String {
        var str = AvtoVseApplication.cx.resources.getString(R.string.a_prodazha_zapchastey)

        requireView().findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { activity?.finish() }
        requireView().findViewById<ImageButton>(R.id.toolbar_edit_icon_1).visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireView().findViewById<ImageButton>(R.id.toolbar_edit_icon_1).tooltipText =
                AvtoVseApplication.cx.resources.getString(R.string.add_sklad)
        }
        when (carType) {
            "MOTORBIKE" -> {
                str =
                    AvtoVseApplication.cx.resources.getString(R.string.a_zapchasti_dlya_moto_transporta)
            }
            "AUTOMOBILE" -> {
                str = AvtoVseApplication.cx.resources.getString(R.string.a_zapchasti_dlya_avto)
            }
            "COMMERCIAL" -> {
                str =
                    AvtoVseApplication.cx.resources.getString(R.string.a_zapchasti_dlya_komm_transporta)
            }
        }
        if (profile_code.length > 0) {
            str = AvtoVseApplication.cx.resources.getString(R.string.a_zapchasti_polizovatelya)
        }
        return str
    }

    /**
     * Returning true reports the back press as handled after the back stack has been popped
     * synchronously.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStackImmediate()
        return true
    }

    private fun clickListeners() {
    }

    private fun initDataFilter() {
        // Appends to the list instead of replacing it, so each call adds the full set of parts
        // filter definitions again.
        mFilterData.addAll(BaseActivity.getDataInfoFilterParts(requireContext()))
    }

    /**
     * Sets up the layout manager, seeds the shared filter, builds the header row and adapter,
     * registers all adapter callbacks and the paging scroll listener, and then starts whatever
     * initial searches the current state calls for.
     */
    private fun initRVPosts() {
        Log.i("parts_fragment", "starting CreatePartsActivity")
        val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(
            activity,
            RecyclerView.VERTICAL, false
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).layoutManager =
            linearLayoutManager

        // A passed car replaces the shared city and the whole brand/model/generation selection
        // with a single entry built from that car.
        if (car != null) {
            PostFilterDataObject.partsFilterParams.city.id = car!!.city.identifier
            PostFilterDataObject.partsFilterParams.city.title = car!!.city.title

            val bmgInfo = BMGInfo()
            bmgInfo.generations.title = car!!.generation.displayTitle
            bmgInfo.generations.ids =
                arrayListOf(car!!.generation.identifier)
            bmgInfo.generations.values = arrayListOf(
                Lists(
                    car!!.generation.identifier,
                    car!!.generation.title
                )
            )

            bmgInfo.models.ids = arrayListOf(car!!.model.identifier)
            bmgInfo.models.title = car!!.model.title
            bmgInfo.models.values = arrayListOf(
                Lists(
                    car!!.model.identifier,
                    car!!.model.title
                )
            )

            bmgInfo.brand.id = car!!.model.brand.identifier
            bmgInfo.brand.title = car!!.model.brand.title
            PostFilterDataObject.partsFilterParams.bmgInfos = arrayListOf(bmgInfo)
        }
        // The profile code is always written, an empty string included, because partsFilterParams
        // is shared: without this, a profile filter set by an earlier screen would still apply
        // here.
        if (profile_code.isNotEmpty()) {
            PostFilterDataObject.partsFilterParams.profileCode = profile_code
        } else {
            PostFilterDataObject.partsFilterParams.profileCode = ""
        }
        // The header row uses view type MINI_FILTER, and its flag is !isMe. Its MiniFilterData
        // starts from the default titles and zero ids.
        mini_filter = PartsContainer(
            AvtoVseApplication.MINI_FILTER, null, null, null, 0, !isMe, MiniFilterData(
                carType,
                brandTitle,
                0, modelTitle, 0, years, cityTitle, 0, "", "",
                "", "", "", "", generationTitle
            )
        )

        lists.add(mini_filter)

        // The currency symbol and title come from preferences and fall back to the given defaults
        // when they were never stored.
        val prefs = PreferenceHelper.defaultPrefs(requireActivity())
        val symbol: String = prefs.getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!
        val title: String = prefs.getString(AvtoVseApplication.USER_CURRENCY_TITLE, AvtoVseApplication.cx.resources.getString(R.string.a_tenge))!!
        adapter = PartsListAdapter(
            requireActivity(), lists, this, false, null, jsonTypesHasMap,
            postsCountsHashMap, symbol, title
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).adapter =
            adapter

        // postType is used as an index into lists, so the part opened is the one in that row,
        // counting the header as row 0.
        adapter.setOnPostClickListener { postType, t ->
            BaseActivity.showLog("PostTypeClicked", t.toString())
            val intent = Intent(activity, PartsViewActivity::class.java)
            intent.putExtra(BaseActivity.POSITION, postType)
            intent.putExtra(BaseActivity.PARTS_LIST, lists[postType].parts)
            intent.putExtra(BaseActivity.POST_TYPE, t)
            startActivity(intent)
        }

        // Offers report and share; the chosen action is handled by the closure, which receives the
        // post and this fragment.
        adapter.setOnPostMoreClickListener { postType, t ->
            val postItem = t as Post
            val postSelectArray = arrayListOf(getString(R.string.report), getString(R.string.share))
            activity?.selector(
                "",
                postSelectArray,
                PartsFragmentInitRVPostsActionsClosure(postItem, this)
            )
        }
        // The create screen receives the current carType so a new part starts with the same
        // vehicle type.
        adapter.setOnAddPartsClickListener { t, k ->
            Log.i("parst_fragment", "starting CreatePartsActivity")
            val addPartIntent = Intent(activity, SNCreatePartsActivity::class.java)
            addPartIntent.putExtra("carType", carType)
            startActivity(addPartIntent)
        }
        // Opens the request wizard in parts mode with the create action.
        adapter.setOnAddPartsRequestClickListener { t, k ->
            Log.i("parst_fragment", "starting CreatePartsActivity")
            val addPartRequestIntent = Intent(context, CreateRequestActivity::class.java)
            addPartRequestIntent.putExtra(
                "title",
                AvtoVseApplication.cx.resources.getString(R.string.iwant_find_part)
            )
            addPartRequestIntent.putExtra("type", "parts")
            addPartRequestIntent.putExtra("action", "create")
            startActivity(addPartRequestIntent)
        }
        // The auction offer sheet is a child of this fragment and receives the post as a
        // serializable argument.
        adapter.setOnAuctionOfferClickListener { idx, k ->
            val postItem = k as Post
            val bundle = Bundle()
            bundle.putSerializable("postItem", postItem)
            val bottomSheetFragment = BottomAuctionPriceOfferDialogFragment()
            bottomSheetFragment.arguments = bundle
            bottomSheetFragment.show(
                childFragmentManager,
                "Auction price offer"
            )
        }
        // canLike chooses the server command: true adds the part to favourites, false removes it.
        adapter.setOnAddFavouritePartsClickListener { t, k ->
            val item = k as Parts
            addToFavourite(item.canLike, item.code)
        }
        // The full filter dialog receives type 0 and the same mFilterData list instance.
        adapter.setOnClickAllFilterListener { _, _ ->
            val filter = FilterFragmentParts()
            filter.arguments = Bundle().apply { putInt("type", 0); putSerializable("filterData", mFilterData) }
            filter.show(childFragmentManager, "filter_fragment")
        }
        // Stores the adapter's map and reloads page 1, but only after the first successful load
        // has set firstTime to false.
        adapter.setOnGetDataListener { t, q ->
            jsonTypesHasMap = q as HashMap<String, Int>
            if (!firstTime) {
                getPostData(1, jsonTypesHasMap)
            }
        }
        // Only keys present in the map overwrite the fields, so criteria that are not reported
        // keep their earlier values. The request starts before fromSearchButton and canLoad are
        // set, but its reply is handled on the main thread after this callback returns, so it sees
        // them set.
        adapter.setOnSearchClickListener { t, q ->
            val searchData = q as HashMap<String, Int>
            if (searchData.containsKey("generation_id"))
                generationId = searchData["generation_id"]!!
            if (searchData.containsKey("city_id"))
                city_id = searchData["city_id"]!!
            if (searchData.containsKey("priceFrom"))
                priceFrom = searchData["priceFrom"]!!
            if (searchData.containsKey("priceTo"))
                priceTo = searchData["priceTo"]!!

            firstTime = true
            getPostData(1, jsonTypesHasMap)

            fromSearchButton = true
            canLoad = true
        }

        // The closure receives the layout manager and this fragment, and requests further pages as
        // the list scrolls.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
            .addOnScrollListener(PartsFragmentInitRVPostsScrollClosure(linearLayoutManager, this))

        // Several of the triggers below can fire one after another, and each starts a page-1
        // request that cancels the one before it. For example, a passed car fires here, then again
        // at the filter check because bmgInfos is now non-empty, so only the last reply fills the
        // list.
        if (car != null) {
            getPostData(1, jsonTypesHasMap)
        }

        val params = PostFilterDataObject.partsFilterParams
        // Searches at once if any city, vehicle, category or price criterion is already set, for
        // example one left in the shared filter by an earlier screen.
        if (params.city.id > 0 || params.bmgInfos.isNotEmpty() || category_id > 0 || priceFrom > 0 || priceTo > 0)
            searchClicked()

        // isNullOrBlank already covers null, so this fires for any search text that is not blank.
        if (params.searchText != null && !params.searchText.isNullOrBlank()) {
            searchClicked()
        }

        // A passed generation replaces whatever vehicle selection the car or the shared filter
        // supplied, and starts another search.
        if (generation != null) {
            generationSelected(generation!!)
        }
    }

    override fun backClicked() {
        TODO("Not yet implemented")
    }

    /**
     * An id of 0 means no city, because getPostData sends city_id only when the id is positive.
     * Row 0 is refreshed so the header drops the city label before the reload.
     */
    override fun clearCityClicked() {
        PostFilterDataObject.partsFilterParams.city.id = 0
        PostFilterDataObject.partsFilterParams.city.title = ""
        adapter.notifyItemChanged(0)
        searchClicked()
    }

    override fun clearGenerationClicked() {
        // An empty list makes firstOrNull return null in getPostData, so no car_generation_id is
        // sent.
        PostFilterDataObject.partsFilterParams.bmgInfos = ArrayList()
        adapter.notifyItemChanged(0)
        searchClicked()
    }

    override fun createPartsPostClicked() {
        val intent = Intent(activity, SNCreatePartsActivity::class.java)
        startActivity(intent)
    }

    override fun createQuestionPostClicked() {
        Navigator.toCreateQuestionPost(requireContext(), "")
    }

    override fun deletePartsClicked(parts: Parts) {
        TODO("Not yet implemented")
    }

    override fun editPartsClicked(parts: Parts) {
        TODO("Not yet implemented")
    }

    /**
     * Replaces the shared vehicle selection with a single entry for this generation. Model and
     * brand are copied only when the Lists value carries a model (and, for the brand, a brand on
     * that model); then a page-1 search starts.
     */
    override fun generationSelected(generation: Generation) {
        val selectedData =
            Lists(
                generation.identifier,
                "",
                generation.title,
                "",
                generation.displayTitle
            )

        BaseActivity.showLog("SelectedValue", "$selectedData")
        val bmgInfo = BMGInfo()
        bmgInfo.generations.ids.add(selectedData.identifier)
        bmgInfo.generations.title = selectedData.displayTitle
        bmgInfo.generations.values.add(selectedData)
        selectedData.model?.let {
            bmgInfo.models.ids.add(it.identifier)
            bmgInfo.models.title = it.title
            bmgInfo.models.values.add(Lists(it.identifier, it.title))

            it.brand?.let { brnd ->
                bmgInfo.brand.id = brnd.identifier
                bmgInfo.brand.title = brnd.title
            }
        }
        PostFilterDataObject.partsFilterParams.bmgInfos = arrayListOf(bmgInfo)
        searchClicked()
    }

    /**
     * Uses ?. so a row 0 without mini-filter data is skipped. The header is refreshed before the
     * list is reset and reloaded from page 1.
     */
    override fun searchClicked() {
        lists[0].miniFilterData?.searchCompleted = true
        adapter.notifyItemChanged(0)
        getPostData(1, jsonTypesHasMap)
    }

    override fun searchNearClicked() {
        TODO("Not yet implemented")
    }

    override fun searchRubric(rubric: Rubric) {
        TODO("Not yet implemented")
    }

    override fun searchTagChanged(text: String) {
        TODO("Not yet implemented")
    }

    /**
     * Only stores the text, in both the shared filter and the header, and does not reload; the
     * text is sent with the next search.
     */
    override fun searchTextChanged(text: String) {
        PostFilterDataObject.partsFilterParams.searchText = text
        lists[0].miniFilterData?.searchText = text
    }

    /**
     * Opens the city picker over the activity. The listener is set right after show on the main
     * thread, so it is in place before the user can pick anything. A pick replaces the shared city
     * and starts a search.
     */
    override fun selectCityClicked() {
        val bundle = Bundle()
        bundle.putString("command", "getCities")
        bundle.putString("from", "listing")
        val newPostTypeDialog = requireActivity().supportFragmentManager.beginTransaction()
        val congratsDialog = CrudListFragment()
        congratsDialog.arguments = bundle
        congratsDialog.show(newPostTypeDialog, "filter_brand")
        congratsDialog.setOnItemPostCardListener { t, _ ->

            val selectedData = t as Lists
            BaseActivity.showLog("SelectedValue", "$selectedData")
            PostFilterDataObject.partsFilterParams.city.id = selectedData.identifier
            PostFilterDataObject.partsFilterParams.city.title = selectedData.title
            searchClicked()
        }
    }

    /**
     * Same flow as the city picker, but using the generation list. A pick replaces the whole
     * brand/model/generation selection with one entry, copying model and brand only when they are
     * present.
     */
    override fun selectGenerationClicked() {
        val bundle = Bundle()
        bundle.putString("command", "getGenerationModels")
        bundle.putString("from", "listing")
        val newPostTypeDialog = requireActivity().supportFragmentManager.beginTransaction()
        val congratsDialog = GenerationListFragment()
        congratsDialog.arguments = bundle
        congratsDialog.show(newPostTypeDialog, "filter_brand")
        congratsDialog.setOnItemPostCardListener { t, _ ->

            val selectedData = t as Lists
            BaseActivity.showLog("SelectedValue", "$selectedData")
            val bmgInfo = BMGInfo()
            bmgInfo.generations.ids.add(selectedData.identifier)
            bmgInfo.generations.title = selectedData.displayTitle
            bmgInfo.generations.values.add(selectedData)
            selectedData.model?.let {
                bmgInfo.models.ids.add(it.identifier)
                bmgInfo.models.title = it.title
                bmgInfo.models.values.add(Lists(it.identifier, it.title))

                it.brand?.let { brnd ->
                    bmgInfo.brand.id = brnd.identifier
                    bmgInfo.brand.title = brnd.title
                }
            }
            PostFilterDataObject.partsFilterParams.bmgInfos = arrayListOf(bmgInfo)
            searchClicked()
        }
    }

    override fun selectRubricClicked() {
        TODO("Not yet implemented")
    }

    override fun selectTagClicked() {
        TODO("Not yet implemented")
    }

    override fun serviceCompanyCallClicked(serviceCompany: ServiceCompany) {
        TODO("Not yet implemented")
    }

    override fun serviceCompanyClicked(serviceCompany: ServiceCompany) {
        TODO("Not yet implemented")
    }

    override fun serviceCompanyShowOnMapClicked(serviceCompany: ServiceCompany) {
        TODO("Not yet implemented")
    }

    override fun showOnMapClicked() {
        TODO("Not yet implemented")
    }

    override fun onClick(v: View?) {
    }

    /**
     * Any exception from creating, showing or dismissing the HUD is caught and ignored. Dismissing
     * before the HUD was ever created does nothing.
     */
    fun triggerHud(loading: Boolean) {
        try {
            if (loading) {
                if (!this::hud.isInitialized) {
                    this.hud = KProgressHUD.create(activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_ischem_podhodyaschie_zapchasti))
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                }
                hud.show()
            } else if (this::hud.isInitialized) {
                hud.dismiss()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Entry point for callers outside this class; it never asks for the page-1 scroll.
     */
    internal fun getPostData(page: Int, jsonTypesHash: HashMap<String, Int>) {
        getPostData(page, jsonTypesHash, false)
    }

    /**
     * A page-1 call disposes the previous request, resets page, rebuilds the list as the header
     * row only and shows the HUD. Later pages only append to the list.
     */
    private fun getPostData(page: Int, jsonTypesHash: HashMap<String, Int>, scroll: Boolean) {
        if (page == 1) {
            postsDisposable?.let { disposables.remove(it) }
            this.page = 1
            if (lists.isNotEmpty()) {
                val prevSize = lists.size
                lists.clear()
                adapter.notifyItemRangeRemoved(0, prevSize)
            }
            lists.add(mini_filter)
            adapter.notifyItemRangeInserted(0, 1)
            adapter.notifyDataSetChanged()

            triggerHud(true)
        }
        val jsonData = JSONObject()
        val params = JSONObject()
        jsonData.put("command", "parts_list")
        // params is attached before it is filled; the JSONObject keeps the reference, so the
        // fields added below still appear in the serialized command.
        jsonData.put("params", params)

        // Example: city 5, priceFrom 1000, carType MOTORBIKE and page 2 give params
        // {"city_id":5,"price_start":1000,"page":2,"carType":"MOTORBIKE","perPage":10,"search":true}.
        val poData = PostFilterDataObject.partsFilterParams
        val bmgInfo: BMGInfo? = poData.bmgInfos.firstOrNull()
        if (bmgInfo != null) {
            // Only the first generation id of the first selection is sent, and only when it is
            // positive.
            if (bmgInfo.generations.ids.isNotEmpty() && bmgInfo.generations.ids.first() > 0) {
                params.put("car_generation_id", bmgInfo.generations.ids.first())
            }
        }

        if (poData.city.id > 0) {
            params.put("city_id", poData.city.id)
        }

        if (priceFrom != 0) {
            params.put("price_start", priceFrom)
        }
        if (priceTo != 0) {
            params.put("price_end", priceTo)
        }
        if (category_id != 0) {
            params.put("parts_category_id", category_id)
        }
        // A null searchText passes this check, and JSONObject.put with a null value leaves the key
        // out.
        if (poData.searchText != "") {
            params.put("text", poData.searchText)
        }

        if (poData.profileCode.length > 0) {
            params.put("profile_code", poData.profileCode)
        }

        params.put("page", page)

        // carType is sent only when it is not AUTOMOBILE.
        if (carType != "AUTOMOBILE")
            params.put("carType", carType)

        val typeList = JSONArray()
        val type1 = "SELL"
        typeList.put(type1)
        Log.i("PAGINATION_PAGE", "$page")

        params.put("perPage", 10)
        params.put("search", true)

        val json = jsonData.toString()

        // The request runs on a new thread, and the result is handled on the main thread, where
        // the list and adapter are changed.
        postsDisposable = AvtoVseApplication.api.getLastPartsData(json).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: PartsDataModel ->
                triggerHud(false)
                // A missing or non-200 status shows the server message in a toast. Exceptions,
                // such as requireActivity after the fragment has detached, are ignored.
                if (result.status == null || result.status != 200) {
                    try {
                        BaseActivity.showToast(
                            requireActivity(), MessageFormat.format(
                                AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_resultmessage),
                                result.message
                            )
                        )
                    } catch (e: Exception) {
                    }
                } else {
                    val objects = result

                    // firstTime turns false only on a successful reply, which lets the adapter's
                    // get-data callback start reloading.
                    firstTime = false

                    // On page 1, filter values that the server sends back are written into the
                    // shared filter. The generation and the city are applied only inside the
                    // ex_searchText check, so they are ignored when no search text is returned.
                    if (page == 1) {
                        if (objects.ex_searchText != null) {
                            PostFilterDataObject.partsFilterParams.searchText =
                                objects.ex_searchText
                            if (objects.ex_generation != null) {
                                var bmgInfo =
                                    PostFilterDataObject.partsFilterParams.bmgInfos.firstOrNull()
                                // An existing selection keeps its model and brand; only its
                                // generation id and title are replaced.
                                if (bmgInfo == null) {
                                    bmgInfo = BMGInfo()
                                }
                                bmgInfo.generations.ids =
                                    arrayListOf(objects.ex_generation.identifier)
                                bmgInfo.generations.title =
                                    objects.ex_generation.displayTitle

                                PostFilterDataObject.partsFilterParams.bmgInfos =
                                    arrayListOf(bmgInfo)
                            }

                            if (objects.ex_city != null) {
                                PostFilterDataObject.partsFilterParams.city.id =
                                    objects.ex_city.identifier
                                PostFilterDataObject.partsFilterParams.city.title =
                                    objects.ex_city.title
                            }
                        }

                        adapter.notifyItemChanged(0)
                    }

                    // Row 0 is refreshed only when the total count changed, so the header's
                    // counter stays current.
                    if (PostFilterDataObject.partsFilterParams.postsCount != objects.totalCount!!) {
                        PostFilterDataObject.partsFilterParams.postsCount = objects.totalCount!!
                        adapter.notifyItemChanged(0)
                    }

                    totalPostCount = objects.totalCount!!
                    // Zero results add one EMPTY_POST_LIST row after the rows already present,
                    // which after a page-1 reset means right after the header.
                    if (objects.totalCount == 0) {
                        val prevSize = lists.size
                        lists.add(PartsContainer(AvtoVseApplication.EMPTY_POST_LIST, null, null, null, 0, false, null))
                        adapter.notifyItemRangeInserted(prevSize, 1)
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
                            .smoothScrollToPosition(2)
                    } else if (objects.parts?.isNotEmpty()!!) {
                        val prev = lists.size
                        for (r in objects.parts) {
                            lists.add(PartsContainer(0, r, null, null, 0, false, null))
                        }
                        adapter.notifyItemRangeInserted(prev, objects.parts.size)
                        isLoading = false
                    }

                    // Only the three-argument call can ask for this scroll; the internal overload
                    // always passes false.
                    if (page == 1 && scroll) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
                            .smoothScrollToPosition(1)
                    }

                    Log.i("Result Success", "$objects")
                }
            }, { error ->
                triggerHud(false)
                // A toast appears only when the error has a message; exceptions thrown while
                // showing it are ignored.
                try {
                    if (error.message != null)
                        BaseActivity.showToast(
                            requireActivity(), MessageFormat.format(
                                AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_errormessage),
                                error.message
                            )
                        )
                } catch (e: Exception) {
                }
            })
        // Tracking the request lets a later page-1 call, or onDestroyView, dispose it.
        postsDisposable?.let { disposables.add(it) }
    }

    /**
     * Sends parts_addToFavorite when isFavorite is true and parts_removeFromFavorite otherwise,
     * with the part's code as the only parameter. A toast follows only a non-null reply with
     * status 200, and errors are ignored.
     */
    private fun addToFavourite(isFavorite: Boolean, code: String) {
        val jsonData = JSONObject()
        val params = JSONObject()
        try {
            if (isFavorite) {
                jsonData.put("command", "parts_addToFavorite")
            } else {
                jsonData.put("command", "parts_removeFromFavorite")
            }

            jsonData.put("params", params)

            // params was already attached to jsonData above, so the code added here is still
            // serialized.
            params.put("code", code)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json = jsonData.toString()
        // Runs on the io scheduler, and the reply is handled on the main thread; context?.let
        // skips the toast when the fragment is no longer attached.
        AvtoVseApplication.api.getServerResult(json).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result != null && result.status == 200) {
                    BaseActivity.showLog("-------Success", "$result")
                    context?.let {
                        Toast.makeText(
                            it,
                            AvtoVseApplication.cx.resources.getString(R.string.a_zapchasti_dobavlena_v_vashi_izbrannye_obiyavleniya),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            }, { _ ->

            })
    }

    private fun showPostList(typePost: Int) {
        val intent = Intent(activity, PostListActivity::class.java)
        intent.putExtra("postType", typePost)
        intent.putExtra("carCode", "recommended")
        startActivity(intent)
    }

    private fun getCountPost() {
        val jsonData = JSONObject()
        val params = JSONObject()
        jsonData.put("command", "parts_list")
        jsonData.put("params", params)

        if (generationId != 0) {
            params.put("car_generation_id", generationId)
        }
        if (city_id != 0) {
            params.put("city_id", city_id)
        }
        if (priceFrom != 0) {
            params.put("price_start", priceFrom)
        }
        if (priceTo != 0) {
            params.put("price_end", priceTo)
        }
        if (category_id != 0) {
            params.put("parts_category_id", category_id)
        }
        if (searchText != "") {
            params.put("text", searchText)
        }
        params.put("page", page)
        params.put("carType", carType)
        Log.i("PAGINATION_PAGE", "$page")
        params.put("perPage", 1)
        val json = jsonData.toString()

        AvtoVseApplication.api.getLastPostData(json).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: PostDataModel ->
                val totalCount = result.totalCount
                val containerItem = lists[0]
                containerItem.postCount = totalCount!!
                adapter.notifyItemChanged(0)
            }, { _ ->
            })
    }
}

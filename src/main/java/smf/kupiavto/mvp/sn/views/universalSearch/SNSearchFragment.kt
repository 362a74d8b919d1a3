/*
 * Runs a universal search screen that takes text from a search field, asks SNSearchViewModel for
 * results, and lists them in a RecyclerView alongside a list of example queries. Most wiring waits
 * for a profile: onActivityCreated passes a lambda to setupAuthGuard, and each profile it delivers
 * runs load and then search(""). load creates the adapter, the view model and the observers that
 * search, loadMore and the click handlers depend on. Clicking a result either opens a profile,
 * opens a wider results list, or turns the item's JSON into filter parameters stored on the shared
 * PostFilterDataObject and opens a post or parts list.
 */
package smf.kupiavto.mvp.sn.views.universalSearch

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.kaopiz.kprogresshud.KProgressHUD
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_sn_universal_search.*
import kotlinx.android.synthetic.main.activity_sn_universal_search.view.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.fragment.tab.BMGInfo
import smf.kupiavto.fragment.tab.FilterParamRangeValue
import smf.kupiavto.fragment.tab.FilterParamValue
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.model.Lists
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.parts.list.PartsListActivity
import smf.kupiavto.mvp.post.list.PostListActivity
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.common.setupAuthGuard
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SearchResultItem
import smf.kupiavto.mvp.sn.models.SearchResultItemType
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity
import smf.kupiavto.mvp.sn.views.profile.SNSearchActivity
import smf.kupiavto.mvp.sn.views.universalSearch.searchResults.SNSearchResultsActivity

/**
 * Implements both adapter listeners, so result taps, example taps and paging requests from the two
 * lists all arrive here.
 */
class SNSearchFragment : SNBaseFragment(), SNSearchAdapter.Listener, SNSearchExampleAdapter.Listener {
    companion object {
        fun newInstance() = SNSearchFragment()
    }

    /**
     * Created on the first triggerHud(true, ...) call and reused after that; callers test
     * ::hud.isInitialized before touching it.
     */
    lateinit var hud: KProgressHUD
    /**
     * Holds a copy of the delivered profile with me set to true and canSubscribe set to false, so
     * the original object stays unchanged.
     */
    lateinit var currentProfile: ProfileData
    /**
     * Filled from the "searchText" argument when present and handed to mViewModel.init; stays ""
     * otherwise.
     */
    var searchText = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.activity_sn_universal_search, container, false)
    }

    /**
     * Only the search button is wired here; the remaining listeners need mViewModel and are
     * attached in load once a profile arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        configureViews()
    }

    /**
     * Reads the field at click time, so the query is whatever text is in the box when the button
     * is tapped.
     */
    fun configureViews() {
        view!!.searchBtn.setOnClickListener {
            this.search(view!!.universalSearchText.text.toString())
        }
    }

    /**
     * Must run before search, loadMore or clickItem, because it assigns the lateinit adapter,
     * layManager and mViewModel they use.
     */
    fun load(it: ProfileData) {
        this.adapter = SNSearchAdapter(this)
        view!!.recyclerViewSearchResult.adapter = this.adapter
        layManager = LinearLayoutManager(this.context)
        view!!.recyclerViewSearchResult.layoutManager = layManager
        val app = this.activity?.application as AvtoVseApplication
        // ViewModelProvider keeps one instance per owner and class, so the factory runs only the
        // first time; later calls return the same view model and only init is repeated.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return SNSearchViewModel(commonViewModel, app) as T
            }
        })[SNSearchViewModel::class.java]
        mViewModel.init(it, searchText)
        // A null or empty suggestion hides the hint row; any other value is shown with its
        // <b>…</b> parts in bold, e.g. "try <b>abc</b>" shows "try abc" with "abc" bold.
        mViewModel.suggestedText.observe(viewLifecycleOwner, {
            if (it == null || it.isEmpty()) {
                view!!.suggestTextContainer.visibility = View.GONE
            } else {
                view!!.suggestTextContainer.visibility = View.VISIBLE
                view!!.suggestText.text = this.makeSpannable(it, "<b>(.+?)</b>", "<b>", "</b>")
            }
        })

        // Resets the field, the view model's text and its startedSearch flag, then runs an empty
        // search so the list returns to its unfiltered state.
        view!!.textViewPartsMiniFilterSearchTxtClear.setOnClickListener {
            view!!.universalSearchText.setText("")
            mViewModel.searchText = ""
            mViewModel.startedSearch.value = false
            this.search("")
        }

        // Only afterTextChanged does anything: the clear button shows for non-blank text, so a
        // field holding only spaces hides it.
        view!!.universalSearchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null && !s.isBlank()) {
                    view!!.textViewPartsMiniFilterSearchTxtClear.visibility = View.VISIBLE
                } else {
                    view!!.textViewPartsMiniFilterSearchTxtClear.visibility = View.GONE
                }
            }
        })


        // Returns true only for the search action so the keyboard event counts as handled; other
        // actions return false and keep their default handling.
        view!!.universalSearchText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                this.search(view!!.universalSearchText.text.toString())
                true
            } else false
        }

        // Strips the <b> tags, copies the plain text into the field, and empties the suggestion so
        // it is not offered again before searching with it.
        view!!.suggestText.setOnClickListener {
            var text = mViewModel.suggestedText.value!!
            text = text.replace("<b>", "").replace("</b>", "")
            view!!.universalSearchText.setText(text)
            mViewModel.suggestedText.value = ""
            view!!.suggestTextContainer.visibility = View.GONE
            this.search(text)
        }

        // The empty placeholder shows only when the list is empty and startedSearch has been set;
        // since the test is against null, a false value also counts. The adapter is updated in
        // every case.
        mViewModel.items.observe(viewLifecycleOwner, {
            if (it.isEmpty() && mViewModel.startedSearch.value != null) {
                view!!.recyclerViewSearchResult.visibility = View.GONE
                view!!.emptySearchList.visibility = View.VISIBLE
            } else {
                view!!.recyclerViewSearchResult.visibility = View.VISIBLE
                view!!.emptySearchList.visibility = View.GONE
            }
            this.adapter.updateList(it)

        })
        // The refresh spinner is cleared right after refresh is called, without waiting for the
        // refresh to finish.
        view!!.swipeRefreshLayoutHome.setOnRefreshListener {
            setupAuthGuard(SNSearchFragmentLoadClosure)
            mViewModel.refresh()
            view!!.swipeRefreshLayoutHome.isRefreshing = false
        }

        // Examples come from the application's common repository and are refreshed each time its
        // LiveData emits.
        val adapterExample = SNSearchExampleAdapter(this)
        view!!.recyclerViewSearchExample.adapter = adapterExample
        view!!.recyclerViewSearchExample.layoutManager = LinearLayoutManager(this.context)
        app.commonDataRepository.getExampleSearchItems()
            .observe(viewLifecycleOwner, {
                adapterExample.updateList(it)
            })
    }

    /**
     * Empties the list before the new results arrive, shows the toolbar progress bar, and always
     * resets the result type to USERS before asking the view model to refresh.
     */
    fun search(search: String) {
        adapter.clearList()
        view!!.recyclerViewSearchResult.visibility = View.VISIBLE
        view!!.emptySearchList.visibility = View.GONE

        toolbar_progress_bar.visibility = View.VISIBLE
        mViewModel.searchText = search
        mViewModel.type = SearchResultItemType.USERS
        // The progress bar is hidden only on success, and only if the fragment still has a view
        // when the callback fires.
        mViewModel.refresh().addOnSuccessListener {
            view?.findViewById<ProgressBar>(R.id.toolbar_progress_bar)?.run {
                toolbar_progress_bar.visibility = View.GONE
            }
        }
        hideKeyboard(requireContext(), view)

    }

    /**
     * The back arrow is shown only when hosted by SNSearchActivity, where it finishes that
     * activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().toolbar_title.text = AvtoVseApplication.cx.resources.getString(R.string.search)
        requireView().toolbar_title.setPadding(16, 0, 0, 0)

        if (activity is SNSearchActivity) {
            requireView().toolbar_back_image.visibility = View.VISIBLE

            requireView().toolbar_back_image.setOnClickListener {
                activity?.finish()
            }
        } else {
            requireView().toolbar_back_image.visibility = View.GONE
        }
        // Each profile the LiveData emits runs load and search again with a new copy.
        setupAuthGuard({
            it.observe(viewLifecycleOwner, Observer {
                this@SNSearchFragment.currentProfile = it.copy()
                this@SNSearchFragment.currentProfile.me = true
                this@SNSearchFragment.currentProfile.canSubscribe = false
                // A missing "searchText" key leaves searchText at its current value; a present key
                // with a null value falls back to "".
                if (this@SNSearchFragment.arguments != null && this@SNSearchFragment.requireArguments().containsKey("searchText")) {
                    this@SNSearchFragment.searchText =
                        this@SNSearchFragment.requireArguments().getString("searchText", "")
                }
                this.load(this@SNSearchFragment.currentProfile)
                // Dismisses the progress HUD only if one was ever created.
                triggerHud(false, "")
                // The initial search runs with empty text, so the view model's searchText becomes
                // "" before this refresh.
                this.search("")
            })
        })

    }

    /**
     * These three are assigned in load; reading any of them before the profile arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var layManager: LinearLayoutManager
    private lateinit var adapter: SNSearchAdapter
    private lateinit var mViewModel: SNSearchViewModel

    /**
     * Called by the adapter for paging; it reuses the text of the last search.
     */
    override fun loadMore() {
        mViewModel.loadMore(mViewModel.searchText)
    }

    /**
     * Removes each tag pair matched by regex and makes the enclosed text bold. For "a <b>bc</b>
     * d": the match "<b>bc</b>" gives "bc", the buffer receives "a bc", the bold span runs from
     * 4-2=2 to 4, then " d" is appended, giving "a bc d". Text with no match is returned as plain
     * text.
     */
    fun makeSpannable(
        text: String?, regex: String?, startTag: String,
        endTag: String
    ): SpannableStringBuilder? {
        // Matcher.appendReplacement and appendTail write into this buffer. It is cleared before
        // each use, so it only holds the text added since the previous match.
        val stringBuilder = StringBuffer()
        val spanStringBuilder = SpannableStringBuilder()
        //Use regular expression to match the position of the tag to be set
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(text)
        // Start index of the bold span: where the matched word begins in spanStringBuilder.
        var matchWordPreEnd: Int
        //Looking for match
        while (matcher.find()) {
            //Clear the contents of stringBuilder
            stringBuilder.setLength(0)
            //Get the matching string
            val matcherGroupForTag = matcher.group()
            // Cuts startTag.length characters from the front and endTag.length from the back, so
            // it assumes each match begins with startTag and ends with endTag.
            val matchWord = matcherGroupForTag.substring(
                startTag.length,
                matcherGroupForTag.length - endTag.length
            )
            //Replace matching content and put it in stringBuilder
            matcher.appendReplacement(stringBuilder, matchWord)
            //Append text up to and including the matched word
            spanStringBuilder.append(stringBuilder.toString())
            //Get the start position index of the matched word (do not contain the tag itself)
            matchWordPreEnd = spanStringBuilder.length - matchWord.length
            // The exclusive flags stop text appended later from picking up the bold style.
            spanStringBuilder.setSpan(
                StyleSpan(Typeface.BOLD),
                matchWordPreEnd,
                spanStringBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        //Clear stringBuilder
        stringBuilder.setLength(0)
        //Append string after the last match
        matcher.appendTail(stringBuilder)
        // Adds everything after the last match, or the whole input when nothing matched.
        spanStringBuilder.append(stringBuilder.toString())

        return spanStringBuilder
    }

    /**
     * Shows or hides a spinner HUD. The details text is used only when the HUD is first built, so
     * later calls keep the first text. Any exception is caught and ignored.
     */
    fun triggerHud(
        loading: Boolean,
        text: String?
    ) {
        try {
            if (loading) {
                if (!::hud.isInitialized) {
                    hud = KProgressHUD.create(this.context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(text)
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                }
                hud.show()
            } else {
                if (::hud.isInitialized) hud.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs the example's title as a query; the search field's text is left unchanged.
     */
    override fun clickExampleItem(item: SearchResultItem, position: Int) {

        this.search(item.title)
    }

    /**
     * Chooses the action by item.type. POSTS and PARTS read filters from item.json into the
     * PostFilterDataObject singleton, which other screens share, before opening a list. USERS
     * opens a profile, and any other type opens the full results for the current query.
     */
    override fun clickItem(item: SearchResultItem, position: Int) {
        if (item.type == SearchResultItemType.POSTS) {
            val jsonObject = JsonParser.parseString(item.json).asJsonObject

            val intent = Intent(this.activity, PostListActivity::class.java)
            intent.putExtra("form", true)
            val filterData: PostFilterDataObject = PostFilterDataObject
            // A new PostFilterParams replaces the previous one on every tap, so no filters carry
            // over from an earlier item.
            filterData.postFilterParams = PostFilterParams()
            // Only positive, non-null values count. priceStart 100 and priceEnd 500 give start
            // 100, end 500 and title "100-500"; only priceEnd 500 gives "-500"; 0 is ignored.
            if (jsonObject.has("priceStart") && !jsonObject["priceStart"].isJsonNull && jsonObject["priceStart"].asInt > 0) {
                filterData.postFilterParams.price.start = jsonObject["priceStart"].asInt
                filterData.postFilterParams.price.title = jsonObject["priceStart"].asInt.toString()
                if (jsonObject.has("priceEnd") && !jsonObject["priceEnd"].isJsonNull && jsonObject["priceEnd"].asInt > 0) {
                    filterData.postFilterParams.price.end = jsonObject["priceEnd"].asInt
                    filterData.postFilterParams.price.title =
                        filterData.postFilterParams.price.title + "-" + jsonObject["priceEnd"].asInt
                }
            } else if (jsonObject.has("priceEnd") && !jsonObject["priceEnd"].isJsonNull && jsonObject["priceEnd"].asInt > 0) {
                filterData.postFilterParams.price.end = jsonObject["priceEnd"].asInt
                filterData.postFilterParams.price.title = "-" + jsonObject["priceEnd"].asInt
            }
            // With a start, a new range is built with end 0 and then given the end if one is
            // present; with only an end, the default year range keeps its start and gets the title
            // "-end".
            if (jsonObject.has("yearStart") && !jsonObject["yearStart"].isJsonNull && jsonObject["yearStart"].asInt > 0) {
                filterData.postFilterParams.year = FilterParamRangeValue(
                    jsonObject["yearStart"].asInt,
                    0, jsonObject["yearStart"].asInt.toString()
                )
                if (jsonObject.has("yearEnd") && !jsonObject["yearEnd"].isJsonNull && jsonObject["yearEnd"].asInt > 0) {
                    filterData.postFilterParams.year.end = jsonObject["yearEnd"].asInt
                    filterData.postFilterParams.year.title =
                        filterData.postFilterParams.year.title + "-" + jsonObject["yearEnd"].asInt
                }
            } else if (jsonObject.has("yearEnd") && !jsonObject["yearEnd"].isJsonNull && jsonObject["yearEnd"].asInt > 0) {
                filterData.postFilterParams.year.end = jsonObject["yearEnd"].asInt
                filterData.postFilterParams.year.title = "-" + jsonObject["yearEnd"].asInt
            }
            // Titles use Float.toString, so 1.6 and 2.0 give "1.6-2.0".
            if (jsonObject.has("volumeStart") && !jsonObject["volumeStart"].isJsonNull && jsonObject["volumeStart"].asFloat > 0) {
                filterData.postFilterParams.volume.start = jsonObject["volumeStart"].asFloat
                filterData.postFilterParams.volume.title = jsonObject["volumeStart"].asFloat.toString()
                if (jsonObject.has("volumeEnd") && !jsonObject["volumeEnd"].isJsonNull && jsonObject["volumeEnd"].asFloat > 0) {
                    filterData.postFilterParams.volume.end = jsonObject["volumeEnd"].asFloat
                    filterData.postFilterParams.volume.title =
                        filterData.postFilterParams.volume.title + "-" + jsonObject["volumeEnd"].asFloat
                }
            } else if (jsonObject.has("volumeEnd") && !jsonObject["volumeEnd"].isJsonNull && jsonObject["volumeEnd"].asFloat > 0) {
                filterData.postFilterParams.volume.end = jsonObject["volumeEnd"].asFloat
                filterData.postFilterParams.volume.title = "-" + jsonObject["volumeEnd"].asFloat
            }
            // A city object must hold both identifier and title, otherwise reading them throws.
            if (jsonObject.has("city")) {
                val jsonObjectCity = jsonObject["city"].asJsonObject
                filterData.postFilterParams.city = FilterParamValue(
                    jsonObjectCity["identifier"].asInt,
                    jsonObjectCity["title"].asString
                )

            }

            // Makes sure the brand list starts empty before entries are added.
            if (filterData.postFilterParams.bmgInfos.isNotEmpty()) {
                filterData.postFilterParams.bmgInfos.clear()
            }

            // Each entry needs a brand object. Models and generations are optional, and their
            // titles are joined with commas, e.g. "X" and "Y" give "X,Y". Here generation values
            // take displayTitle, while the joined title takes title.
            if (jsonObject.has("bmgInfos") && jsonObject["bmgInfos"].isJsonArray) {
                jsonObject["bmgInfos"].asJsonArray.forEach {
                    val jObj = it.asJsonObject

                    val x = BMGInfo()
                    val jObjBrand = jObj["brand"].asJsonObject
                    x.brand.id = jObjBrand["identifier"].asInt
                    x.brand.title = jObjBrand["title"].asString

                    if (jObj.has("models") && jObj["models"].isJsonArray && jObj["models"].asJsonArray.size() > 0) {
                        x.models.title = ""
                        var delimeter = ""
                        jObj["models"].asJsonArray.forEach {
                            val arrayModel = it.asJsonObject
                            x.models.ids.add(arrayModel["identifier"].asInt)
                            x.models.values.add(Lists(arrayModel["identifier"].asInt, arrayModel["title"].asString))
                            x.models.title += delimeter + arrayModel["title"].asString
                            delimeter = ","
                        }
                    }
                    if (jObj.has("generations") && jObj["generations"].isJsonArray && jObj["generations"].asJsonArray.size() > 0) {
                        x.generations.title = ""
                        var delimeter = ""
                        jObj["generations"].asJsonArray.forEach {
                            val arrayModel = it.asJsonObject
                            x.generations.ids.add(arrayModel["identifier"].asInt)
                            x.generations.values.add(
                                Lists(
                                    arrayModel["identifier"].asInt,
                                    arrayModel["displayTitle"].asString
                                )
                            )
                            x.generations.title += delimeter + arrayModel["title"].asString
                            delimeter = ","
                        }
                    }

                    // Adds to the same object that filterData refers to.
                    PostFilterDataObject.postFilterParams.bmgInfos.add(x)
                }
            }
            // "type" must be present in the JSON. The filter travels as Gson JSON of the shared
            // params, together with a fixed carCode.
            intent.putExtra("postType", jsonObject["type"].asInt)
            intent.putExtra("jsonFilterParam", Gson().toJson(PostFilterDataObject.postFilterParams))
            intent.putExtra("carCode", "recommended")
            startActivity(intent)
        } else if (item.type == SearchResultItemType.PARTS) {
            val jsonObject = JsonParser.parseString(item.json).asJsonObject

            val intent = Intent(this.activity, PartsListActivity::class.java)
            intent.putExtra("form", true)
            val filterData = PostFilterDataObject
            filterData.partsFilterParams = PostFilterParams()

            if (jsonObject.has("text")) {
                filterData.partsFilterParams.searchText = jsonObject["text"].asString
            }
            if (jsonObject.has("city")) {
                val jsonObjectCity = jsonObject["city"].asJsonObject
                filterData.partsFilterParams.city = FilterParamValue(
                    jsonObjectCity["identifier"].asInt,
                    jsonObjectCity["title"].asString
                )
            }


            if (filterData.partsFilterParams.bmgInfos.isNotEmpty()) {
                filterData.partsFilterParams.bmgInfos.clear()
            }

            if (jsonObject.has("bmgInfos") && jsonObject["bmgInfos"].isJsonArray) {
                jsonObject["bmgInfos"].asJsonArray.forEach {
                    val jObj = it.asJsonObject

                    val x = BMGInfo()
                    val jObjBrand = jObj["brand"].asJsonObject
                    x.brand.id = jObjBrand["identifier"].asInt
                    x.brand.title = jObjBrand["title"].asString

                    if (jObj.has("models") && jObj["models"].isJsonArray && jObj["models"].asJsonArray.size() > 0) {
                        x.models.title = ""
                        var delimeter = ""
                        jObj["models"].asJsonArray.forEach {
                            val arrayModel = it.asJsonObject
                            x.models.ids.add(arrayModel["identifier"].asInt)
                            x.models.values.add(Lists(arrayModel["identifier"].asInt, arrayModel["title"].asString))
                            x.models.title += delimeter + arrayModel["title"].asString
                            delimeter = ","
                        }
                    }
                    if (jObj.has("generations") && jObj["generations"].isJsonArray && jObj["generations"].asJsonArray.size() > 0) {
                        x.generations.title = ""
                        var delimeter = ""
                        jObj["generations"].asJsonArray.forEach {
                            val arrayModel = it.asJsonObject
                            x.generations.ids.add(arrayModel["identifier"].asInt)
                            x.generations.values.add(
                                Lists(
                                    arrayModel["identifier"].asInt,
                                    arrayModel["displayTitle"].asString
                                )
                            )
                            // In this branch both the generation values and the joined title take
                            // displayTitle.
                            x.generations.title += delimeter + arrayModel["displayTitle"].asString
                            delimeter = ","
                        }
                    }

                    PostFilterDataObject.partsFilterParams.bmgInfos.add(x)
                }
            }

            intent.putExtra("jsonFilterParam", Gson().toJson(PostFilterDataObject.partsFilterParams))
            intent.putExtra("carCode", "recommended")
            startActivity(intent)
        } else if (item.type == SearchResultItemType.USERS) {
            val intent = Intent(requireContext(), SNProfileViewActivity::class.java)
            // The profile screen receives a ProfileData that holds only the item's url.
            intent.putExtra("profile", ProfileData(url = item.url))
            startActivity(intent)
        } else {
            // Passes the current query text and the tapped item's type to the results screen.
            SNSearchResultsActivity.start(requireContext(), mViewModel.searchText, item.type)
        }
    }
}

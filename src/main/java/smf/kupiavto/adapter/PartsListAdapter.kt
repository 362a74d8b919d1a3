/*
 * Backs a RecyclerView of PartsContainer rows, choosing a row layout from each container's type: a
 * parts listing card, an empty-list prompt, a search and filter header, a row of create buttons,
 * or a promo banner. onCreateViewHolder and onBindViewHolder must map the same type values to the
 * same holder class, because binding casts the holder without checking. User actions leave the
 * adapter in two ways: through the Listener passed to the constructor, and through optional
 * UniversalClickListener fields that the host fills with the setters near the end. The header
 * reads its chips and search text from the shared PostFilterDataObject state, not from the list.
 * The filter-type checkers edit the shared jsonTypesHasMap in place and report the whole map back
 * to the host.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide

import java.net.URLEncoder

import kotlinx.android.synthetic.main.row_parts_list_action_btn_row.view.*
import kotlinx.android.synthetic.main.row_parts_list_empty_list.view.*
import kotlinx.android.synthetic.main.row_parts_list_mini_filter.view.*
import kotlinx.android.synthetic.main.row_post_list_banner.view.*
import kotlinx.android.synthetic.main.row_vertical_parts_item.view.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.api.ApiList
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.interfaces.PostOnItemClickListener
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Generation
import smf.kupiavto.model.ImageItem
import smf.kupiavto.model.Notification
import smf.kupiavto.model.N_TYPE_CREATE_PERFORMER_REQUEST
import smf.kupiavto.model.N_TYPE_SERVICE_COMPANY
import smf.kupiavto.model.N_TYPE_VIEW_PENALTY
import smf.kupiavto.model.N_TYPE_VIEW_POST
import smf.kupiavto.model.N_TYPE_WEBVIEW
import smf.kupiavto.model.Parts
import smf.kupiavto.model.PartsContainer
import smf.kupiavto.model.Rubric
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.parts.list.PartsGenerationsAdapter
import smf.kupiavto.mvp.sn.models.SearchResultItem
import smf.kupiavto.mvp.sn.views.universalSearch.SNSearchExampleAdapter
import smf.kupiavto.utils.CommonUtils
import smf.kupiavto.utils.getFormattedText

/**
 * The adapter keeps the list, maps and currency strings by reference. A host that changes lists
 * must call one of the notify methods itself. jsonTypesHasMap and postsCountsHashMap may be null
 * in the type, but the checker holder dereferences both with !!.
 */
class PartsListAdapter(private val context: FragmentActivity, var lists: ArrayList<PartsContainer>, val listener: Listener, var status: Boolean, var listsBanner: ArrayList<Notification>?, var jsonTypesHasMap: HashMap<String, Int>?, var postsCountsHashMap: HashMap<String, Int>?, var symbolCurrency1: String, var titleCurrency1: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var clickListener: PostOnItemClickListener? = null
    var mBannerClickListener: UniversalClickListener? = null
    var clickFavouriteListener: UniversalClickListener? = null
    var addPartsClickListener: UniversalClickListener? = null
    var addPartsRequestClickListener: UniversalClickListener? = null
    var clickMoreClickListener: UniversalClickListener? = null
    var getPostDataListener: UniversalClickListener? = null
    var getPostDataSelectedListener: UniversalClickListener? = null
    var getPostDataClearSelectedListener: UniversalClickListener? = null
    var clickAllFilterListener: UniversalClickListener? = null
    var clickHideAllFilterListener: UniversalClickListener? = null
    var clickAuctionOfferListener: UniversalClickListener? = null
    var bannerCount = 0
    var showStatus = false
    var brandId = 0
    var modelId = 0
    var generationId = 0
    var yearStart = 0
    var yearEnd = 0
    var category_id = 0
    /**
     * Shared preferences taken from the activity context when the adapter is built.
     * ViewHolderParts reads the "userid" key again from a fresh defaultPrefs call, not from this
     * field.
     */
    val prefs = PreferenceHelper.defaultPrefs(context)
    /**
     * Mutable copies of the constructor currency values, so the host can swap them later without
     * building a new adapter.
     */
    var symbolCurrency = symbolCurrency1
    var titleCurrency = titleCurrency1
    var priceToTextListener: UniversalClickListener? = null
    var priceFromTextListener: UniversalClickListener? = null
    var city_id = 0
    var searchText = ""
    var buttonSearchClickList: UniversalClickListener? = null

    val hashMapParams: HashMap<String, Int> = HashMap()

    /**
     * Every entry in lists is exactly one row, and header, banner and empty rows are ordinary
     * entries. Position N in the RecyclerView is therefore always lists[N].
     */
    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * The view type is the container's own type field with no mapping, so a container's type fixes
     * its layout. A type that matches none of the four constants gets a parts card in
     * onCreateViewHolder, but onBindViewHolder only binds it when the type is 0.
     */
    override fun getItemViewType(position: Int): Int {
        return lists[position].type
    }

    /**
     * Looks up the container again by position and gives it to the holder that onCreateViewHolder
     * built for the same type. A type that matches no branch leaves the recycled view with
     * whatever it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val _list = lists[position]
        when (getItemViewType(position)) {
            0 -> {
                (holder as ViewHolderParts).bindData(_list, position)
            }
            AvtoVseApplication.EMPTY_POST_LIST -> {
                (holder as ViewHolderPostListEmpty).bindData(_list, position)
            }
            AvtoVseApplication.MINI_FILTER -> {
                (holder as ViewHolderMiniFilter).bindData(_list, position)
            }
            AvtoVseApplication.POST_LIST_ACTION_BTN_ROW -> {
                (holder as ViewHolderPartsListActionRow).bindData(_list, position)
            }
            AvtoVseApplication.BANNER -> {
                (holder as ViewHolderBanner).bindData(_list, position)
            }
        }
    }

    /**
     * Each branch inflates its layout with attachToRoot false, so the RecyclerView adds the view
     * itself. Any type not listed falls through to the vertical parts card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            AvtoVseApplication.BANNER -> ViewHolderBanner(LayoutInflater.from(context)
                    .inflate(R.layout.row_post_list_banner, parent, false))
            AvtoVseApplication.EMPTY_POST_LIST -> ViewHolderPostListEmpty(LayoutInflater.from(context)
                    .inflate(R.layout.row_parts_list_empty_list, parent, false))
            AvtoVseApplication.MINI_FILTER -> ViewHolderMiniFilter(LayoutInflater.from(context)
                    .inflate(R.layout.row_parts_list_mini_filter, parent, false))
            AvtoVseApplication.POST_LIST_ACTION_BTN_ROW -> ViewHolderPartsListActionRow(LayoutInflater.from(context)
                    .inflate(R.layout.row_parts_list_action_btn_row, parent, false))
            else -> ViewHolderParts(LayoutInflater.from(context)
                    .inflate(R.layout.row_vertical_parts_item, parent, false))
        }
    }

    /**
     * A holder of four filter-type checkboxes and four count labels. Each checkbox adds or removes
     * its key in jsonTypesHasMap, and each label makes its own type the only one selected. After
     * either change the whole map is sent through getPostDataListener.
     */
    inner class ViewHolderMiniFilterCheckers(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: PartsContainer, position: Int) {
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).setOnCheckedChangeListener { _, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).isChecked = isChecked

                // Checking a box puts its key with the matching AvtoVseApplication constant, and
                // unchecking removes the key. For example, checking auction and then prodam leaves
                // the map with the keys "auction" and "prodam".
                when (isChecked) {
                    true -> {
                        jsonTypesHasMap!!.put("auction", AvtoVseApplication.AUCTION)
                    }
                    false -> {
                        if (jsonTypesHasMap!!.containsKey("auction")) {
                            jsonTypesHasMap?.remove("auction")
                        }
                    }
                }
                // The position and the live map itself go to the host, so the host sees later
                // edits to the same map too.
                getPostDataListener?.onListClick(position, jsonTypesHasMap)
            }
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).setOnCheckedChangeListener { _, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).isChecked = isChecked

                when (isChecked) {
                    true -> {
                        jsonTypesHasMap!!.put("prodam", AvtoVseApplication.PRODAM)
                    }
                    false -> {
                        if (jsonTypesHasMap!!.containsKey("prodam")) {
                            jsonTypesHasMap?.remove("prodam")
                        }
                    }
                }
                getPostDataListener?.onListClick(position, jsonTypesHasMap)
            }
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).setOnCheckedChangeListener { _, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).isChecked = isChecked

                when (isChecked) {
                    true -> {
                        jsonTypesHasMap!!.put("obmen", AvtoVseApplication.OBMEN)
                    }
                    false -> {
                        if (jsonTypesHasMap!!.containsKey("obmen")) {
                            jsonTypesHasMap?.remove("obmen")
                        }
                    }
                }
                getPostDataListener?.onListClick(position, jsonTypesHasMap)
            }
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).setOnCheckedChangeListener { _, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).isChecked = isChecked

                when (isChecked) {
                    true -> {
                        jsonTypesHasMap!!.put("new_car", AvtoVseApplication.NEW_CAR)
                    }
                    false -> {
                        if (jsonTypesHasMap!!.containsKey("new_car")) {
                            jsonTypesHasMap?.remove("new_car")
                        }
                    }
                }
                getPostDataListener?.onListClick(position, jsonTypesHasMap)
            }
            // A tap on the auction count label selects auction alone. The map is cleared first,
            // then the auction box is checked and the others unchecked. Setting isChecked on a box
            // whose state changes runs that box's change listener, so one tap can call
            // getPostDataListener several times before this line's own call.
            itemView.findViewById<TextView>(R.id.textViewPostFragmentAuctionCount1).setOnClickListener {
                jsonTypesHasMap!!.clear()
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).isChecked = true
                jsonTypesHasMap!!.put("auction", AvtoVseApplication.AUCTION)
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).isChecked = false
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).isChecked = false
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).isChecked = false
                getPostDataListener?.onListClick(position, jsonTypesHasMap)
            }
            // The same single-select pattern for prodam: clear the map, keep only this key,
            // uncheck the other three.
            itemView.findViewById<TextView>(R.id.textViewPostFragmentProdamCount1).setOnClickListener {
                jsonTypesHasMap!!.clear()
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).isChecked = true
                jsonTypesHasMap!!.put("prodam", AvtoVseApplication.PRODAM)
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).isChecked = false
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).isChecked = false
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).isChecked = false
                getPostDataListener?.onListClick(position, jsonTypesHasMap)
            }
            // The same single-select pattern for new_car. The label is named AvtoSalon but the map
            // key is "new_car".
            itemView.findViewById<TextView>(R.id.textViewPostFragmentAvtoSalonCount1).setOnClickListener {
                jsonTypesHasMap!!.clear()
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).isChecked = true
                jsonTypesHasMap!!.put("new_car", AvtoVseApplication.NEW_CAR)
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).isChecked = false
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).isChecked = false
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).isChecked = false
                getPostDataListener?.onListClick(position, jsonTypesHasMap)
            }
            // The same single-select pattern for obmen.
            itemView.findViewById<TextView>(R.id.textViewPostFragmentObmenCount1).setOnClickListener {
                jsonTypesHasMap!!.clear()
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).isChecked = true
                jsonTypesHasMap!!.put("obmen", AvtoVseApplication.OBMEN)
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).isChecked = false
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).isChecked = false
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).isChecked = false
                getPostDataListener?.onListClick(position, jsonTypesHasMap)
            }

            // postsCountsHashMap must be non-null and hold all four keys. A missing key throws on
            // the !! before any label gets its text.
            val countAuction = postsCountsHashMap!!["auction"]!!
            val countProdam = postsCountsHashMap!!["prodam"]!!
            val countObmen = postsCountsHashMap!!["obmen"]!!
            val countAvtoSalon = postsCountsHashMap!!["new_car"]!!
            // A label shows text only for a count above zero. Zero or a negative count clears it,
            // so a recycled label never keeps an old number.
            if (countAuction > 0) {
                itemView.findViewById<TextView>(R.id.textViewPostFragmentAuctionCount1).text = textPostsCountFormat(countAuction)

            } else {
                itemView.findViewById<TextView>(R.id.textViewPostFragmentAuctionCount1).text = ""
            }
            if (countProdam > 0) {
                itemView.findViewById<TextView>(R.id.textViewPostFragmentProdamCount1).text = textPostsCountFormat(countProdam)

            } else {
                itemView.findViewById<TextView>(R.id.textViewPostFragmentProdamCount1).text = ""

            }
            if (countObmen > 0) {
                itemView.findViewById<TextView>(R.id.textViewPostFragmentObmenCount1).text = textPostsCountFormat(countObmen)

            } else {
                itemView.findViewById<TextView>(R.id.textViewPostFragmentObmenCount1).text = ""
            }

            if (countAvtoSalon > 0) {
                itemView.findViewById<TextView>(R.id.textViewPostFragmentAvtoSalonCount1).text = textPostsCountFormat(countAvtoSalon)

            } else {
                itemView.findViewById<TextView>(R.id.textViewPostFragmentAvtoSalonCount1).text = ""

            }

        }

        // Picks the word form by the last digit of the count
        fun textPostsCountFormat(digit: Int): String {
            // Gets the last digit by turning the number into a string and keeping its final
            // character. For example, 12 becomes "2" and uses a__obiyavleniya, 31 becomes "1" and
            // uses a__obiyavlenie, and 25 becomes "5" and uses a__obiyavleniy. The callers only
            // pass counts above zero, so there is never a minus sign here.
            return when (digit.toString().substring(digit.toString().length - 1).toInt()) {
                2 -> "$digit" + AvtoVseApplication.cx.resources.getString(R.string.a__obiyavleniya)
                1 -> "$digit" + AvtoVseApplication.cx.resources.getString(R.string.a__obiyavlenie)
                else -> "$digit" + AvtoVseApplication.cx.resources.getString(R.string.a__obiyavleniy)
            }
        }
    }

    /**
     * The header row: a search field with its buttons, a horizontal chip list for generation and
     * city, a result count, and optional example searches. It implements
     * SNSearchExampleAdapter.Listener so that taps on an example come back to clickExampleItem.
     */
    inner class ViewHolderMiniFilter(itemView: View) : RecyclerView.ViewHolder(itemView), SNSearchExampleAdapter.Listener {
        @SuppressLint("SetTextI18n")
        fun bindData(item: PartsContainer, position: Int) {
            // A new layout manager is set on every bind, replacing the one a recycled holder had.
            itemView.recyclerViewSearchActions.layoutManager = LinearLayoutManagerWithSmoothScroller(itemView.context, RecyclerView.HORIZONTAL, false)

            // Chip order matters. Index 0 is always the generation chip and index 1 the city chip,
            // and the select and clear callbacks below branch on exactly those indexes.
            val searchActions = ArrayList<PostsFilterActionBtn>()

            // The current text is pushed to the host before searchClicked, so the search runs with
            // what is in the field now.
            itemView.searchBtn.setOnClickListener {
                listener.searchTextChanged(itemView.universalSearchText.text.toString())
                listener.searchClicked()
            }

            // This button only triggers the search. The host uses the last text reported through
            // searchTextChanged.
            itemView.buttonPartsFragmentSearch.setOnClickListener {
                listener.searchClicked()
            }
            itemView.buttonPartsFragmentFilter.setOnClickListener { clickAllFilterListener?.onListClick(position, item) }
            // hideCreate on the container hides the create button. The click handler is set only
            // when the button is visible.
            if (item.hideCreate) {
                itemView.btnCreateParts.visibility = View.GONE
            } else {
                itemView.btnCreateParts.visibility = View.VISIBLE
                itemView.btnCreateParts.setOnClickListener {
                    listener.createPartsPostClicked()
                }
            }

            itemView.universalSearchText.addTextChangedListener(PartsListAdapterViewHolderMiniFilterBindDataClosure(itemView))
            // Clearing works as a new search: empty the field, report an empty query, then search.
            itemView.textViewPartsMiniFilterSearchTxtClear.setOnClickListener {
                itemView.universalSearchText.setText("")
                listener.searchTextChanged("")
                listener.searchClicked()
            }

            // Only the keyboard's search action is handled, and returning true consumes it. Any
            // other action returns false so the system default still applies.
            itemView.universalSearchText.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    listener.searchTextChanged(itemView.universalSearchText.text.toString())
                    listener.searchClicked()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }

            // Chips, search text, result count and examples are built only when partsFilterParams
            // exists. Without it, searchActions stays empty and the chip list shows nothing.
            val postFilterDataObjectData = PostFilterDataObject.partsFilterParams
            if (postFilterDataObjectData != null) {

                // The generation chip shows a_vse_marki unless the first bmgInfo has a first
                // generation id above zero. For example, empty bmgInfos, an empty ids list, or ids
                // [0] all give the placeholder, while ids [15] shows that generation's title with
                // hasValue set.
                if (postFilterDataObjectData.bmgInfos.isEmpty() || postFilterDataObjectData.bmgInfos.first().generations.ids.isEmpty() || postFilterDataObjectData.bmgInfos.first().generations.ids.first() <= 0) {
                    searchActions.add(PostsFilterActionBtn(AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki), 0, null))
                } else {
                    val generationBtn = PostsFilterActionBtn(postFilterDataObjectData.bmgInfos.first().generations.title, 0, null)
                    generationBtn.hasValue = true
                    searchActions.add(generationBtn)
                }
                // A city id above zero shows the city title with hasValue set. Otherwise the
                // a_vse_regiony placeholder is shown. Both versions carry the location icon.
                if (postFilterDataObjectData.city.id > 0) {
                    val cityBtn = PostsFilterActionBtn(postFilterDataObjectData.city.title, 0, itemView.context.getDrawable(R.drawable.ic_location_near))
                    cityBtn.hasValue = true
                    searchActions.add(cityBtn)
                } else {
                    searchActions.add(PostsFilterActionBtn(AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony), 0, itemView.context.getDrawable(R.drawable.ic_location_near)))
                }

                itemView.universalSearchText.setText(postFilterDataObjectData.searchText)
                // The count line and its label appear only for a positive count. getFormattedText
                // gets the count plus three word forms in the order a_obiyavlenie, a_obiyavleniya,
                // a_obiyavleniy.
                if (postFilterDataObjectData.postsCount > 0) {
                    itemView.resultsText.visibility = View.VISIBLE
                    itemView.resultsTextView.visibility = View.VISIBLE
                    itemView.resultsText.text = getFormattedText(postFilterDataObjectData.postsCount, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_obiyavlenie), AvtoVseApplication.cx.resources.getString(R.string.a_obiyavleniya), AvtoVseApplication.cx.resources.getString(R.string.a_obiyavleniy)))
                } else {
                    itemView.resultsText.visibility = View.GONE
                    itemView.resultsTextView.visibility = View.GONE
                }

                // Before a search is completed the intro block lists example queries.
                // miniFilterData must be non-null on a header container, or the !! throws.
                if (!item.miniFilterData!!.searchCompleted) {
                    itemView.searchIntro.visibility = View.VISIBLE
                    val searchAdapter = SNSearchExampleAdapter(this)
                    itemView.recyclerViewSearchExample.adapter = searchAdapter
                    itemView.recyclerViewSearchExample.layoutManager = LinearLayoutManager(itemView.context)

                    // The view's context is cast to Activity to reach the application. The
                    // repository's current example value must already be present, because the !!
                    // throws otherwise.
                    val app = (itemView.context as Activity).application as AvtoVseApplication
                    val examples = app.commonDataRepository.getExamplePartsSearchItems().value!!
                    searchAdapter.updateList(examples)

                } else {
                    itemView.searchIntro.visibility = View.GONE
                }
            }

            // The chip adapter receives postFilterParams, a different field of
            // PostFilterDataObject than the partsFilterParams used to build the chips above.
            val postFilterParams = PostFilterDataObject.postFilterParams
            val partsFilterActionsAdapter = PostsFilterActionsAdapter(context, searchActions, postFilterParams)
            itemView.recyclerViewSearchActions.adapter = partsFilterActionsAdapter
            // Taps on a chip go to the host by index: 0 opens generation selection and 1 opens
            // city selection. Any other index is ignored.
            partsFilterActionsAdapter.setOnGetDataSelectedListener { i, _ ->
                when (i) {
                    0 -> {
                        listener.selectGenerationClicked()
                    }
                    1 -> {
                        listener.selectCityClicked()
                    }

                }
            }
            // Clearing a chip follows the same index mapping: 0 clears the generation and 1 clears
            // the city.
            partsFilterActionsAdapter.setOnGetDataClearedListener { i, _ ->
                when (i) {
                    0 -> {
                        listener.clearGenerationClicked()
                    }
                    1 -> {
                        listener.clearCityClicked()
                    }

                }
            }

        }

        /**
         * Picking an example search uses its title as the query and runs the search at once, the
         * same order as the search button.
         */
        override fun clickExampleItem(item: SearchResultItem, position: Int) {
            listener.searchTextChanged(item.title)
            listener.searchClicked()
        }
    }

    /**
     * A row with two create buttons. Each forwards its position and container to an optional
     * listener, and a tap does nothing while that listener is unset.
     */
    inner class ViewHolderPartsListActionRow(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: PartsContainer, position: Int) {
            itemView.btnCreatePartsPostRequest.setOnClickListener {
                addPartsRequestClickListener?.onListClick(position, item)
            }
            itemView.btnCreatePartsPost.setOnClickListener {
                addPartsClickListener?.onListClick(position, item)
            }

        }
    }


    /**
     * The card for one Parts listing. It shows an optional owner status block, a photo strip, text
     * fields, generation chips, and call and message buttons. It implements
     * PartsGenerationsAdapter.Listener so that taps on a generation chip reach itemClick.
     */
    inner class ViewHolderParts(itemView: View) : RecyclerView.ViewHolder(itemView), PartsGenerationsAdapter.Listener {
        /**
         * Resources.getColor with a theme argument, used in status 0 below, needs API 23, which is
         * what this annotation records.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        @SuppressLint("SetTextI18n")
        fun bindData(item: PartsContainer, position: Int) {
            // showStatus is one adapter-wide flag, so either every card shows the owner status
            // block with edit and delete, or none does.
            if (showStatus) {
                val _list = item.parts!!
                itemView.layoutStatusMyParts.visibility = View.VISIBLE
                itemView.partsEdit.visibility = View.VISIBLE
                itemView.partsEdit.setOnClickListener {
                    listener.editPartsClicked(_list)
                }

                itemView.partsDelete.visibility = View.VISIBLE

                // Deletion goes to the host only after the user confirms in a dialog. Either
                // button closes the dialog.
                itemView.partsDelete.setOnClickListener {
                    MaterialDialog.Builder(itemView.context!!)
                            .title(R.string.delete)
                            .content(R.string.finish_post)
                            .positiveText(R.string.yes)
                            .onPositive { dialogQuestion, _ ->
                                listener.deletePartsClicked(_list)
                                dialogQuestion.dismiss()
                            }
                            .negativeText(R.string.no)
                            .onNegative { dialogNo, _ ->
                                dialogNo.dismiss()
                            }
                            .show()
                }


                itemView.textViewMyPartsStatusDesc.visibility = View.VISIBLE
                // Maps the numeric status to an icon, a background and the ApiList title. Status 0
                // shows a green background and hides the description, 1 and 3 use the attention
                // icon, 2 uses the wait icon, and any other value falls to the STATUS_4 branch,
                // which also hides the edit button.
                when (_list.status) {
                    0 -> {
                        itemView.imageViewMyPartsStatusIcon.setImageResource(R.drawable.ic_checked)
                        itemView.layoutStatusMyPartsBlock.setBackgroundColor(itemView.resources.getColor(R.color.greenBG, null))
                        itemView.textViewMyPartsStatusTitle.text = ApiList.STATUS_0
                        itemView.textViewMyPartsStatusDesc.visibility = View.GONE
                    }
                    1 -> {
                        itemView.imageViewMyPartsStatusIcon.setImageResource(R.drawable.ic_attention)
                        itemView.layoutStatusMyPartsBlock.setBackgroundResource(R.drawable.status_finish)
                        itemView.textViewMyPartsStatusTitle.text = ApiList.STATUS_1
                        itemView.textViewMyPartsStatusDesc.text = AvtoVseApplication.cx.resources.getString(R.string.status_finish)
                    }
                    2 -> {
                        itemView.imageViewMyPartsStatusIcon.setImageResource(R.drawable.ic_wait)
                        itemView.layoutStatusMyPartsBlock.setBackgroundResource(R.drawable.status_yellow)
                        itemView.textViewMyPartsStatusTitle.text = ApiList.STATUS_2
                        itemView.textViewMyPartsStatusDesc.text = AvtoVseApplication.cx.resources.getString(R.string.status_wait)
                    }
                    3 -> {
                        itemView.imageViewMyPartsStatusIcon.setImageResource(R.drawable.ic_attention)
                        itemView.layoutStatusMyPartsBlock.setBackgroundResource(R.drawable.status_red)
                        itemView.textViewMyPartsStatusTitle.text = ApiList.STATUS_3
                        itemView.textViewMyPartsStatusDesc.text = AvtoVseApplication.cx.resources.getString(R.string.status_error)

                        // A non-empty rejectMessage replaces the generic error text. A null or
                        // empty message keeps status_error.
                        if (_list.rejectMessage != null) {
                            if (_list.rejectMessage != "") {
                                itemView.textViewMyPartsStatusDesc.text = _list.rejectMessage
                            } else {
                                itemView.textViewMyPartsStatusDesc.text = AvtoVseApplication.cx.resources.getString(R.string.status_error)
                            }
                        }
                    }
                    else -> {
                        itemView.imageViewMyPartsStatusIcon.setImageResource(R.drawable.ic_attention)
                        itemView.layoutStatusMyPartsBlock.setBackgroundResource(R.drawable.status_yellow)
                        itemView.textViewMyPartsStatusTitle.text = ApiList.STATUS_4
                        itemView.textViewMyPartsStatusDesc.text = AvtoVseApplication.cx.resources.getString(R.string.status_wait)
                        itemView.buttonEditParts.visibility = View.GONE
                    }
                }

            } else {
                itemView.layoutStatusMyParts.visibility = View.GONE
            }

            // parts must be non-null on every card container, since the !! here runs even when
            // showStatus is false.
            val _list = item.parts!!

            // The header block is hidden when the title is null, empty or only whitespace.
            if (_list.title.isNullOrBlank()) {
                itemView.constraintLayoutRowAuctionHeader.visibility = View.GONE
            } else {
                itemView.constraintLayoutRowAuctionHeader.visibility = View.VISIBLE
            }
            // With images, the photo strip replaces the contacts block. Each image becomes an
            // ImageItem of type 0. When the creator's identifier differs from the stored "userid"
            // (default 0), two more items of types 1 and 2 are added after the photos. For
            // example, three photos on another user's listing give five items, and on the user's
            // own listing three.
            if (_list.images != null && _list.images.isNotEmpty()) {
                itemView.recycleViewPartsImages.visibility = View.VISIBLE
                itemView.recycleViewPartsContacts.visibility = View.GONE
                val mList = ArrayList<ImageItem>()
                for (item in _list.images) {
                    mList.add(ImageItem(0, item))
                }
                val uid = PreferenceHelper.defaultPrefs(context).getInt("userid", 0)
                if (_list.creator.identifier != uid) {
                    mList.add(ImageItem(1, null))
                    mList.add(ImageItem(2, null))
                }
                val postListPhotoAdapter = PostListPhotoAdapter(context, mList)
                itemView.recyclerViewRowPartsPhotos.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                itemView.recyclerViewRowPartsPhotos.adapter = postListPhotoAdapter

                // Notifies the favourite listener first, then flips canLike on the local Parts
                // object so the next tap sees the opposite state.
                itemView.recyclerViewRowPartsPhotos.setOnClickListener {
                    clickFavouriteListener?.onListClick(position, _list)
                    _list.canLike = !_list.canLike
                }
                // A tap on a photo works like a tap on the whole card: position with 0.
                postListPhotoAdapter.setOnItemClickListener { _, _ ->
                    clickListener?.onListClick(position, 0)
                }
                // The strip's call and message callbacks simulate taps on the card's own buttons.
                // That way they go through the same stats event and intent logic set up below.
                postListPhotoAdapter.setOnCallItemClickListener { i, o ->
                    itemView.partsCallBtn.performClick()
                }
                postListPhotoAdapter.setOnMessageItemClickListener { _, _ ->
                    itemView.partsMessageBtn.performClick()
                }

            } else {
                itemView.recycleViewPartsImages.visibility = View.GONE
            }

            itemView.textViewRowPartsPrice.text = _list.priceStr
            itemView.textViewRowPartsCity.text = _list.city.title
            itemView.textViewRowPartsTitle.text = _list.title
            itemView.textViewRowPartsDescription.text = _list.description

            // Generation chips are shown only for a non-empty list. Each bind builds a new
            // PartsGenerationsAdapter with this holder as its listener.
            var generations = _list.carGenerations
            if (generations != null && generations.isNotEmpty()) {
                itemView.recyclerViewRowPartsGenerations.visibility = View.VISIBLE
                val layoutManager = LinearLayoutManagerWithSmoothScroller(context, RecyclerView.HORIZONTAL, false)
                itemView.recyclerViewRowPartsGenerations.layoutManager = layoutManager
                val partsAdapter = PartsGenerationsAdapter(this, generations)
                itemView.recyclerViewRowPartsGenerations.adapter = partsAdapter
                partsAdapter.notifyDataSetChanged()
            } else {
                itemView.recyclerViewRowPartsGenerations.visibility = View.GONE
            }


            // Without a service company, both buttons contact the creator's single phone directly.
            // With a service company, they open a dialog to choose among the company's phones. In
            // both cases a stats event is posted before the intent starts.
            if (_list.serviceCompany == null) {
                itemView.partsCallBtn.setOnClickListener {
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Part, _list.code, StatsHelper.ViewEvent.CALL)
                    val r_list = _list.creator.phone
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // has to place the call.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils.formatPhoneForDial(r_list)))
                    context.startActivity(intent)

                }


                itemView.partsMessageBtn.setOnClickListener {
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Part, _list.code, StatsHelper.ViewEvent.WHATSAPP)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=${CommonUtils.formatPhoneForWhatsapp(_list.creator.phone)}"))
                    context.startActivity(intent)
                }
            } else {
                itemView.partsCallBtn.setOnClickListener {
                    call(_list)
                }

                itemView.partsMessageBtn.setOnClickListener {
                    whatsapp(_list)
                }
            }


            // A tap anywhere on the card reports its position with 0 to the post click listener.
            itemView.setOnClickListener {
                clickListener?.onListClick(position, 0)
            }
        }

        /**
         * Lists the company phones in a dialog. The tapped position indexes the same phones list.
         * A stats event carrying the chosen number is posted, then the dialer opens. If the intent
         * fails, a toast is shown instead of a crash.
         */
        fun call(_list: Parts) {
            MaterialDialog.Builder(context)
                    .title(R.string.choose_phone_number)
                    .items(_list.serviceCompany.phones)
                    .itemsCallback(MaterialDialog.ListCallback { dialog1, view, position, text ->
                        val mText: String = _list.serviceCompany.phones[position]
                        StatsHelper.postStatEvent(StatsHelper.ViewTarget.ServiceCompany, _list.serviceCompany.code, mText, StatsHelper.ViewEvent.CALL)
                        try {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils.formatPhoneForDial(mText)))
                            view.context.startActivity(intent)
                        } catch (e: Exception) {
                            Toast.makeText(view.context, AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_nabore_nomera_poprobuyte_vruchnuyu), Toast.LENGTH_SHORT).show()
                        }

                    })
                    .show()
        }

        /**
         * Passes the tapped generation straight to the host.
         */
        override fun itemClick(tag: Generation) {
            listener.generationSelected(tag)
        }

        /**
         * Like call, but the chosen number is normalized and a prefilled message is built before
         * the WhatsApp send link is opened. If no app can handle the link, a toast is shown.
         */
        fun whatsapp(_list: Parts) {
            MaterialDialog.Builder(context)
                    .title(R.string.choose_phone_number)
                    .items(_list.serviceCompany.phones)
                    .itemsCallback(MaterialDialog.ListCallback { dialog1, view, position, text ->
                        var mText: String = _list.serviceCompany.phones[position]
                        StatsHelper.postStatEvent(StatsHelper.ViewTarget.ServiceCompany, _list.serviceCompany.code, mText, StatsHelper.ViewEvent.WHATSAPP)
                        // Replace a leading 8 with the 7 country code
                        if (mText[0] == '8') {
                            mText = mText.replaceRange(0, 1, "7")
                        }
                        if (mText[0] == '+' && mText[1] == '8') {
                            mText = mText.replaceRange(1, 2, "7")
                        }
                        if (mText.startsWith("+")) {
                            mText = mText.substring(1)
                        }
                        // The message starts with the greeting string. The title, articul and
                        // price are appended inside a try, so if that step throws, the greeting is
                        // sent alone.
                        var text2 = AvtoVseApplication.cx.resources.getString(R.string.a_dobryy_deni_hochu_zakazati_zapchasti_n)
                        try {
                            text2 += _list.title + " articul: " + _list.articul + AvtoVseApplication.cx.resources.getString(R.string.a__tsena_) + _list.priceStr
                        } catch (e: Exception) {
                        }
                        try {
                            // The message is URL-encoded as UTF-8 so that spaces and line breaks
                            // survive inside the query parameter.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=${CommonUtils.formatPhoneForWhatsapp(mText)}&text=${URLEncoder.encode(text2, "utf-8")}"))
                            view.context.startActivity(intent)
                        } catch (e: Exception) {
                            Toast.makeText(view.context, AvtoVseApplication.cx.resources.getString(R.string.a_whatsapp_ne_ustanovlen), Toast.LENGTH_SHORT).show()
                        }

                    })
                    .show()
        }
    }

    /**
     * Empty-list row: its single button asks the host to start a question post.
     */
    inner class ViewHolderPostListEmpty(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: PartsContainer, position: Int) {
            itemView.createQuestionPost.setOnClickListener {
                listener.createQuestionPostClicked()
            }
        }
    }

    inner class ViewHolderPostListCounters(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: PartsContainer, position: Int) {
        }
    }

    /**
     * Shows a banner Notification. It loads the large image, fits the image's aspect ratio, and on
     * tap opens the screen chosen by the banner type.
     */
    inner class ViewHolderBanner(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: PartsContainer, position: Int) {

            val banner = item.notification!!
            Glide.with(context).load(banner.banner.image.big).into(itemView.imageViewFeedBanner2)

            // A ConstraintSet must clone the current layout, change it, then applyTo. Without the
            // clone step, applyTo would not keep the other constraints.
            val set = ConstraintSet()
            set.clone(itemView.layoutFeedBanner2)
            // The ratio string is "ratioY:ratioX", and ConstraintLayout reads it as width to
            // height. For example, ratioY 16 and ratioX 9 give "16:9", a wide image.
            set.setDimensionRatio(R.id.imageViewFeedBanner2, "${banner.banner.ratioY}:${banner.banner.ratioX}")
            set.applyTo(itemView.layoutFeedBanner2)

            itemView.imageViewFeedBanner2.setOnClickListener {
                try {
                    // Types not listed do nothing. The webview type acts only when actionUrl is
                    // non-null. Every launch is wrapped in a try, so a failing intent or a missing
                    // field leaves the tap with no effect.
                    when (banner.type) {
                        N_TYPE_WEBVIEW -> if (banner.actionUrl != null) {
                            val intent = Intent(context, WebViewActivity::class.java)
                                    .apply {
                                        putExtra("type", "url")
                                        putExtra("url", banner.actionUrl)
                                    }
                            context.startActivity(intent)
                        }
                        N_TYPE_VIEW_POST -> {
                            val intent = Intent(context, PostViewActivity::class.java)
                            intent.putExtra("notification", true)
                            // The post code from the banner's post tells PostViewActivity which
                            // listing to open.
                            intent.putExtra("code", banner.post.code)
                            context.startActivity(intent)
                        }
                        N_TYPE_VIEW_PENALTY -> {
                            try {
                                val intent = Intent(context, CheckPenaltyActivity::class.java)
                                intent.putExtra("from", "notification")
                                intent.putExtra("fragment", "garage")
                                // The grnz and tp values from the banner are passed along to the
                                // penalty screen together with fixed origin extras.
                                intent.putExtra("grnz", banner.grnz)
                                intent.putExtra("tp", banner.tp)
                                context.startActivity(intent)
                            } catch (e: Exception) {
                            }
                        }
                        N_TYPE_CREATE_PERFORMER_REQUEST -> {
                            try {
                                val intent = Intent(context, CreatePerformActivity::class.java)
                                intent.putExtra("typeService", "strahovka")
                                intent.putExtra("serviceType", "services")
                                // requestType and categoryId come from the banner. The other
                                // extras are fixed strings.
                                intent.putExtra("type", banner.requestType)
                                intent.putExtra("categoryId", banner.categoryId)
                                intent.putExtra("title", context.getString(R.string.add_service))
                                context.startActivity(intent)
                            } catch (e: Exception) {
                            }
                        }
                        N_TYPE_SERVICE_COMPANY -> {
                            try {
                                val intent = Intent(context, AvtoClubActivity::class.java)
                                // The club company object is passed as a single extra.
                                intent.putExtra("object", (banner.clubCompany))
                                context.startActivity(intent)
                            } catch (e: Exception) {
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }


    /**
     * Each setter below replaces any listener set before, so only the latest one receives events.
     */
    fun setOnBannerClickListener(click: UniversalClickListener) {
        this.mBannerClickListener = click
    }

    fun setOnPostClickListener(click: PostOnItemClickListener) {
        this.clickListener = click
    }

    fun setOnAddFavouritePartsClickListener(click: UniversalClickListener) {
        this.clickFavouriteListener = click
    }

    fun setOnAddPartsClickListener(click: UniversalClickListener) {
        this.addPartsClickListener = click
    }

    fun setOnAddPartsRequestClickListener(click: UniversalClickListener) {
        this.addPartsRequestClickListener = click
    }

    fun setOnPostMoreClickListener(click: UniversalClickListener) {
        this.clickMoreClickListener = click
    }

    fun setOnGetDataListener(click: UniversalClickListener) {
        this.getPostDataListener = click
    }

    fun setOnGetDataSelectedListener(click: UniversalClickListener) {
        this.getPostDataSelectedListener = click
    }

    fun setOnGetDataClearSelectedListener(click: UniversalClickListener) {
        this.getPostDataClearSelectedListener = click
    }

    fun setOnClickAllFilterListener(click: UniversalClickListener) {
        this.clickAllFilterListener = click
    }

    fun setOnClickHideAllFilterListener(click: UniversalClickListener) {
        this.clickHideAllFilterListener = click
    }

    fun setOnAuctionOfferClickListener(click: UniversalClickListener) {
        this.clickAuctionOfferListener = click
    }

    fun setOnPriceToTextListener(click: UniversalClickListener) {
        this.priceToTextListener = click
    }

    fun setOnPriceFromTextListener(click: UniversalClickListener) {
        this.priceFromTextListener = click
    }

    fun setOnSearchClickListener(click: UniversalClickListener) {
        this.buttonSearchClickList = click
    }
    /**
     * Callbacks the host implements for actions from the header, cards and empty row.
     */
    interface Listener {
        fun createQuestionPostClicked()
        fun createPartsPostClicked()
        fun searchClicked()
        fun selectRubricClicked()
        fun searchRubric(rubric: Rubric)
        fun serviceCompanyClicked(serviceCompany: ServiceCompany)
        fun showOnMapClicked()
        fun serviceCompanyShowOnMapClicked(serviceCompany: ServiceCompany)
        fun serviceCompanyCallClicked(serviceCompany: ServiceCompany)
        fun editPartsClicked(parts: Parts)
        fun deletePartsClicked(parts: Parts)
        fun backClicked()
        /**
         * On every search path in the header this is called before searchClicked, so the host can
         * store the query first.
         */
        fun searchTextChanged(text: String)
        fun selectGenerationClicked()
        /**
         * Called from generation chips on listing cards, not from the header chip.
         */
        fun generationSelected(generation: Generation)
        fun selectCityClicked()
        fun searchNearClicked()
        fun searchTagChanged(text: String)
        fun selectTagClicked()
        /**
         * Called when the header's chip at index 0 is cleared.
         */
        fun clearGenerationClicked()
        /**
         * Called when the header's chip at index 1 is cleared.
         */
        fun clearCityClicked()
    }
}

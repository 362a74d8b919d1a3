/*
 * Feeds a RecyclerView with three kinds of rows built from ServiceContainer items: a filter
 * header, blocks that list companies of one business category, and single company rows. Each
 * container's type picks the row kind, and any type other than the filter and block types is drawn
 * as a company row from its profile. The adapter holds no search logic: every tap, text edit and
 * checkbox change is reported to the Listener, and new data arrives only through updateList, where
 * DiffUtil decides which rows change. Tapping a company opens it as a ServiceCompany when it has a
 * company code or URL, otherwise as a plain profile.
 */
package smf.kupiavto.mvp.search

import android.app.Activity
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.text.MessageFormat

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.model.Rubric
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.model.ServiceContainer
import smf.kupiavto.mvp.sn.models.ProfileData

/**
 * Список компаний (CompaniesBlockFragment): шапка-фильтр (888), блоки компаний по категориям (1) и найденные компании (0).
 */
class CompaniesListAdapter(private val activity: Activity, val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced by a copy in updateList, so later changes to the caller's list do not shift rows
     * under the adapter.
     */
    private var lists: List<ServiceContainer> = ArrayList()
    /**
     * Only decides whether the header shows the total count.
     */
    private var startedSearch = false

    interface Listener {
        fun backClicked()
        fun searchClicked()
        fun searchTextChanged(text: String)
        fun searchTagChanged(text: String)
        fun searchNearClicked()
        fun searchRubric(rubric: Rubric)
        fun searchBusinessCategory(businessCategory: PartsCategory)
        fun selectCityClicked()
        fun selectRubricClicked()
        fun selectTagClicked()
        fun selectGenerationClicked()
        fun selectBusinessCategoryClicked()
        fun showOnMapClicked()
        fun serviceCompanyClicked(serviceCompany: ServiceCompany)
        fun serviceCompanyCallClicked(serviceCompany: ServiceCompany)
        fun serviceCompanyShowOnMapClicked(serviceCompany: ServiceCompany)
        fun showProfile(profile: ProfileData)
        fun subscribe(profile: ProfileData, position: Int)
        fun unsubscribe(profile: ProfileData, position: Int)
    }

    fun setStartedSearch(started: Boolean) {
        startedSearch = started
    }

    /**
     * The old list is captured before the swap so that DiffUtil can compare both. Rows match when
     * type and id are equal and keep their content when the containers are equal, so a header with
     * the same type and id is only rebound when its filter changed. The caller's
     * ListUpdateCallback receives the changes.
     */
    fun updateList(newList: List<ServiceContainer>, callback: ListUpdateCallback) {
        val oldList = lists
        lists = ArrayList(newList)
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size
            override fun getNewListSize() = lists.size
            override fun areItemsTheSame(oldPos: Int, newPos: Int) =
                oldList[oldPos].type == lists[newPos].type && oldList[oldPos].id == lists[newPos].id
            override fun areContentsTheSame(oldPos: Int, newPos: Int) = oldList[oldPos] == lists[newPos]
        }).dispatchUpdatesTo(callback)
    }

    override fun getItemCount() = lists.size

    /**
     * The container's type is the view type, which onCreateViewHolder maps to a layout.
     */
    override fun getItemViewType(position: Int) = lists[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return when (viewType) {
            AvtoVseApplication.MINI_FILTER -> FilterViewHolder(inflater.inflate(R.layout.row_companies_list_filter, parent, false))
            AvtoVseApplication.SERVICE_COMPANY_BLOCK -> BlockViewHolder(inflater.inflate(R.layout.row_company_block, parent, false))
            else -> CompanyViewHolder(inflater.inflate(R.layout.row_company_profile, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FilterViewHolder -> holder.bindData(lists[position])
            is BlockViewHolder -> holder.bindData(lists[position])
            is CompanyViewHolder -> holder.bindData(lists[position].profile!!, position)
        }
    }

    // the company page when the profile stands for a company, else the profile itself
    private fun open(profile: ProfileData) {
        // Either a non-empty company URL or a non-empty company code is enough to open the company
        // page.
        if (profile.companyUrl.isNotEmpty() || profile.companyCode.isNotEmpty())
            listener.serviceCompanyClicked(asServiceCompany(profile))
        else listener.showProfile(profile)
    }

    /**
     * Maps the profile onto a ServiceCompany; only the phone strings are kept from its phones
     * list.
     */
    private fun asServiceCompany(profile: ProfileData) = ServiceCompany(
        identifier = profile.id.toInt(), title = profile.name, code = profile.companyCode, url = profile.companyUrl,
        address = profile.address, phones = profile.phones.map { it.phone }, rating = profile.rating,
        lat = profile.lat, lon = profile.lon, rubrics = profile.rubrics
    )

    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), SearchTagsAdapter.Listener {
        // Kept so that a rebind can remove the old watcher first; otherwise setText would be
        // reported as a user edit, and each rebind would add one more watcher.
        private var searchWatcher: TextWatcher? = null

        fun bindData(container: ServiceContainer) {
            val filter = container.companyListFilter ?: return
            val searchText = itemView.findViewById<EditText>(R.id.companiesSearchText)
            searchWatcher?.let { searchText.removeTextChangedListener(it) }
            // Text is replaced only when it differs, so rebinding while the user types keeps the
            // cursor and does not fire an edit.
            if (searchText.text.toString() != filter.searchText) searchText.setText(filter.searchText)
            searchWatcher = searchText.doAfterTextChanged { listener.searchTextChanged(it.toString()) }
            // Returns true only for the search action, so other IME actions keep their default
            // behaviour.
            searchText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) listener.searchClicked()
                actionId == EditorInfo.IME_ACTION_SEARCH
            }
            itemView.findViewById<View>(R.id.companiesSearchButton).setOnClickListener { listener.searchClicked() }

            itemView.findViewById<TextView>(R.id.companiesSelectCity).apply {
                // Empty titles fall back to the all-regions, all-rubrics, all-categories and
                // all-brands labels.
                text = filter.cityTitle.ifEmpty { AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony) }
                setOnClickListener { listener.selectCityClicked() }
            }
            itemView.findViewById<TextView>(R.id.companiesSelectRubric).apply {
                text = filter.searchRubric.title.ifEmpty { AvtoVseApplication.cx.resources.getString(R.string.a_vse_rubriki) }
                setOnClickListener { listener.selectRubricClicked() }
            }
            itemView.findViewById<TextView>(R.id.companiesSelectBusinessCategory).apply {
                text = filter.searchBusinessCategory.title.ifEmpty { AvtoVseApplication.cx.resources.getString(R.string.a_vse_kategorii) }
                setOnClickListener { listener.selectBusinessCategoryClicked() }
            }
            itemView.findViewById<TextView>(R.id.companiesSelectGeneration).apply {
                text = filter.brandTitle.ifEmpty { AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki) }
                setOnClickListener { listener.selectGenerationClicked() }
            }
            itemView.findViewById<RecyclerView>(R.id.companiesTags).apply {
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                // A new tags adapter is set on every bind; tag taps come back through itemClick.
                adapter = SearchTagsAdapter(this@FilterViewHolder, filter.searchTags)
            }
            itemView.findViewById<CheckBox>(R.id.companiesSearchNear).apply {
                // The listener is cleared before isChecked is set, so restoring the saved state
                // does not report a tap.
                setOnCheckedChangeListener(null)
                isChecked = filter.searchNear
                // Only the tap is reported, not the new checked state; the listener decides what
                // changes.
                setOnCheckedChangeListener { _, _ -> listener.searchNearClicked() }
            }
            itemView.findViewById<View>(R.id.companiesShowOnMap).setOnClickListener { listener.showOnMapClicked() }
            itemView.findViewById<TextView>(R.id.companiesTotalCount).apply {
                // Shown only once a search has started and something was found. MessageFormat
                // formats the number with grouping, so 1234 results show as 1,234 (in an English
                // locale) followed by the label.
                visibility = if (startedSearch && filter.totalCount > 0) View.VISIBLE else View.GONE
                text = MessageFormat.format("{0}{1}", filter.totalCount, AvtoVseApplication.cx.resources.getString(R.string.a_organizatsii))
            }
        }

        override fun itemClick(tag: String) {
            listener.searchTagChanged(tag)
        }
    }

    inner class BlockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(container: ServiceContainer) {
            // Block rows without a services block, like headers without a filter, stay as they
            // are.
            val block = container.servicesBlock ?: return
            itemView.findViewById<TextView>(R.id.companyBlockTitle).text = block.title
            itemView.findViewById<TextView>(R.id.companyBlockCount).text = block.totalCount.toString()
            itemView.findViewById<View>(R.id.companyBlockHeader).setOnClickListener { listener.searchBusinessCategory(block.businessCategory) }
            val companies = itemView.findViewById<LinearLayout>(R.id.companyBlockCompanies)
            // A recycled holder may still hold rows from another block, so they are cleared before
            // adding this block's companies.
            companies.removeAllViews()
            for (profile in block.companies) {
                val row = LayoutInflater.from(activity).inflate(R.layout.row_company_profile, companies, false)
                row.findViewById<TextView>(R.id.companyTitle).text = profile.name
                row.findViewById<TextView>(R.id.companyAddress).text = profile.address
                // Block rows hide the call and subscribe controls; a tap only opens the company.
                row.findViewById<View>(R.id.companyCall).visibility = View.GONE
                row.findViewById<View>(R.id.companySubscribe).visibility = View.GONE
                row.setOnClickListener { open(profile) }
                companies.addView(row)
            }
        }
    }

    inner class CompanyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(profile: ProfileData, position: Int) {
            itemView.findViewById<TextView>(R.id.companyTitle).text = profile.name
            itemView.findViewById<TextView>(R.id.companyAddress).text = profile.address
            itemView.findViewById<RatingBar>(R.id.companyRating).rating = profile.rating.toFloat()
            Glide.with(activity).load(profile.avatar.small).into(itemView.findViewById<ImageView>(R.id.companyAvatar))
            itemView.findViewById<View>(R.id.companyCall).setOnClickListener { listener.serviceCompanyCallClicked(asServiceCompany(profile)) }
            itemView.findViewById<TextView>(R.id.companySubscribe).apply {
                // The subscribe control appears only for profiles with a code; its label and
                // action follow canSubscribe.
                visibility = if (profile.code.isNotEmpty()) View.VISIBLE else View.GONE
                text = AvtoVseApplication.cx.resources.getString(if (profile.canSubscribe) R.string.a_podpisatisya else R.string.a_otpisatisya)
                setOnClickListener {
                    // The bound position goes with the profile so that the listener can refer to
                    // this row.
                    if (profile.canSubscribe) listener.subscribe(profile, position) else listener.unsubscribe(profile, position)
                }
            }
            itemView.setOnClickListener { open(profile) }
        }
    }
}

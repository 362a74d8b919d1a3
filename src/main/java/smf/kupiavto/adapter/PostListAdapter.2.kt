package smf.kupiavto.adapter

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.api.ApiList
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.interfaces.PostOnItemClickListener
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Notification
import smf.kupiavto.model.Post
import smf.kupiavto.model.Post2
import smf.kupiavto.modelData.dao.PostFilterDataObject

class PostListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var lists: ArrayList<Post2>
    private var listsBanner: ArrayList<Notification>? = null
    private var clickListener: PostOnItemClickListener? = null
    private var clickMoreClickListener: UniversalClickListener? = null
    private var addPostClickListener: UniversalClickListener? = null
    private var buttonSortClickList: UniversalClickListener? = null
    private var clickHistoryClickListener: UniversalClickListener? = null
    private var clickShowAllHistoryClickListener: UniversalClickListener? = null
    private var clickFavouriteListener: UniversalClickListener? = null
    private var clickAuctionOfferListener: UniversalClickListener? = null
    private var getPostDataListener: UniversalClickListener? = null
    private var getPostDataSelectedListener: UniversalClickListener? = null
    private var getPostDataClearSelectedListener: UniversalClickListener? = null
    private var clickAllFilterListener: UniversalClickListener? = null
    private var buttonSearchClickList: UniversalClickListener? = null
    private lateinit var symbolCurrency: String
    private lateinit var titleCurrency: String
    private lateinit var symbolCurrency1: String
    private lateinit var titleCurrency1: String

    private var mBannerClickListener: UniversalClickListener? = null

    private var showStatus: Boolean = false

    private var renewPostClickListener: UniversalClickListener? = null
    private var editPostClickListener: UniversalClickListener? = null
    private var deletePostClickListener: UniversalClickListener? = null
    private var endPostClickListener: UniversalClickListener? = null

    private var status: Boolean = false

    private var addBuyPostClickListener: UniversalClickListener? = null

    private var postsCountsHashMap: HashMap<String, Int>? = null

    fun setAddBuyPostClickListener(addBuyPostClickListener: UniversalClickListener?) {
        this.addBuyPostClickListener = addBuyPostClickListener
    }

    fun setStatus(status: Boolean) {
        this.status = status
    }

    fun setShowStatus(showStatus: Boolean) {
        this.showStatus = showStatus
    }

    fun setLists(lists: ArrayList<Post2>) {
        this.lists = lists
    }

    fun setListsBanner(listsBanner: ArrayList<Notification>?) {
        this.listsBanner = listsBanner
    }

    fun setMBannerClickListener(mBannerClickListener: UniversalClickListener?) {
        this.mBannerClickListener = mBannerClickListener
    }

    fun setPostsCountsHashMap(postsCountsHashMap: HashMap<String, Int>?) {
        this.postsCountsHashMap = postsCountsHashMap
    }

    fun setRenewPostClickListener(renewPostClickListener: UniversalClickListener?) {
        this.renewPostClickListener = renewPostClickListener
    }

    fun setSymbolCurrency(symbolCurrency: String) {
        this.symbolCurrency = symbolCurrency
    }

    fun setTitleCurrency(titleCurrency: String) {
        this.titleCurrency = titleCurrency
    }

    fun setSymbolCurrency1(symbolCurrency1: String) {
        this.symbolCurrency1 = symbolCurrency1
    }

    fun setTitleCurrency1(titleCurrency1: String) {
        this.titleCurrency1 = titleCurrency1
    }

    fun setOnPostClickListener(click: PostOnItemClickListener) {
        clickListener = click
    }

    fun setOnPostMoreClickListener(click: UniversalClickListener) {
        clickMoreClickListener = click
    }

    fun setOnAddPostClickListener(click: UniversalClickListener) {
        addPostClickListener = click
    }

    fun setOnAddBuyPostClickListener(click: UniversalClickListener) {
        addBuyPostClickListener = click
    }

    fun setOnSortClickListener(click: UniversalClickListener) {
        buttonSortClickList = click
    }

    fun setOnAddFavouritePostClickListener(click: UniversalClickListener) {
        clickFavouriteListener = click
    }

    fun setOnAuctionOfferClickListener(click: UniversalClickListener) {
        clickAuctionOfferListener = click
    }

    fun setOnHistoryClickListener(click: UniversalClickListener) {
        clickHistoryClickListener = click
    }

    fun setOnShowAllHistoryClickListener(click: UniversalClickListener) {
        clickShowAllHistoryClickListener = click
    }

    fun setOnGetDataListener(click: UniversalClickListener) {
        getPostDataListener = click
    }

    fun setOnGetDataSelectedListener(click: UniversalClickListener) {
        getPostDataSelectedListener = click
    }

    fun setOnGetDataClearSelectedListener(click: UniversalClickListener) {
        getPostDataClearSelectedListener = click
    }

    fun setOnClickAllFilterListener(click: UniversalClickListener) {
        clickAllFilterListener = click
    }

    fun setOnSearchClickListener(click: UniversalClickListener) {
        buttonSearchClickList = click
    }

    fun setOnBannerClickListener(click: UniversalClickListener) {
        mBannerClickListener = click
    }

    fun setOnRenewPostClickListener(click: UniversalClickListener) {
        renewPostClickListener = click
    }

    fun setOnEditPostClickListener(click: UniversalClickListener) {
        editPostClickListener = click
    }

    fun setOnDeletePostClickListener(click: UniversalClickListener) {
        deletePostClickListener = click
    }

    fun setOnEndPostClickListener(click: UniversalClickListener) {
        endPostClickListener = click
    }

    fun getAddPostClickListener(): UniversalClickListener? {
        return addPostClickListener
    }

    fun getGetPostDataClearSelectedListener(): UniversalClickListener? {
        return getPostDataClearSelectedListener
    }

    fun getClickHistoryClickListener(): UniversalClickListener? {
        return clickHistoryClickListener
    }

    fun getClickShowAllHistoryClickListener(): UniversalClickListener? {
        return clickShowAllHistoryClickListener
    }

    fun getButtonSearchClickList(): UniversalClickListener? {
        return buttonSearchClickList
    }

    fun getButtonSortClickList(): UniversalClickListener? {
        return buttonSortClickList
    }

    fun getGetPostDataSelectedListener(): UniversalClickListener? {
        return getPostDataSelectedListener
    }

    fun showStatus(itemView: View, listItem: Post2, position: Int) {

        val userId = PreferenceHelper.defaultPrefs(AvtoVseApplication.cx).getInt("userid", 0)

        if (showStatus && listItem.getPost() != null && listItem.getPost()!!.creator.identifier == userId) {

            val post = listItem.getPost()

            itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPost).visibility = View.VISIBLE

            if (post!!.isSold) {
                itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                    .setImageResource(R.drawable.ic_checked)
                itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                    .setBackgroundResource(R.drawable.status_green)
                itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text = ApiList.STATUS_5
                itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text = AvtoVseApplication.cx.resources.getString(R.string.status_sold)
                itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE
            } else {

                val postEdit = itemView.findViewById<TextView>(R.id.postEdit)
                postEdit.visibility = View.VISIBLE
                postEdit.setOnClickListener { listener ->
                    run {
                        clickMoreClickListener?.onListClick(
                            position, post.id
                        )
                    }
                }

                val postDelete = itemView.findViewById<TextView>(R.id.postDelete)
                postDelete.visibility = View.VISIBLE
                postDelete.setOnClickListener { listener ->
                    run {
                        deletePostClickListener?.onListClick(
                            position, post.id
                        )
                    }
                }

                val switch = itemView.findViewById<SwitchCompat>(R.id.switchAutoUpdate)

                switch.setOnCheckedChangeListener { buttonView, isChecked ->
                    run {
                    }
                }

                when (post.status) {
                    0 -> {

                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_checked)

                        if (Build.VERSION.SDK_INT >= 23) {
                            itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                                .setBackgroundColor(
                                    itemView.resources.getColor(R.color.greenBG, null)
                                )
                        }

                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text = ApiList.STATUS_0
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text = AvtoVseApplication.cx.resources.getString(R.string.status_success_desc) + post.endDate
                        itemView.findViewById<SwitchCompat>(R.id.switchAutoUpdate).visibility = View.VISIBLE
                        itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE

                        itemView.findViewById<SwitchCompat>(R.id.switchAutoUpdate).setChecked(post.autoRenew)

                        BaseActivity.showLog("PostAutoRenew", post.autoRenew.toString())

                        val postEnd = itemView.findViewById<TextView>(R.id.postEnd)
                        postEnd.text = AvtoVseApplication.cx!!.resources.getString(R.string.finish)
                        postEnd.visibility = View.VISIBLE
                        postEnd.setOnClickListener { listener ->
                            run {
                                endPostClickListener?.onListClick(
                                    position, post.id
                                )
                            }
                        }
                    }
                    1 -> {
                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_attention)
                        itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                            .setBackgroundResource(R.drawable.status_finish)
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text =
                            ApiList.STATUS_1
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text =
                            AvtoVseApplication.cx.resources.getString(R.string.a_vy_pometili_obiyavlenie_kak_zavershennoe)
                        itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE
                    }
                    2 -> {
                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_wait)
                        itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                            .setBackgroundResource(R.drawable.status_yellow)
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text =
                            ApiList.STATUS_2
                        itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text =
                            AvtoVseApplication.cx!!.resources.getString(R.string.status_wait)
                    }
                    3 -> {
                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_attention)
                        itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                            .setBackgroundResource(R.drawable.status_red)
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text =
                            ApiList.STATUS_3

                        if (post.rejectMessage != null) {
                            if (post.rejectMessage != "") {
                                itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text =
                                    post.rejectMessage
                            } else {
                                itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text =
                                    AvtoVseApplication.cx.resources.getString(R.string.status_error)
                            }
                        }
                    }
                    4 -> {
                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_checked)
                        itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                            .setBackgroundResource(R.drawable.status_yellow)
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text = ApiList.STATUS_4

                        itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE

                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text = AvtoVseApplication.cx.resources.getString(R.string.a_obiyavlenie_isteklo)
                        itemView.findViewById<SwitchCompat>(R.id.switchAutoUpdate).visibility = View.GONE
                        itemView.findViewById<SwitchCompat>(R.id.switchAutoUpdate).setChecked(post.autoRenew)
                        BaseActivity.showLog("PostAutoRenew", post.autoRenew.toString())

                        val postEnd = itemView.findViewById<TextView>(R.id.postEnd)
                        postEnd.text = AvtoVseApplication.cx.resources.getString(R.string.btn_refresh)
                        postEnd.visibility = View.VISIBLE
                        postEnd.setOnClickListener { listener ->
                            run {
                                renewPostClickListener?.onListClick(
                                    position,
                                    post.id
                                )
                            }
                        }
                    }
                    else -> {
                        itemView.findViewById<ImageView>(R.id.imageViewMyPostStatusIcon)
                            .setImageResource(R.drawable.ic_attention)
                        itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPostBlock)
                            .setBackgroundResource(R.drawable.status_yellow)
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text =
                            ApiList.STATUS_4
                        itemView.findViewById<Button>(R.id.buttonEditPost).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.textViewMyPostStatusDesc).text =
                            AvtoVseApplication.cx.resources.getString(R.string.status_wait)
                    }
                }
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.layoutStatusMyPost).visibility = View.GONE
        }
    }

    inner class ViewHolderMiniFilter(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val historyList = ArrayList<PostsSearchHistoryBtn>()
        lateinit var historyAdapterData: PostsSearchHistoryAdapter

        fun getHistoryList(): ArrayList<PostsSearchHistoryBtn> {
            return historyList
        }

        fun check() {
            val year = getYearCheck(itemView)
            val category = getCategoryCheck(itemView)
            val city = getCityCheck(itemView)

            routeData(listOf(year, category, city), true)
        }

        fun bindData(listItem: Post2, actionsList: ArrayList<PostsFilterActionBtn>?, context: Context) {

            val position = adapterPosition

            when (listItem.getProgress()) {
                1 -> {
                    itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility =
                        View.VISIBLE
                }
                2 -> {
                    itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility =
                        View.GONE
                }
                3 -> {

                    if (SearchPostsFragment.layoutFilter.getVisibility() == View.VISIBLE) {
                        SearchPostsFragment.layoutFilter.setVisibility(View.GONE)
                    } else {
                        SearchPostsFragment.layoutFilter.setVisibility(View.VISIBLE)
                    }
                }
                else -> {
                    itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility =
                        View.GONE
                }
            }

            itemView.findViewById<Button>(R.id.miniFilterAdd)
                .setOnClickListener { listener ->
                    run {
                        getAddPostClickListener()
                            ?.onListClick(
                                position,
                                listItem
                            )
                    }
                }

            itemView.findViewById<EditText>(R.id.miniFilterSearch)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        PostFilterDataObject.postFilterParams.search = s.toString()

                        routeData(listOf(s), false)
                    }
                })

            itemView.findViewById<Button>(R.id.miniFilterSearchClear)
                .setOnClickListener { listener ->
                    run {
                        itemView.findViewById<EditText>(R.id.miniFilterSearch).setText("")
                        PostFilterDataObject.postFilterParams.search = ""

                        routeData(listOf("search", ""), false)
                    }
                }

            itemView.findViewById<Button>(R.id.miniFilterSearchClear)
                .setVisibility(if (!PostFilterDataObject.postFilterParams.search.isEmpty()) View.VISIBLE else View.GONE)

            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnHistory).layoutManager =
                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)

            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnHistory).setHasFixedSize(false)

            historyAdapterData = PostsSearchHistoryAdapter(historyList, context)
            // The last position in the history list is the "show all" button
            historyAdapterData.setOnHistoryClickListener { i, item ->
                if (i == historyList.size) {
                    getClickShowAllHistoryClickListener()?.onListClick(i, item)
                } else {
                    getClickHistoryClickListener()?.onListClick(i, item)
                }
            }
            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnHistory).adapter =
                historyAdapterData
            (itemView.findViewById<RecyclerView>(R.id.miniFilterBtnHistory).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false

            val miniFilterBtnHistoryTitle = itemView.findViewById<TextView>(R.id.miniFilterBtnHistoryTitle)
            val miniFilterBtnHistory = itemView.findViewById<RecyclerView>(R.id.miniFilterBtnHistory)
            val miniFilterCategory = itemView.findViewById<LinearLayout>(R.id.miniFilterCategory)
            val miniFilterRegion = itemView.findViewById<LinearLayout>(R.id.miniFilterRegion)

            if (historyList.size > 0) {
                miniFilterCategory.visibility = View.GONE
                miniFilterRegion.visibility = View.GONE
                miniFilterBtnHistoryTitle.visibility = View.VISIBLE
                miniFilterBtnHistory.visibility = View.VISIBLE
            } else {
                if (PostFilterDataObject.postFilterParams.search.isEmpty()) {
                    miniFilterCategory.visibility = View.VISIBLE
                    miniFilterRegion.visibility = View.VISIBLE
                } else {
                    miniFilterCategory.visibility = View.GONE
                    miniFilterRegion.visibility = View.GONE
                }
                miniFilterBtnHistoryTitle.visibility = View.GONE
                miniFilterBtnHistory.visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.textViewMiniFilterCategoryTitle)
                .setText(PostFilterDataObject.postFilterParams.categoryTitle)

            itemView.findViewById<TextView>(R.id.textViewMiniFilterRegionTitle)
                .setText(PostFilterDataObject.postFilterParams.city.title)

            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnAvto).layoutManager =
                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnAvto).setHasFixedSize(false)

            val actionsAdapter = actionsList?.let {
                PostsFilterActionsAdapter(
                    it,
                    context
                )
            }
            actionsAdapter!!.setOnClickListener { i, item ->

                if (i == 2) {

                    itemView.findViewById<TextView>(R.id.textViewMiniFilterRegionTitle).setText("")
                    PostFilterDataObject.postFilterParams.city.id = 0
                    PostFilterDataObject.postFilterParams.city.title =
                        AvtoVseApplication.cx!!.resources.getString(R.string.a_vse_regiony)
                    actionsList!![2].title = ""

                    actionsAdapter.notifyDataSetChanged()

                    getGetPostDataClearSelectedListener()?.onListClick(3, item)
                }
            }

            itemView.findViewById<RecyclerView>(R.id.miniFilterBtnAvto).adapter = actionsAdapter
            (itemView.findViewById<RecyclerView>(R.id.miniFilterBtnAvto).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false

            itemView.findViewById<ImageView>(R.id.imageViewMiniFilterShowSortList)
                .setOnClickListener { listener ->
                    run {
                        getButtonSortClickList()
                            ?.onListClick(
                                position,
                                PostFilterDataObject.postFilterParams
                            )
                    }
                }

            itemView.findViewById<Button>(R.id.miniFilterSearchBtn)
                .setOnClickListener { listener ->
                    run {
                        getButtonSearchClickList()?.onListClick(

                            position, PostFilterDataObject.postFilterParams
                        )
                    }
                }

            itemView.findViewById<Button>(R.id.buttonMiniFilterCheck)
                .setOnClickListener { listener ->
                    run {
                        check()
                    }
                }

            //ShowStatus
            showStatus(itemView, listItem, adapterPosition)
        }

        private fun getCategoryCheck(itemView: View): MutableMap<String, Any> {

            val categoryID = PostFilterDataObject.postFilterParams.category.id
            val categoryTitle = PostFilterDataObject.postFilterParams.categoryTitle

            return if (!categoryTitle.isEmpty()) {
                mutableMapOf("id" to categoryID, "title" to categoryTitle)
            } else {
                mutableMapOf("id" to 0, "title" to "")
            }
        }

        private fun getCityCheck(itemView: View): MutableMap<String, Any> {

            val cityID = PostFilterDataObject.postFilterParams.city.id
            val cityTitle = PostFilterDataObject.postFilterParams.city.title

            return if (!cityTitle.isEmpty() && cityID > 0) {
                mutableMapOf("id" to cityID, "title" to cityTitle)
            } else {
                mutableMapOf("id" to 0, "title" to "")
            }
        }

        private fun getYearCheck(itemView: View): MutableMap<String, Int> {

            val yearFrom = PostFilterDataObject.postFilterParams.yearFrom!!
            val yearTo = PostFilterDataObject.postFilterParams.yearTo!!

            return if (yearFrom > 0 || yearTo > 0) {
                mutableMapOf("id" to yearFrom, "title" to yearTo)
            } else {
                mutableMapOf("id" to 0, "title" to 0)
            }
        }

        private fun routeData(list: List<Any>, clear: Boolean) {

            val mapFilter = mutableMapOf<String, Any>()

            val miniFilterAvto = itemView.findViewById<RecyclerView>(R.id.miniFilterBtnAvto)

            val btn: ArrayList<PostsFilterActionBtn> =
                (miniFilterAvto.adapter as PostsFilterActionsAdapter).items

            var key = ""
            var value = ""

            if (clear) {
                for ((index, item) in btn.withIndex()) {

                    when (index) {
                        0 -> {
                            mapFilter["year"] = item.title
                        }
                        1 -> {
                            mapFilter["conditionFrom"] = item.condition
                        }
                        2 -> {
                            mapFilter["city"] = item.title
                        }
                    }
                }
            } else {
                for ((index, item) in list.withIndex()) {

                    when (index) {
                        0 -> {

                            item as MutableMap<String, Int>
                            key = "year"

                            val yearFrom = item["id"].toString()
                            val yearTo = item["title"].toString()

                            value = ""

                            if (yearFrom.toInt() > 0) {
                                btn[0].yearFrom = yearFrom.toInt()
                            } else {
                                btn[0].yearFrom = 0
                            }

                            if (yearTo.toInt() > 0) {
                                btn[0].yearTo = yearTo.toInt()
                            } else {
                                btn[0].yearTo = 0
                            }


                            if (btn[0].yearFrom != 0 && btn[0].yearTo != 0) {
                                value = ", с ${btn[0].yearFrom} до ${btn[0].yearTo}"
                            } else {
                                if (btn[0].yearFrom != 0) {
                                    value = ", с ${btn[0].yearFrom}"
                                }
                                if (btn[0].yearTo != 0) {
                                    value = ", до ${btn[0].yearTo}"
                                }
                            }

                            btn[0].title = value
                        }
                        1 -> {

                            item as MutableMap<String, Any>
                            key = "category"

                            value = if (item["title"].toString() != "" && item["title"].toString().isNotEmpty()) {
                                btn[1].title = " , ${
                                    item["title"].toString().substring(0, item["title"].toString().indexOf("("))
                                }"
                                PostFilterDataObject.postFilterParams.category.id = item["id"].toString().toInt()

                                "${item["id"]}"
                            } else {
                                btn[1].title = ""

                                PostFilterDataObject.postFilterParams.category.id = 0

                                AvtoVseApplication.cx.resources.getString(R.string.title_category)
                            }
                        }
                        2 -> {

                            item as MutableMap<String, Any>
                            key = "city"

                            value = if (item["title"].toString() != "" && item["title"].toString().isNotEmpty()) {
                                btn[2].title = " , ${item["title"].toString()}"

                                PostFilterDataObject.postFilterParams.city.id = item["id"].toString().toInt()

                                "${PostFilterDataObject.postFilterParams.city.id}"
                            } else {
                                btn[2].title = ""

                                PostFilterDataObject.postFilterParams.city.id = 0

                                AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony)
                            }
                        }
                    }

                    mapFilter[key] = value
                }
            }

            mapFilter["btnList"] = btn

            getGetPostDataSelectedListener()?.onListClick(adapterPosition, mapFilter)
        }
    }

    class ViewHolder internal constructor(private val itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(listItem: Post2) {

            when (listItem.getProgress()) {
                1 -> itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility = View.VISIBLE
                2 -> itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility = View.GONE
                else -> {
                    itemView.findViewById<ProgressBar>(R.id.progressBarList).visibility = View.GONE
                }
            }
        }
    }

    private class ViewHolder2 internal constructor(private val itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(listItem: RegionBtn) {

            if (listItem.selected) {
                itemView.findViewById<LinearLayout>(R.id.layoutRegionBtn).setBackgroundResource(R.drawable.bg_btn_blue)
            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutRegionBtn).setBackgroundResource(R.drawable.bg_btn_blue_2)
            }

            itemView.findViewById<TextView>(R.id.textViewRegionBtnTitle).text = listItem.title

            if (listItem.count > 0) {
                itemView.findViewById<TextView>(R.id.textViewRegionBtnCount).text = listItem.count.toString()
            } else {
                itemView.findViewById<TextView>(R.id.textViewRegionBtnCount).visibility = View.GONE
            }
        }

        fun getMyPosition(): Int {
            return adapterPosition
        }
    }

    internal class ViewHolderBanner(private val itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(listItem: Notification) {

            itemView.findViewById<ImageView>(R.id.imageViewBannerData).setImageResource(R.drawable.ic_ad)

            itemView.findViewById<TextView>(R.id.textViewBannerData).text = listItem.title

            itemView.findViewById<LinearLayout>(R.id.layoutBannerData).setOnClickListener { view -> listener?.onListClick(view, listItem) }
        }

        private var listener: UniversalClickListener? = null

        fun setOnItemClickListener(_listener: UniversalClickListener) {
            listener = _listener
        }
    }
}

package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.fragment.tab.BMGInfo
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.fragment.tab.PostsFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.Post2
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.utils.getFormattedText

class PostListAdapter(private val context: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

inner class ViewHolderMiniFilter(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val historyList = ArrayList<PostsSearchHistoryBtn>()
    lateinit var historyAdapterData: PostsSearchHistoryAdapter

    fun check() {
        val value = itemView.findViewById<LinearLayout>(R.id.linearLayoutExtendedSearch).visibility
        if (value == View.VISIBLE) toggle(true) else toggle(false)
    }

    fun toggle(active: Boolean) {
        if (!active) {
            itemView.findViewById<TextView>(R.id.textViewPostFragmentShowAllFilter).text = AvtoVseApplication.cx.resources.getString(R.string.a_skryti_rasshirennyy_poisk)
            itemView.findViewById<LinearLayout>(R.id.linearLayoutExtendedSearch).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.textViewPostFragmentShowAllFilter).text = AvtoVseApplication.cx.resources.getString(R.string.a_rasshirennyy_poisk)
            itemView.findViewById<LinearLayout>(R.id.linearLayoutExtendedSearch).visibility = View.GONE
        }
    }

    fun countParams(): Int {
        var count = 0
        if (PostFilterDataObject.postFilterParams.mileage.end > 0) {
            count++
        }
        if (PostFilterDataObject.postFilterParams.volume.start > 0f || PostFilterDataObject.postFilterParams.volume.end > 0f) {
            count++
        }
        if (PostFilterDataObject.postFilterParams.year.start > 0 || PostFilterDataObject.postFilterParams.year.end > 0) {
            count++
        }
        if (PostFilterDataObject.postFilterParams.carBody.id > 0) {
            count++
        }
        if (PostFilterDataObject.postFilterParams.wheelType.id > 0) {
            count++
        }
        if (PostFilterDataObject.postFilterParams.transmissionType.id > 0) {
            count++
        }
        if (PostFilterDataObject.postFilterParams.gasolineType.id > 0) {
            count++
        }
        if (PostFilterDataObject.postFilterParams.carState.id > 0) {
            count++
        }
        if (PostFilterDataObject.postFilterParams.price.start > 0 || PostFilterDataObject.postFilterParams.price.end > 0) {
            count++
        }
        return count
    }


    fun loadHistoryData() {
        if (!historyList.isEmpty()) {
            val n = historyList.size
            historyList.clear()
            historyAdapterData.notifyItemRangeRemoved(0, n)
        }
        val requestCommand = JSONObject()
        val requestParams = JSONObject()

        requestCommand.put("command", "post_search_history_get_my")
        requestCommand.put("params", requestParams)

        requestParams.put("page", 1)
        requestParams.put("perPage", 10)

        val command = requestCommand.toString()
        AvtoVseApplication.api.getLastPostHistoryData(command)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { model ->
                if (model.success == "true") {
                    val n = model.response.size
                    if (n > 0 && historyAdapterData.itemCount == 0) {
                        for (post in model.response) {
                            historyList.add(PostsSearchHistoryBtn(post))
                            historyAdapterData.notifyItemInserted(historyAdapterData.itemCount)
                        }
                    }
                }
            }
    }

    @SuppressLint("SetTextI18n")
    fun bindData(__list: Post2, position: Int) {
        val linearManager1 = LinearLayoutManagerWithSmoothScroller(context, LinearLayoutManager.VERTICAL, false)
        itemView.findViewById<RecyclerView>(R.id.recyclerViewBMGList).layoutManager = linearManager1

        itemView.findViewById<TextView>(R.id.btnCreatePost).setOnClickListener {
            run {
                getData(position, __list)
            }
        }


        var bmg = PostFilterDataObject.postFilterParams.bmgInfos.size > 1
        val list = ArrayList<BMGInfo>()
        // Only the last BMG row stays expanded; surplus rows without a brand are removed
        PostFilterDataObject.postFilterParams.bmgInfos.mapIndexed { index, bmgInfo ->
            if (index < PostFilterDataObject.postFilterParams.bmgInfos.size - 1 && PostFilterDataObject.postFilterParams.bmgInfos.size > 1) {
                bmgInfo.forceOpen = false
            } else if (index == PostFilterDataObject.postFilterParams.bmgInfos.size - 1) {
                bmgInfo.forceOpen = true
            }

            if (bmgInfo.brand.id == 0) bmg = if (!bmg) true else {
                list.add(bmgInfo)
            }
        }
        list.map {
            PostFilterDataObject.postFilterParams.bmgInfos.remove(it)
        }

        val bmgAdapter = BMGAdapter(context, PostFilterDataObject.postFilterParams.bmgInfos)
        itemView.findViewById<RecyclerView>(R.id.recyclerViewBMGList).adapter = bmgAdapter
        bmgAdapter.setOnClickListener { index, data -> }
        bmgAdapter.setOnOpenListener { index, data ->
            run {
                (data as BMGInfo).forceOpen = true
                bmgAdapter.notifyItemChanged(index)
            }
        }
        bmgAdapter.setOnGetDataSelectedListener { index, data ->
            run {
                val brandID = (data as BMGInfo).brand.id
                if (brandID > 0) {
                    AvtoVseApplication.hideProgress(context)
                    getData(index, null, data)
                } else {
                    bmgAdapter.notifyItemChanged(index, data)
                }

            }
        }
        bmgAdapter.setOnGetDataClearSelectedListener { index, data ->
            run {
                val selectedType = (data as BMGInfo).type

                if (selectedType == AvtoVseApplication.BMG_TYPE_BRAND) {
                    PostFilterDataObject.postFilterParams = PostFilterParams()
                    bmgAdapter.changeData(PostFilterDataObject.postFilterParams.bmgInfos)
                } else if (selectedType == AvtoVseApplication.BMG_TYPE_MODEL) {
                    data.brand.id = 0
                    PostFilterDataObject.postFilterParams.bmgInfos.mapIndexed { _, info ->
                        if (selectedType == AvtoVseApplication.BMG_TYPE_MODEL && info.type == AvtoVseApplication.BMG_TYPE_GENERATION || selectedType == AvtoVseApplication.BMG_TYPE_MODEL && info.type == AvtoVseApplication.BMG_TYPE_RESTYLING || selectedType == AvtoVseApplication.BMG_TYPE_MODEL && info.type == AvtoVseApplication.BMG_TYPE_MODIFICATION) {
                            PostFilterDataObject.postFilterParams.bmgInfos.remove(info)
                        }
                    }
                    PostFilterDataObject.postFilterParams.bmgInfos.first().forceOpen = true

                    bmgAdapter.changeData(PostFilterDataObject.postFilterParams.bmgInfos)
                } else {
                    bmgAdapter.notifyItemChanged(index, data)
                }
            }
        }

        run {
            val linearManager = LinearLayoutManagerWithSmoothScroller(context, RecyclerView.HORIZONTAL, false)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewActionsList).layoutManager = linearManager

            val actions = ArrayList<PostsFilterActionBtn>()

            actions.add(PostsFilterActionBtn(AvtoVseApplication.cx.resources.getString(R.string.a_parametry), countParams(), context.getDrawable(R.drawable.ic_sort)))
            actions.add(PostsFilterActionBtn(AvtoVseApplication.cx.resources.getString(R.string.a_marka_modeli), 0, null))
            if (PostFilterDataObject.postFilterParams.city.id > 0) {
                val date = PostsFilterActionBtn(PostFilterDataObject.postFilterParams.city.title, 0, context.getDrawable(R.drawable.ic_location_near))
                date.hasValue = true
                actions.add(date)
            } else {
                actions.add(PostsFilterActionBtn(AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony), 0, context.getDrawable(R.drawable.ic_location_near)))
            }


            val postsActionAdapterData = PostsFilterActionsAdapter(context, actions, PostFilterDataObject.postFilterParams)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewActionsList).adapter = postsActionAdapterData

            postsActionAdapterData.setOnGetDataSelectedListener { i, any ->
                run {
                    when ((any as PostsFilterActionBtn).title) {
                        AvtoVseApplication.cx.resources.getString(R.string.a_parametry) -> {
                            getData(i, null, PostExtendedFilterData(context, null, null, true))
                            check()
                        }
                        AvtoVseApplication.cx.resources.getString(R.string.a_marka_modeli) -> {
                            bmgAdapter.changeData(PostFilterDataObject.postFilterParams.bmgInfos)
                            (any.drawable as AnimationDrawable?)?.run { stop() }
                            bmgAdapter.notifyItemChanged(0, PostFilterDataObject.postFilterParams.bmgInfos)
                        }
                        AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony) -> {
                            getData(i, null, PostExtendedFilterData(context, PostCityFilterData(context, null, false), null, false))
                            (any.drawable as AnimationDrawable?)?.run { stop() }
                        }
                        else -> {
                            when (any.extended) {
                                PostTypes2.extended -> {
                                    getData(i, null, null, PostCityFilterData(context, null, false))
                                    check()
                                }
                                PostTypes2.city -> {
                                    getData(i, null, PostExtendedFilterData(context, null, null, true))
                                }
                                else -> {
                                    getData(i, null, PostExtendedFilterData(context, PostCityFilterData(context, null, false), null, false))
                                    (any.drawable as AnimationDrawable?)?.run { stop() }
                                }
                            }
                        }

                    }
                }
            }

            postsActionAdapterData.setOnGetDataClearedListener { i, any ->
                run {
                    when ((any as PostsFilterActionBtn).title) {
                        context.getString(R.string.a_parametry) -> {
                            PostFilterDataObject.postFilterParams.resetExtendedFilter()
                            getData(i, null)
                        }
                        context.getString(R.string.a_vse_regiony) -> {
                            PostFilterDataObject.postFilterParams.city = CityModel()
                            getData(i, null)
                        }
                    }
                }
            }
        }


        run {
            val linearManager = LinearLayoutManagerWithSmoothScroller(context, RecyclerView.HORIZONTAL, false)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewHistoryList).layoutManager = linearManager
            historyAdapterData = PostsSearchHistoryAdapter(context, historyList, PostFilterDataObject.postFilterParams)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewHistoryList).adapter = historyAdapterData
            historyAdapterData.setOnGetDataSelectedListener { position, any ->
                run {
                    val data = (any as PostsSearchHistoryBtn).post
                    getData(position, null, data, PostCityFilterData(context, data.city, true), AvtoVseApplication.ACTION_POST_FILTER_GET_EXTENDED)
                }
            }
            loadHistoryData()
        }

        if (__list.postCount != 0)
            itemView.findViewById<TextView>(R.id.buttonPostFragmentSearch).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_pokazati_)}${__list.postCount.getFormattedText(arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_predlozhenie), AvtoVseApplication.cx.resources.getString(R.string.a_predlozheniya), AvtoVseApplication.cx.resources.getString(R.string.a_predlozheniy)))}"
        else itemView.findViewById<TextView>(R.id.buttonPostFragmentSearch).text = AvtoVseApplication.cx.resources.getString(R.string.search)
        itemView.findViewById<TextView>(R.id.textViewSearchTotalCount).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.textViewSortBtn).text = PostsFragment.sortTitle(PostFilterDataObject.postFilterParams.sort)

        itemView.findViewById<TextView>(R.id.textViewSortBtn).setOnClickListener { getData(position, null, null, null, AvtoVseApplication.ACTION_POST_FILTER_SORT) }
        itemView.findViewById<TextView>(R.id.buttonPostFragmentSearch).setOnClickListener { getData(position, null, null, null, AvtoVseApplication.ACTION_POST_FILTER_APPLY) }
        itemView.findViewById<TextView>(R.id.textViewPostFragmentShowAllFilter).setOnClickListener { check() }
    }
}
}

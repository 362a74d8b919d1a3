package smf.kupiavto.adapter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.fragment.tab.BMGInfo
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Post2
import smf.kupiavto.model.PostHistoryDataModel
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.post.filter.PostFilterFragment
import smf.kupiavto.utils.getFormattedText

class PostListAdapter(private val context: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var lists: ArrayList<Post2>

    inner class ViewHolderMiniFilter(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private fun loadHistoryDataLambda0(model: PostHistoryDataModel) {
            if (model != null && model.getList() != null && model.getList().size > 0) {


                for (i in model.getList()) {


                    val btn = PostsSearchHistoryBtn()
                    val historyData = i.historyData!!

                    // The icon is kept only while every selected entry shares the same brand icon
                    var icon: String? = null
                    var title = ""
                    var add = ""

                    var k = 0
                    val items = historyData.brandObjects

                    for (brand in items) {
                        if (k < 3) {
                            title = "$title$add${brand.title}"
                            add = ", "
                            k++
                        }
                        if (icon == null || icon.isBlank()) {
                            icon = brand.icon.small
                        } else if (icon != brand.icon.small) {
                            icon = null
                        }
                    }


                    if (k < 3) {
                        for (model in i.historyData.modelObjects) {
                            if (k < 3) {
                                title = "$title$add${if (!title.contains(model.brand.title)) "${model.brand.title} " else ""}${model.title}"
                                k++
                            }
                            if (icon == null || icon.isBlank()) {
                                icon = model.brand.icon.small
                            } else if (icon != model.brand.icon.small) {
                                icon = null
                            }
                        }
                    }


                    if (k < 2)
                        for (car in i.historyData.carGenerationObjects) {
                            if (k < 2) {
                                title = "$title$add${car.displayTitle}"
                                k++
                            }
                            if (icon == null || icon.isBlank()) {
                                icon = car.model.brand.icon.small
                            } else if (icon != car.model.brand.icon.small) {
                                icon = null
                            }
                        }


                    var itemCount = 0

                    if (i.historyData.year_start > 0 || i.historyData.year_end > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.price_start > 0 || i.historyData.price_end > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.volume_start > 0 || i.historyData.volume_end > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.carStateObject.identifier > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.gasolineTypeObject.identifier > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.transmissionTypeObject.identifier > 0) {
                        itemCount += 1
                    }

                    if (i.historyData.wheelTypeObject.identifier > 0) {
                        itemCount += 1
                    }
                    if (i.historyData.carBodyObject.identifier > 0) {
                        itemCount += 1
                    }
                    btn.title = if(title.isBlank())AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki_i_modeli) else title
                    btn.data = i
                    btn.icon = icon
                    btn.subtitle = if (itemCount > 0) getFormattedText(itemCount, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_parametr),
                        AvtoVseApplication.cx.resources.getString(R.string.a_parametra),
                        AvtoVseApplication.cx.resources.getString(R.string.a_parametrov))) else ""
                    historyList.add(btn)
                }
                historyAdapterData.notifyItemRangeInserted(0, model.list.size)
            }
        }

        private fun bindDataLambda6(
            adapterData: BMGAdapter,
            position: Int,
            data: Any?,
        ) {
            if (position > 0 && (data as BMGInfo).brand.id == 0) {
                PostFilterDataObject.getPostFilterParams().getBmgInfos()
                    .remove(data)
                adapterData.notifyItemRemoved(position)
            } else if (position == 0 && (data as BMGInfo).brand.id == 0) {
                var remove = false
                for (item in PostFilterDataObject.getPostFilterParams().getBmgInfos()) {
                    remove = item.brand.id != 0
                    if (remove) break
                }
                if (remove) {
                    PostFilterDataObject.getPostFilterParams().getBmgInfos()
                        .remove(data)
                    adapterData.notifyItemRemoved(position)
                } else {
                    adapterData.notifyItemChanged(position)
                }
            } else {
                adapterData.notifyItemChanged(position)
            }
        }

        private fun bindDataLambda9(
            adapterData: BMGAdapter,
            miniFilterBtn: ArrayList<*>,
            actionsAdapterData: PostsFilterActionsAdapter,
            po: Int,
            d: Any?,
        ) {
            when (po) {
                0 -> {
                    val postFilterFragment: PostFilterFragment = PostFilterFragment()
                    val args = Bundle()
                    args.putSerializable("carType", "AUTOMOBILE")
                    args.putInt("type", 0)
                    postFilterFragment.setArguments(args)
                    postFilterFragment.show(
                        context.getSupportFragmentManager().beginTransaction().addToBackStack("Filter"),
                        "filter_fragment"
                    )
                }
                1 -> {
                    val info = BMGInfo()
                    PostFilterDataObject.getPostFilterParams().getBmgInfos().add(info)
                    BMGAdapter.selectBrand(info, context, null) { position, data ->
                        adapterData.notifyItemChanged(position)
                        getPostDataSelectedListener?.onListClick(position, data)

                    }

                }
                2 -> {
                    val args: Bundle = Bundle()
                    args.putString("command", "getCities")
                    args.putBoolean("onlyRegion", false)
                    args.putBoolean("onlyCities", false)
                    val crudListFragment: CrudListFragment<Lists> = CrudListFragment<Lists>()
                    crudListFragment.setArguments(args)
                    crudListFragment.show(context.getSupportFragmentManager().beginTransaction(), "regionList")
                    if (PostFilterDataObject.getPostFilterParams().getCity().getId() > 0) args.putSerializable("selectedItems", arrayListOf(PostFilterDataObject.getPostFilterParams().getCity().getId()))
                    crudListFragment.setOnItemPostCardListener { data, position ->
                        val data: Lists = data as Lists
                        itemView.findViewById<TextView>(R.id.textViewMiniFilterRegionTitle).text = data.title
                        PostFilterDataObject.getPostFilterParams().getCity()
                            .setId(data.identifier)
                        PostFilterDataObject.getPostFilterParams().getCity()
                            .title = data.title
                        (miniFilterBtn[2] as PostsFilterActionBtn?)!!.title = data.title
                        actionsAdapterData.notifyDataSetChanged()
                        getPostDataSelectedListener?.onListClick(3, data)
                    }


                }
            }
        }
    }
}

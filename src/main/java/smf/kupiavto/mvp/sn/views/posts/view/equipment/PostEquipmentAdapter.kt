/*
 * Flattens a trim's specification categories and equipment categories into a single list of title
 * and value rows. Each category contributes one header row followed by one row per value, and the
 * specifications always come before the equipment. The view holder renders rows with an empty
 * value in bold, which is how headers stand out.
 */
package smf.kupiavto.mvp.sn.views.posts.view.equipment

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.model.CarEquipmentCategory
import smf.kupiavto.model.CarEquipmentSpecificationCategory
import smf.kupiavto.model.PostDataInfo

/**
 * Технические характеристики и оснащение комплектации: заголовок каждой категории, затем её значения.
 */
class PostEquipmentAdapter(private val context: Context) : RecyclerView.Adapter<PostEquipmentAdapter.ViewHolder>() {

    private var specifications = ArrayList<CarEquipmentSpecificationCategory>()
    private var equipments = ArrayList<CarEquipmentCategory>()
    private var rows = ArrayList<PostDataInfo>()

    /**
     * Each setter rebuilds the whole row list, so the order in which the two are called does not
     * change the result. Neither setter notifies the RecyclerView.
     */
    fun setSpecifications(list: ArrayList<CarEquipmentSpecificationCategory>) {
        specifications = list
        buildRows()
    }

    fun setEquipments(list: ArrayList<CarEquipmentCategory>) {
        equipments = list
        buildRows()
    }

    /**
     * For example, one specification category with 2 values and one equipment category with 1
     * value give 2+1 plus 1+1, which is 5 rows, with headers at indices 0 and 3.
     */
    private fun buildRows() {
        rows = ArrayList()
        specifications.forEach { category ->
            rows.add(PostDataInfo(category.title, ""))
            category.values.forEach { rows.add(PostDataInfo(it.title, it.description)) }
        }
        equipments.forEach { category ->
            rows.add(PostDataInfo(category.title, ""))
            category.values.forEach { rows.add(PostDataInfo(it.title, it.description)) }
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_data_info, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(rows[position])
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: PostDataInfo) {
            val key = itemView.findViewById<TextView>(R.id.textViewDataKey)
            key.text = item.title
            // The bold test looks only at the value, so a value row whose description is empty is
            // also drawn bold like a header.
            key.setTypeface(null, if (item.value.isEmpty()) Typeface.BOLD else Typeface.NORMAL)
            itemView.findViewById<TextView>(R.id.textViewDataValue).text = item.value
        }
    }
}

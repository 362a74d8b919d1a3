package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.R
import smf.kupiavto.model.ClubSaleTag

// Категории скидок клуба (club_list_tags) в горизонтальном списке главной
class CouponCategoryLentaAdapter(private val context: Context) : RecyclerView.Adapter<CouponCategoryLentaAdapter.ViewHolder>() {

    private val tags = ArrayList<ClubSaleTag>()

    fun addStocks(list: List<ClubSaleTag>) {
        tags.addAll(list)
        notifyDataSetChanged()
    }

    fun removeStocks() {
        tags.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.stock_tag_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.titleTag).text = tags[position].title
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

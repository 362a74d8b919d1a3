/*
 * Keeps a list of promotion tags and shows each title as a row item. addStocks appends and
 * removeStocks clears, and each redraws the whole list. A tap starts StockActivity, passing the
 * tapped tag except at the first position.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.model.ClubSaleTag
import smf.kupiavto.mvp.stock.StockActivity

// Категории акций на главной: по нажатию — акции с этим тегом (первая, «Новые», — все акции)
class CouponCategoryLentaAdapter(private val context: Context?) : RecyclerView.Adapter<CouponCategoryLentaAdapter.ViewHolder>() {

    /**
     * Filled only through addStocks, which appends, so two calls without removeStocks in between
     * show every tag twice.
     */
    private val tags = ArrayList<ClubSaleTag>()

    fun addStocks(list: List<ClubSaleTag>) {
        tags.addAll(list)
        notifyDataSetChanged()
    }

    fun removeStocks() {
        tags.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stock_tag_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tag = tags[position]
        holder.itemView.findViewById<TextView>(R.id.titleTag).text = tag.title
        // The listener captures position at bind time; it stays correct because every change to
        // the list rebinds all rows through notifyDataSetChanged.
        holder.itemView.setOnClickListener {
            val intent = Intent(it.context, StockActivity::class.java)
            // Position 0 sends no "tag" extra, so StockActivity opens unfiltered; this is right
            // only while the first item is the "all" entry.
            if (position != 0) intent.putExtra("tag", tag)
            it.context.startActivity(intent)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

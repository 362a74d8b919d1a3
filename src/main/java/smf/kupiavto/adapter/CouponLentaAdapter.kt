/*
 * Shows club promotions as cards with the discount, company title, promotion title and first
 * picture. addStocks appends items and redraws the list. A tap sends the whole ClubSaleJson to
 * CouponActivity under "coupon", so the receiving screen gets the full object rather than an id.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import smf.kupiavto.R
import smf.kupiavto.model.ClubSaleJson
import smf.kupiavto.mvp.stock.coupon.CouponActivity

// Акции клуба в ленте: скидка, компания, название и фото; по нажатию — купон акции
class CouponLentaAdapter(private val context: Context?) : RecyclerView.Adapter<CouponLentaAdapter.ViewHolder>() {

    /**
     * The list only grows: there is no way to clear it, so repeated loads append after earlier
     * items.
     */
    private val stocks = ArrayList<ClubSaleJson>()

    fun addStocks(list: List<ClubSaleJson>) {
        stocks.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = stocks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stock_stock_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val stock = stocks[position]
        holder.itemView.findViewById<TextView>(R.id.stock).text = stock.discountUpTo
        holder.itemView.findViewById<TextView>(R.id.name).text = stock.serviceCompany.title
        holder.itemView.findViewById<TextView>(R.id.description).text = stock.title
        // Falls back to placeholder_stock when there is no picture or when the first picture has
        // no big version.
        Glide.with(holder.itemView.context).load(stock.pics.firstOrNull()?.big ?: R.drawable.placeholder_stock)
            .into(holder.itemView.findViewById<ImageView>(R.id.image))
        holder.itemView.setOnClickListener {
            // putExtra accepts the item object here, so ClubSaleJson has to stay Serializable or
            // Parcelable.
            it.context.startActivity(Intent(it.context, CouponActivity::class.java).putExtra("coupon", stock))
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

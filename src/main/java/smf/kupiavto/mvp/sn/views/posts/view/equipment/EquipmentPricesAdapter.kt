/*
 * Lists the sellers offering one trim, with the seller's profile name on the left and their price
 * on the right. A tap on a row hands that post to Listener.
 */
package smf.kupiavto.mvp.sn.views.posts.view.equipment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.model.Post

/**
 * Цены комплектации у продавцов: продавец и его цена; нажатие открывает профиль продавца.
 */
class EquipmentPricesAdapter(private val context: Context, private val listener: Listener) :
    RecyclerView.Adapter<EquipmentPricesAdapter.ViewHolder>() {

    private var lists = ArrayList<Post>()

    /**
     * This replaces the reference without notifying the RecyclerView, so the caller must refresh
     * the adapter.
     */
    fun setLists(list: ArrayList<Post>) {
        lists = list
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_data_info, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val post = lists[position]
        // The left cell shows the seller's profile name rather than the trim title, unlike the
        // other adapters that share row_data_info.
        holder.itemView.findViewById<TextView>(R.id.textViewDataKey).text = post.profile.name
        holder.itemView.findViewById<TextView>(R.id.textViewDataValue).text = post.priceStr
        holder.itemView.setOnClickListener { listener.equipmentPriceClicked(post) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface Listener {
        fun equipmentPriceClicked(post: Post)
    }
}

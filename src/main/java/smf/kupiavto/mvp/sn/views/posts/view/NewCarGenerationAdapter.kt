/*
 * Lists the trims of a new-car generation in row_data_info rows. The left cell holds the trim
 * title and the right cell its price, and each cell has its own click callback to Listener. The
 * title opens the trim, and the price opens the sellers' prices for it.
 */
package smf.kupiavto.mvp.sn.views.posts.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.model.Post

/**
 * Комплектации поколения нового авто: название открывает комплектацию, цена — цены продавцов.
 */
class NewCarGenerationAdapter(
    private val context: FragmentActivity,
    private val lists: ArrayList<Post>,
    private val listener: Listener
) : RecyclerView.Adapter<NewCarGenerationAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_data_info, parent, false))
    }

    /**
     * Listeners are set again on every bind, so a recycled row never keeps the previous post's
     * callbacks.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val post = lists[position]
        val title = holder.itemView.findViewById<TextView>(R.id.textViewDataKey)
        val price = holder.itemView.findViewById<TextView>(R.id.textViewDataValue)
        title.text = post.car.equipment.title
        price.text = post.priceStr
        // The position is captured at bind time and passed with the post. Both cells report the
        // same post and index.
        title.setOnClickListener { listener.equipmentClicked(post, position) }
        price.setOnClickListener { listener.equipmentPricesClicked(post, position) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface Listener {
        fun equipmentClicked(list: Post, position: Int)
        fun equipmentPricesClicked(list: Post, position: Int)
    }
}

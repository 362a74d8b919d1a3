/*
 * Shows a generation's trims as title and price rows and highlights the one at selectedIndex with
 * the primary color. A click reports the post and its position. The owner sets the list and the
 * selection and must refresh the adapter itself.
 */
package smf.kupiavto.mvp.sn.views.posts.view.equipment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.model.Post

/**
 * Комплектации поколения в ряд: название и цена; выбранная выделена.
 */
class EquipmentHorizontalAdapter(private val context: Context, private val listener: Listener) :
    RecyclerView.Adapter<EquipmentHorizontalAdapter.ViewHolder>() {

    private var lists = ArrayList<Post>()
    /**
     * Defaults to 0, so the first trim is highlighted until the owner picks another.
     */
    private var selectedIndex = 0

    /**
     * This only swaps the reference and does not notify the RecyclerView, so the caller has to
     * call notifyDataSetChanged afterwards.
     */
    fun setLists(list: ArrayList<Post>) {
        lists = list
    }

    /**
     * Like setLists, this does not redraw anything by itself. An index outside the list simply
     * highlights no row.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_data_info, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val post = lists[position]
        holder.itemView.findViewById<TextView>(R.id.textViewDataKey).text = post.car.equipment.title
        holder.itemView.findViewById<TextView>(R.id.textViewDataValue).text = post.priceStr
        // Color 0 is fully transparent. The background must be reset explicitly because rows are
        // recycled, and a reused highlighted row would otherwise stay colored.
        holder.itemView.setBackgroundColor(if (position == selectedIndex) ContextCompat.getColor(context, R.color.colorPrimary) else 0)
        holder.itemView.setOnClickListener { listener.equipmentClicked(post, position) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface Listener {
        fun equipmentClicked(list: Post, position: Int)
    }
}

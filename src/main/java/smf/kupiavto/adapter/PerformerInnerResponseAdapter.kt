/*
 * Lists Position items as rows of name and price in a RecyclerView. The adapter owns a private
 * copy of the list, which addItems replaces as a whole before redrawing everything.
 */
package smf.kupiavto.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.NumberFormat
import java.util.Locale
import smf.kupiavto.R
import smf.kupiavto.model.Position

class PerformerInnerResponseAdapter : RecyclerView.Adapter<PerformerInnerResponseAdapter.PositionsVH>() {

    private val modelList = mutableListOf<Position>()

    /**
     * The given list is copied into modelList, so later changes to the caller's list do not affect
     * the adapter until addItems is called again.
     */
    fun addItems(models: List<Position>) {
        modelList.clear()
        modelList.addAll(models)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    override fun onBindViewHolder(holder: PositionsVH, position: Int) {
        holder.bind(modelList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PositionsVH {
        return PositionsVH(LayoutInflater.from(parent.context).inflate(R.layout.rv_response_price_item, parent, false))
    }

    inner class PositionsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(answerResponse: Position) {
            itemView.findViewById<TextView>(R.id.tvName).text = answerResponse.name
            // The cost is formatted with the default locale's number grouping and followed by a
            // fixed currency sign, unlike the penalty adapter, whose symbol comes from
            // preferences.
            itemView.findViewById<TextView>(R.id.tvPrice).text = NumberFormat.getNumberInstance(Locale.getDefault()).format(answerResponse.cost) + " ₸"
        }

    }
}

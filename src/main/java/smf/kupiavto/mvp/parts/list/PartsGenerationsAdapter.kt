/*
 * Binds a fixed list of Generation objects to tag-style rows and passes a tap on a row to the
 * Listener along with that row's generation.
 */
package smf.kupiavto.mvp.parts.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.model.Generation

// Поколения авто, к которым подходит запчасть: по нажатию — запчасти для этого поколения
class PartsGenerationsAdapter(private val listener: Listener, private val generations: List<Generation>) :
    RecyclerView.Adapter<PartsGenerationsAdapter.ViewHolder>() {

    interface Listener {
        fun itemClick(tag: Generation)
    }

    override fun getItemCount() = generations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stock_tag_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val generation = generations[position]
        // A non-empty displayTitle is used as it is. Otherwise the brand, model and generation
        // titles are joined with spaces and empty parts are skipped. For example, brand "A", model
        // "" and generation "II" give "A II".
        holder.title.text = generation.displayTitle.ifEmpty {
            listOf(generation.model.brand.title, generation.model.title, generation.title).filter { it.isNotEmpty() }.joinToString(" ")
        }
        // The click lambda captures this binding's generation, so a recycled holder reports the
        // item it was last bound to.
        holder.itemView.setOnClickListener { listener.itemClick(generation) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.titleTag)
    }
}

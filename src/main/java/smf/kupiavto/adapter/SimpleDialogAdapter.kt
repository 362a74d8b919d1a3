package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.interfaces.UniversalClickListener

// Список строк в нижнем листе: нажатие отдаёт номер и строку
class SimpleDialogAdapter(private val context: Context, private val items: ArrayList<String>) :
    RecyclerView.Adapter<SimpleDialogAdapter.ViewHolder>() {

    private var clickListener: UniversalClickListener? = null

    fun setOnClickListener(listener: UniversalClickListener) {
        clickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = items[position]
        holder.itemView.setOnClickListener { clickListener?.onListClick(position, items[position]) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

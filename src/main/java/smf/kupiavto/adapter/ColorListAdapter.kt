/*
 * Shows each ListColor as a row whose button is painted in that entry's color, and reports row
 * taps through a ListClickListener. Each bind copies the adapter's listener into the shared
 * companion field, lets the holder set a tap handler, then sets the adapter's own handler on the
 * same row view.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.model.ListColor

class ColorListAdapter(private val context: Context, private var lists: List<ListColor>, clickListener: ListClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return lists.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        mClickListener = clickListener;
        val viewHolder = holder as ViewHolder
        viewHolder.bindData(lists.get(position), position)
        val item = lists.get(position)
        // A view holds one click listener, so this replaces the handler bindData set; both report
        // the position captured at bind time.
        viewHolder.itemView.setOnClickListener { clickListener.onListClick(position, item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return ViewHolder(inflater.inflate(R.layout.row_color_list, parent, false))
    }

    interface ListClickListener { fun onListClick(position: Int, _list: ListColor) }

    private val clickListener: ListClickListener = clickListener

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {

        @SuppressLint("Range")
        fun bindData(_list: ListColor, position: Int){

            val buttonColor = itemView.findViewById<Button>(R.id.buttonColorList)
            // Color.parseColor accepts forms like "#FF0000" or "#80FF0000" and throws
            // IllegalArgumentException otherwise, so a malformed backgroundColor fails the bind.
            buttonColor.setBackgroundColor(Color.parseColor(_list.backgroundColor))


            itemView.setOnClickListener {
                mClickListener?.onListClick(position, _list)
            }
        }

    }

    companion object {
        // Shared listener, taken from the adapter each time a row is bound
        var mClickListener: ListClickListener? = null;
    }
}

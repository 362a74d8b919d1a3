/*
 * A RecyclerView adapter that shows a list of Lists entries as rows, each with a title and an
 * optional icon loaded through Glide. Row taps are passed to a UniversalClickListener. The
 * constructor stores the list. onCreateViewHolder inflates row_grid_sos_list, and onBindViewHolder
 * hands the entry at that position to the inner ViewHolder's bindData. The listener can be set at
 * any time through setOnClickListener.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Lists

class DialogSosAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private var lists : List<Lists>
    private val context : Context
    var mCrudClickListener: UniversalClickListener? = null
    constructor(context: Context, lists: List<Lists>){
        this.context = context
        this.lists = lists
    }

    /**
     * The cast works only because onCreateViewHolder returns nothing but this inner ViewHolder;
     * adding a second view type would make it throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_grid_sos_list, parent, false))
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    fun setOnClickListener(click: UniversalClickListener){
        mCrudClickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(_list: Lists, position: Int) {
            itemView.findViewById<TextView>(R.id.textViewBottomSheetTitleSos).text = _list.title
            // The icon is loaded only when it is non-null and its normal URL is not the empty
            // string. Otherwise no Glide request is made for this row.
            if(_list.icon != null && _list.icon!!.normal != ""){
                Glide.with(context).load(_list.icon!!.normal).into(itemView.findViewById<ImageView>(R.id.imageViewCrudIconSos))
            }
            // mCrudClickListener is read when the row is tapped, not when it is bound, so a
            // listener set after binding still receives the tap. While it is null, taps do
            // nothing.
            itemView.setOnClickListener { mCrudClickListener?.onListClick(position, _list) }
        }
    }
}

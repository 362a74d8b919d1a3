/*
 * Shows IWantModel entries as rows with a drawable icon and a title, and passes row taps to an
 * optional listener set through setOnClickListener.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_iwant.view.*
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.IWantModel

class IWantAdapter constructor(private val context: Context, private var lists: ArrayList<IWantModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int = lists.size

    /**
     * The whole list is handed to the holder, which picks out the entry by position itself.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists, position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.row_iwant, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(_list: ArrayList<IWantModel>, position: Int) {
            val model = _list[position]
            // The icon is already a drawable on the model, so it is set directly without an image
            // loader.
            itemView.imageViewIconIWant.setImageDrawable(model.icon)
            itemView.textViewTitleIWant.text = model.title

            // The tapped entry is looked up in the list when the click happens, using the position
            // captured when the row was bound.
            itemView.setOnClickListener {
                mClickListener?.onListClick(position, _list[position])
            }

        }
    }

    fun setOnClickListener(click: UniversalClickListener) {
        this.mClickListener = click;
    }

}

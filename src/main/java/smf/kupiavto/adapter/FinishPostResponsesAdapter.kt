/*
 * A RecyclerView adapter that lists Response entries. Each row shows the creator's name, the full
 * creation date, the price string and an optional text. Tapping a row passes its position and
 * Response to a UniversalClickListener. The constructor takes the list and a creatorIdentifier.
 * onCreateViewHolder inflates row_response_finish_post, and onBindViewHolder passes the entry to
 * the inner ViewHolder's bindData.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Response

class FinishPostResponsesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private var lists : List<Response>
    private val context : Context
    var mCrudClickListener: UniversalClickListener? = null
    var creatorIdentifier = 0
    constructor(context: Context, lists: List<Response>, creatorIdentifier: Int){
        this.context = context
        this.lists = lists
        this.creatorIdentifier = creatorIdentifier
    }

    /**
     * The cast relies on onCreateViewHolder creating only this inner ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_response_finish_post, parent, false))
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    fun setOnClickListener(click: UniversalClickListener){
        mCrudClickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(_list: Response, position: Int) {

            // A null name is set explicitly to an empty string, so a recycled row does not keep
            // the name from a previous response.
            if(_list.creator.name != null){
                itemView.findViewById<TextView>(R.id.textViewResponseWithOutName).setText(_list.creator.name)
            } else {
                itemView.findViewById<TextView>(R.id.textViewResponseWithOutName).setText("")
            }

            itemView.findViewById<TextView>(R.id.textViewResponseCreatedDate).setText(_list.createdFull)
            itemView.findViewById<TextView>(R.id.textViewResponseWithOutPrice).setText(_list.priceStr)

            // Visibility is set in both branches because recycled rows can arrive with the text
            // view either hidden or shown. Only an exactly empty text hides it.
            if(_list.text == ""){
                itemView.findViewById<TextView>(R.id.textViewResponseWithOutCarText).visibility = View.GONE
            } else{

                itemView.findViewById<TextView>(R.id.textViewResponseWithOutCarText).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewResponseWithOutCarText).setText(_list.text)

            }

            // The position is captured when the row is bound. The listener is looked up when the
            // row is tapped, so a null listener means the tap is ignored.
            itemView.setOnClickListener { mCrudClickListener?.onListClick(position, _list) }
        }
    }
}

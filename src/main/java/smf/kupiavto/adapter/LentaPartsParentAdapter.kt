/*
 * Builds the recommended-parts feed with one row per PartsModel. Each row shows a fixed icon and
 * title, a horizontal list of that model's parts and a link to the full parts list. Binding a row
 * creates a fresh LentaPartsChildAdapter and LinearLayoutManager for the nested RecyclerView. Taps
 * on the child cards are relayed to the MyCallbackWithPos set through setOnItemPostCardListener.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.activity.AddPostActivity
import smf.kupiavto.mvp.parts.list.PartsListActivity
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.model.PartsModel

class LentaPartsParentAdapter(private val context: Context, private var lists: ArrayList<PartsModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is lateinit, so setOnItemPostCardListener has to run before any child card is tapped.
     * Otherwise reading it in the relay inside bindData throws.
     */
    lateinit var itemPostCarListener: MyCallbackWithPos

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.row_lenta, parent, false)
        return ViewHolder(v)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(_list: PartsModel, position: Int) {

            val adsList = _list.parts.getOrNull(position)

            itemView.findViewById<ImageView>(R.id.imageViewLentaIcon).setImageResource(R.drawable.main_ic_sklad)
            itemView.findViewById<TextView>(R.id.textViewLentaParentTitle).setText(context.getString(R.string.recommended_parts))
            // A new horizontal layout manager and child adapter are installed on every bind, so a
            // recycled row never keeps the parts of the model it showed before.
            itemView.findViewById<RecyclerView>(R.id.recyclerViewLentaParent).layoutManager = LinearLayoutManager(itemView.context,
                LinearLayoutManager.HORIZONTAL, false
            )
            itemView.findViewById<RecyclerView>(R.id.recyclerViewLentaParent).setHasFixedSize(true)
            val adapter = LentaPartsChildAdapter(itemView.context, _list)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewLentaParent).adapter = adapter

            // The child reports position first and data second, while the callback takes them in
            // the opposite order: data, then position.
            adapter.setOnClickListener { pos, data ->
                itemPostCarListener.process(data, pos)
            }

            // In this feed only the show-all link is visible; the add-post link keeps its click
            // handler but stays hidden.
            itemView.findViewById<LinearLayout>(R.id.lentaAddPost).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.lentaShowAllPost).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.lentaAddPost).setOnClickListener {
                val intent = Intent(itemView.context, AddPostActivity::class.java)
                itemView.context.startActivity(intent)
            }

            itemView.findViewById<LinearLayout>(R.id.lentaShowAllPost).setOnClickListener {
                val intent = Intent(context, PartsListActivity::class.java)
                // Passes the row's carCode to PartsListActivity under the "carCode" key.
                intent.putExtra("carCode", _list.carCode)
                context.startActivity(intent)
            }
        }

    }

    fun setOnItemPostCardListener(callback: MyCallbackWithPos){
        itemPostCarListener = callback
    }
}

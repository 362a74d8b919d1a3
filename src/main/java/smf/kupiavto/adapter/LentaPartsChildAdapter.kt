/*
 * Shows the parts of one PartsModel as horizontal cards, each with a price, a title and a
 * thumbnail. RecyclerView sizes the list from parts, inflates row_horizontal_prodam for each card
 * and has PartsViewHolder fill it from the part at the bound position. A tap goes to the
 * UniversalClickListener set through setOnClickListener.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.SimpleTextView
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.PartsModel

class LentaPartsChildAdapter(
    private val context: Context,
    private var lists: PartsModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setOnClickListener is called, and the safe call means taps before then do
     * nothing.
     */
    var mLentaClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.parts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PartsViewHolder).bindData(lists, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.row_horizontal_prodam, parent, false)
        return PartsViewHolder(v)
    }

    fun setOnClickListener(click: UniversalClickListener){
        mLentaClickListener = click
    }

    inner class PartsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(_list: PartsModel, position: Int) {

            // bindData receives the whole model rather than one part, so it picks the part out of
            // parts by position itself.
            val adsList = _list.parts[position]

            itemView.findViewById<TextView>(R.id.textViewDashboardProdamPrice).setText(adsList.priceStr)
            itemView.findViewById<SimpleTextView>(R.id.textViewDashboardProdamCarName).setText(adsList.title)

            // The part's first image is used when it has any; a part with no images falls back to
            // the small thumbnail of its category.
            if (adsList.images.isNotEmpty()){
                AvtoVseApplication.loadUrl(itemView.context, adsList.images[0].small, itemView.findViewById(R.id.imageViewDashboardProdamThumb))
            } else {
                AvtoVseApplication.loadUrl(itemView.context, adsList.partsCategory.thumbnail.small, itemView.findViewById(R.id.imageViewDashboardProdamThumb))
            }

            itemView.setOnClickListener {

            }
            // The position is captured when the card is bound, and the listener receives the whole
            // PartsModel rather than the single part.
            itemView.setOnClickListener {
                mLentaClickListener?.onListClick(position, _list)
            }
        }
    }

}

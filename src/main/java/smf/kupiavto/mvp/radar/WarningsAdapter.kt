/*
 * Lists warnings with a single-selection mark. Each row shows an icon loaded from shotType, the
 * dangerDescription text, and a check image whose visibility follows the item's isSelected flag.
 * The caller tracks the current and previous selected indexes and calls onUpdateItem or
 * onClearCheckSymbols. These flip isSelected on the PoiResponse objects and redraw only those
 * rows. Taps on a row's layout go to the UniversalClickListener with the row's position and item.
 */
package smf.kupiavto.mvp.radar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener

class WarningsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var modelList = mutableListOf<PoiResponse>()

    /**
     * Replaces the whole list, but the PoiResponse objects are the caller's own, so later
     * isSelected changes show on them as well.
     */
    fun addItems(list: ArrayList<PoiResponse>) {
        this.modelList.clear()
        this.modelList.addAll(list)
        notifyDataSetChanged()
    }

    fun getItem(mCurrentSelected: Int): PoiResponse {
        return modelList[mCurrentSelected]
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val testCarDTO = modelList[position]
        holder as ViewHolder
        // The listener is passed in at bind time, so a listener set later reaches a row only after
        // that row is rebound.
        holder.bindData(testCarDTO, mItemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.rv_warning_item, parent, false)
        return ViewHolder(view)
    }

    var mItemClickListener: UniversalClickListener? = null
    fun setOnClickListener(click: UniversalClickListener) {
        this.mItemClickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(poiResponse: PoiResponse, mItemClickListener: UniversalClickListener?) {
            Glide.with(itemView.context).load(poiResponse.shotType).into(itemView.findViewById<ImageView>(R.id.imgIcon))
            itemView.findViewById<TextView>(R.id.tvName).text = poiResponse.dangerDescription
            if (poiResponse.isSelected) {
                itemView.findViewById<ImageView>(R.id.imgSelected).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.imgSelected).visibility = View.GONE
            }
            itemView.findViewById<ConstraintLayout>(R.id.cLayout).setOnClickListener {
                mItemClickListener!!.onListClick(adapterPosition, poiResponse)
            }
        }
    }

    fun onClearCheckSymbols(mPreviousSelected: Int){
        if (mPreviousSelected >= 0) {
            val lastPoiObject = modelList[mPreviousSelected]
            lastPoiObject.isSelected = false
            modelList[mPreviousSelected] = lastPoiObject
        }
        notifyItemChanged(mPreviousSelected)
    }

    /**
     * Moves the mark. With previous 2 and current 5, item 2 is unflagged, item 5 is flagged, and
     * both rows are rebound. When both indexes match, the flag stays set; a negative previous
     * skips the unflag step.
     */
    fun onUpdateItem(mCurrentSelected: Int, mPreviousSelected: Int){
        if (mPreviousSelected >= 0 && mCurrentSelected != mPreviousSelected) {
            val lastPoiObject = modelList[mPreviousSelected]
            lastPoiObject.isSelected = false
            modelList[mPreviousSelected] = lastPoiObject
        }
        val poiObject = modelList[mCurrentSelected]
        poiObject.isSelected = true
        modelList[mCurrentSelected] = poiObject
        notifyItemChanged(mPreviousSelected)
        notifyItemChanged(mCurrentSelected)
    }
}

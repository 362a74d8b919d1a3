/*
 * Shows a list of PaymentUrl entries, each row showing the entry's title and an icon that Glide
 * loads from its icon value, and passes a row tap to the UniversalClickListener that was set.
 * Every row is inflated from one layout, and its click handler is attached when the row is bound.
 */
package smf.kupiavto.mvp.penalty.sms_design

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
import smf.kupiavto.model.PaymentUrl

class AvailablePaymentsAdapter(
    private val context: Context,
    private var lists: List<PaymentUrl>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until set; while it is null, row taps do nothing.
     */
    var mCrudClickListener: UniversalClickListener? = null

    override
    fun getItemCount( ) = lists.size

    /**
     * The cast holds because onCreateViewHolder creates no other holder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.row_crud_list_bottom_sheet, parent, false)
        return ViewHolder(v)
    }

    fun setOnClickListener(click: UniversalClickListener) {
        mCrudClickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(_list: PaymentUrl, position: Int) {

            ( itemView.findViewById(R.id.textViewBottomSheetTitle) as TextView).setText(_list.title)
            itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).visibility = View.VISIBLE
            Glide.with(context).load(_list.icon).into( itemView.findViewById<ImageView>(R.id.imageViewCrudIcon) )

            // Position and item are captured when the row is bound, but the listener is read at
            // tap time, so a listener set later still receives taps.
            itemView.setOnClickListener(View.OnClickListener {
                mCrudClickListener?.onListClick(position, _list)
            })
        }
    }
}

/*
 * Shows UserCountry titles in bottom-sheet rows with the icon hidden. The rows have a single view
 * type, and every tap is forwarded to the UniversalClickListener set through setOnClickListener.
 * Taps are ignored while no listener is set.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.UserCountry

class AvailableRegionAdapter(
    private val context: Context,
    private var lists: List<UserCountry>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AvailableRegionAdapter.ViewHolder).bindData(
            lists[position], position
        )
    }

    /**
     * Null until setOnClickListener is called. It is read at tap time, so a listener set after the
     * rows are bound still receives their taps.
     */
    var mCrudClickListener: UniversalClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vhItem = LayoutInflater.from(context)
            .inflate(R.layout.row_crud_list_bottom_sheet, parent, false)

        return ViewHolder(vhItem)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bindData(
            item: UserCountry, position: Int
        ) {

            itemView.findViewById<TextView>(R.id.textViewBottomSheetTitle).text = item.title

            // The shared row layout's icon is hidden for every region.
            itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).visibility = View.GONE

            itemView.apply {

                setOnClickListener {

                    // The position is the one captured when the row was bound.
                    if (mCrudClickListener != null) {
                        mCrudClickListener!!.onListClick(position, item)
                    }

                }

            }

        }
    }

    /**
     * Replaces any earlier listener. Only one listener is kept at a time.
     */
    fun setOnClickListener(click: UniversalClickListener) {
        mCrudClickListener = click
    }


}

/*
 * Shows a reorderable grid of image entries from one mutable list of Value items. Each thumbnail
 * is loaded with Glide, or a loading panel is shown while the entry is pending. Binding, swipe
 * removal, the delete button and drag moves all change this shared list in place, so every later
 * position refers to the updated order. Image, rotate and delete clicks go to three optional
 * listeners that the owner sets through the setter methods.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.Collections
import kotlinx.android.synthetic.main.row_item_grid_image.view.*
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Value
import smf.kupiavto.utils.itemTouch.OnStartDragListener

class GridImageAdapter constructor(
    private val context: Context,
    private var imageCodes: ArrayList<Value>,
    private var mDragStartListener: OnStartDragListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ItemTouchHelperAdapter {

    var mClickListener: UniversalClickListener? = null

    var rotateClickListener: UniversalClickListener? = null

    var viewClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int = imageCodes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as ViewHolder).bindData(imageCodes[position], position)

        // Starting the drag on ACTION_DOWN lets a row be dragged without a long press, and
        // returning false leaves the touch unconsumed so the row's own touch handling still runs.
        holder.itemView.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                mDragStartListener.onStartDrag(holder)
            }
            false
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.row_item_grid_image, parent, false)
        return ViewHolder(view)
    }

    /**
     * Runs when a row is swiped away: the entry is removed from the list and only that one slot is
     * animated out.
     */
    override fun onItemDismiss(position: Int) {
        imageCodes.removeAt(position)
        notifyItemRemoved(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: Value, position: Int) {
            // An entry whose code starts with "loading_", or that is flagged as refreshing, only
            // shows the loading panel, and no image or click handlers are bound for it.
            if (!(_list.code.startsWith("loading_") || _list.isRefreshing)) {
                itemView.loadingPanel.visibility = View.GONE
                // Clearing any earlier request first keeps a recycled view from showing the
                // previous entry's image.
                Glide.with(context).clear(itemView.img_item)

                Glide.with(context).load(_list.small)
                    .apply(RequestOptions().placeholder(R.drawable.placeholder_car).centerCrop())
                    .into(itemView.img_item)

                itemView.img_item.setOnClickListener {
                    viewClickListener?.onListClick(position, _list)
                }

                itemView.deleteImage.setOnClickListener {
                    // Delete reads the holder's current position when the click happens, while the
                    // view and rotate handlers report the position captured at bind time. The
                    // removal is skipped if that position is unset or past the end of the list.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION && imageCodes.size > position) {
                        imageCodes.removeAt(position)
                        this@GridImageAdapter.notifyDataSetChanged()
                        // The listener gets the removed index and true after the list has already
                        // shrunk.
                        mClickListener?.onListClick(position, true)
                    }

                }
                itemView.rotateImage.setOnClickListener {
                    rotateClickListener?.onListClick(position, _list)
                }
            } else {
                itemView.loadingPanel.visibility = View.VISIBLE
            }
        }

    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        Log.i("gridImageAdapter", "onItemMove: $fromPosition to $toPosition")
        // Any exception from the swaps is swallowed, and true is returned either way, so the drag
        // callback always treats the move as accepted.
        try {
            // Adjacent swaps move the dragged entry one slot at a time. For example, a move from 1
            // to 3 swaps 1 with 2 and then 2 with 3, so the dragged item lands at 3 and the old
            // items at 2 and 3 move up to 1 and 2.
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(imageCodes, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(imageCodes, i, i - 1)
                }
            }
            notifyItemMoved(fromPosition, toPosition)
        } catch (e: Exception) {
            // reordering failures are ignored
        }
        return true;
    }

    fun removeImageClick(click: UniversalClickListener) {
        this.mClickListener = click
    }

    fun rotateClickListener(click: UniversalClickListener) {
        this.rotateClickListener = click
    }

    fun viewClickListener(click: UniversalClickListener) {
        this.viewClickListener = click
    }

    fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    fun isLongPressDragEnabled(): Boolean {
        return true
    }
}

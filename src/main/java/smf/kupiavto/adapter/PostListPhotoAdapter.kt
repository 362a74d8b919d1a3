/*
 * Builds a mixed list of photos and action tiles from ImageItem entries, where each item's type
 * field picks both its layout and its holder. getItemViewType returns that field,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back by
 * the same type. Three separate UniversalClickListener fields route taps: clickListener for photos
 * and denied tiles, callClickListener for call tiles and messageClickListener for message tiles.
 * The large action tile uses both of the last two. Each listener is read at tap time, so the
 * setters may be called after rows are bound.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.ImageItem
import smf.kupiavto.mvp.sn.common.loadImage

class PostListPhotoAdapter(private val context: Context, private var lists: List<ImageItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives taps on both photo rows and denied rows, so the receiver gets the same callback for
     * both and can tell them apart only by the item passed.
     */
    var clickListener: UniversalClickListener? = null
    var callClickListener: UniversalClickListener? = null
    var messageClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * The item's type is used directly as the view type, so only the values 0 to 5 have a
     * dedicated layout in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return lists[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on onCreateViewHolder having built the holder for the same type. Types
        // 0 and 4 share ViewHolder with the small and large photo layouts, 1 is the call tile, 2
        // the message tile, 3 the denied tile and 5 the combined call and message tile.
        when (getItemViewType(position)) {
            0 -> (holder as ViewHolder).bindData(lists[position],position)
            1 -> (holder as ActionsCallViewHolder).bindData(lists[position],position)
            2 -> (holder as MessageViewHolder).bindData(lists[position],position)
            3-> (holder as DeniedViewHolder).bindData(lists[position],position)
            4-> (holder as ViewHolder).bindData(lists[position],position)
            5-> (holder as LargeActionsCallViewHolder).bindData(lists[position],position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.row_photo_image, parent, false)
                ViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.row_horizontal_post_actions, parent, false)
                ActionsCallViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.row_horizontal_post_actions_message, parent, false)
                MessageViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.row_horizontal_post_actions_denied, parent, false)
                DeniedViewHolder(view)
            }
            4 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.row_photo_large_image, parent, false)
                ViewHolder(view)
            }
            5 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.row_horizontal_post_actions_large, parent, false)
                LargeActionsCallViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.row_photo_image, parent, false)
                ViewHolder(view)
            }
        }
    }

    fun setOnItemClickListener(click: UniversalClickListener) {
        clickListener = click
    }

    fun setOnCallItemClickListener(click: UniversalClickListener) {
        callClickListener = click
    }

    fun setOnMessageItemClickListener(click: UniversalClickListener) {
        messageClickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: ImageItem, position: Int) {
            val imageViewRowPostImage = itemView.findViewById<ImageView>(R.id.imageViewRowPostImage)
            // Both photo layouts load the item's small image. The images value may be null, and
            // the nullable result is passed straight to loadImage.
            loadImage(imageViewRowPostImage,item.images?.small)
            itemView.setOnClickListener { clickListener?.onListClick(position, item) }
        }
    }

    inner class DeniedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: ImageItem?, position: Int) {
            // The denied tile shows nothing specific to the item and only reports taps through
            // clickListener.
            itemView.setOnClickListener {  clickListener?.onListClick(position, item) }
        }
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: ImageItem?, position: Int) {
            itemView.setOnClickListener {  messageClickListener?.onListClick(position, item) }
        }
    }

    inner class ActionsCallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: ImageItem?, position: Int) {
           itemView.setOnClickListener {  callClickListener?.onListClick(position, item) }
        }
    }

    inner class LargeActionsCallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: ImageItem?, position: Int) {
            // Unlike the other action holders, taps are attached to the callAction and
            // messageAction views rather than to the whole row, so one tile triggers two different
            // listeners.
            itemView.findViewById<LinearLayout>(R.id.callAction).setOnClickListener {
                callClickListener?.onListClick(
                    position,
                    item
                )
            }
            itemView.findViewById<LinearLayout>(R.id.messageAction).setOnClickListener {
                messageClickListener?.onListClick(
                    position,
                    item
                )
            }
        }
    }

}

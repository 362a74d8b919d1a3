/*
 * Binds a post's media items into an asymmetric grid and gives each item a column and row span
 * that depend on how many items there are. Spans are written onto the items at construction and
 * again in updateList, before the grid lays them out. Binding chooses an image or a video path by
 * media type, then chooses a Glide-based loader by whether the media is local. When arrangeItems
 * is false, each cell shows edit and delete buttons; when it is true, those buttons are hidden and
 * video cells from the fifth on show a blurred "+N" overflow tile. All clicks go to the listener
 * with the media position or the post position.
 */
package smf.kupiavto.mvp.sn.views.createFeedPost

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.felipecsl.asymmetricgridview.AGVRecyclerViewAdapter
import com.felipecsl.asymmetricgridview.AsymmetricItem
import jp.wasabeef.glide.transformations.BlurTransformation
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.mvp.sn.common.loadImageURI
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostMedia
import smf.kupiavto.mvp.sn.models.FeedPostMediaType
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineViewHolder
import smf.kupiavto.utils.DoubleClickListener2

class FeedAsymmetricRCAdapter(
    items: List<FeedPostMedia>, var post: FeedPost, var postPosition: Int,
    private val listener: AsymmetricRCAdapter.Listener,
    val arrangeItems: Boolean = false
) : AGVRecyclerViewAdapter<ViewHolder>() {

    /**
     * Replaced only through updateList, which also recomputes the spans.
     */
    var items = items


    init {
        this.items.forEachIndexed { index, item ->
            applySpan(item, index, this.items.size)
            Log.d("timelineviewholder","applied span: ${item.displayColumnSpan} ${item.displayRowSpan}")
        }
    }

    /**
     * The spans are written into the FeedPostMedia objects themselves, so anything else holding
     * them sees the change. Example: with 3 items, item 0 gets 4x2 and items 1 and 2 get 2x2 each;
     * with 6 items, item 0 gets 2x2 and the other five get 1x1. An empty list never calls this
     * method.
     */
    private fun applySpan(item: FeedPostMedia, position: Int, itemsCount: Int) {
        // Define logic to calculate spans
        when (itemsCount) {
            1 -> {
                item.displayColumnSpan = 4
                item.displayRowSpan = 4
            }
            2 -> {
                item.displayColumnSpan = 2
                item.displayRowSpan = 2
            }
            3 -> {
                if (position == 0) {
                    item.displayColumnSpan = 4
                    item.displayRowSpan = 2
                } else {
                    item.displayColumnSpan = 2
                    item.displayRowSpan = 2
                }
            }
            4 -> {
                item.displayColumnSpan = 2
                item.displayRowSpan = 2
            }
            else -> {
                if (position == 0) {
                    item.displayColumnSpan = 2
                    item.displayRowSpan = 2
                } else {
                    item.displayColumnSpan = 1
                    item.displayRowSpan = 1
                }
            }
        }
    }


    /**
     * The grid reads the spans through this, so FeedPostMedia has to be an AsymmetricItem.
     */
    override fun getItem(position: Int): AsymmetricItem {
        return items[position]
    }

    override fun getItemCount(): Int {
        Log.d("timelineviewholder","called getItemCount(): ${items.size}")
        return items.size
    }

    fun updateList(newPosts: ArrayList<FeedPostMedia>) {
        // toList() copies the list, so later changes to newPosts don't reach the adapter until
        // updateList is called again.
        this.items = newPosts.toList()

        this.items.forEachIndexed { index, item ->
            applySpan(item, index, this.items.size)
            Log.d("timelineviewholder","applied span: ${item.displayColumnSpan} ${item.displayRowSpan}")
        }

        // A full refresh is needed because a new item count can change the span of every item, not
        // just the added ones.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.feed_asymm_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.view
        Log.d("timelineviewholder","onBindVIewHolder without payloads")
        when (item.type) {
            FeedPostMediaType.IMAGE -> {
                showImage(view, position, item)
            }
            FeedPostMediaType.VIDEO -> {
                showVideo(view, position, item)
            }
            else -> {

            }
        }

        // item actions are shown only when items are not arranged
        if (!arrangeItems) {
            view.findViewById<LinearLayout>(R.id.mediaActionBtns).visibility = View.VISIBLE
            // The click lambdas capture the position from bind time, so the grid is rebound after
            // each change to keep them current.
            view.findViewById<ImageView>(R.id.editMediaBtn).setOnClickListener {
                listener.editClick(position, post)
            }
            view.findViewById<ImageView>(R.id.deleteMediaBtn).setOnClickListener {
                listener.deleteClick(position, post)
            }
        } else {
            view.findViewById<LinearLayout>(R.id.mediaActionBtns).visibility = View.GONE
        }

        // A double tap reports postPosition, the post's place in the outer list, while a single
        // tap reports this media item's position.
        view.findViewById<ImageView>(R.id.asymmImageView)
            .setOnClickListener(object : DoubleClickListener2() {

                override fun onDoubleClick() {
                    listener.doubleClick(postPosition, post)
                }

                override fun onSingleClick() {
                    listener.asymmItemClick(position, post)
                }
            })
    }

    /**
     * Payloads are ignored, so a partial update still performs a full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        onBindViewHolder(holder, position)
    }

    private fun showImage(view: View, position: Int, item: FeedPostMedia) {
        view.findViewById<ImageView>(R.id.playVideoIcon).visibility = View.GONE
        Log.d("timelineviewholder","show image: $position ${arrangeItems} ${listener.javaClass.toString()}")

        view.findViewById<ImageView>(R.id.asymmImageView)
            .layout(0, 0, 0, 0)

        // Local media is loaded from its URI; remote media uses the TimelineViewHolder's own Glide
        // manager when the listener is one, with a car placeholder, a center crop and full disk
        // caching.
        if (item.isLocal) {
            view.findViewById<ImageView>(R.id.asymmImageView)
                .loadImageURI(item.image.normal)
        } else {
            when (listener) {
                is TimelineViewHolder -> {
                    Log.d("timelineviewholder","showing image from glidemanager: ${listener.glideManager}")
                    listener.glideManager
                        .load(item.image.normal)
                        .apply(
                            RequestOptions()
                                .placeholder(R.drawable.placeholder_car)
                        )
                        .apply(RequestOptions().centerCrop())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(view.findViewById<ImageView>(R.id.asymmImageView))
                }


                else -> {
                    Log.d("timelineviewholder","showing image as loadImage: ${item.image.normal}")
                    view.findViewById<ImageView>(R.id.asymmImageView)
                        .loadImage(item.image.normal)
                }
            }
        }




    }

    private fun showVideo(view: View, position: Int, item: FeedPostMedia) {
        view.findViewById<ImageView>(R.id.playVideoIcon).visibility = View.VISIBLE
        // Only arranged grids get the overflow tile. For example, with 7 items each video at
        // position 4 or later shows a blurred small thumbnail with "+3", which is items.size - 4.
        if ((position >= 4) && arrangeItems) {
            Glide.with(view)
                .load(item.video.thumbnail.small)
                .apply(
                    RequestOptions.bitmapTransform(
                        BlurTransformation(25, 3)
                    )
                )
                .into(view.findViewById<ImageView>(R.id.asymmImageView))

            view.findViewById<TextView>(R.id.hoverCountView).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.hoverCountView).text = "+${items.size - 4}"
        } else {
            // Non-overflow videos show the normal-size thumbnail and take the URI loader for local
            // files or the generic loader for remote ones.
            if (item.isLocal) {
                view.findViewById<ImageView>(R.id.asymmImageView)
                    .loadImageURI(item.video.thumbnail.normal)
            } else {
                view.findViewById<ImageView>(R.id.asymmImageView)
                    .loadImage(item.video.thumbnail.normal)
            }
        }
    }
}

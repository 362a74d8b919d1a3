/*
 * Binds the media of one feed post, each item a FeedPostMedia, into cells of an asymmetric grid,
 * so that each cell shows either an image or a looping video. onBindViewHolder picks showImage or
 * showVideo by media type. It then attaches click handlers that report the post's feed index
 * (postPosition) for double clicks and the media index for single clicks. Remote images go through
 * the listener's Glide manager when the listener is a TimelineViewHolder. Videos are set up
 * through the shared Kohii instance and Manager, with the FeedMediaRCHolder registered as playback
 * callback and artwork listener.
 */
package smf.kupiavto.mvp.sn.views.home

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.felipecsl.asymmetricgridview.AGVRecyclerViewAdapter
import com.felipecsl.asymmetricgridview.AsymmetricItem
import com.google.android.exoplayer2.Player
import com.rd.utils.DensityUtils

import kohii.v1.core.Manager
import kohii.v1.core.Playback
import kohii.v1.exoplayer.Kohii
import kohii.v1.media.MediaItem

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.mvp.sn.common.loadImageURI
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostMedia
import smf.kupiavto.mvp.sn.models.FeedPostMediaType
import smf.kupiavto.mvp.sn.views.createFeedPost.AsymmetricRCAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineViewHolder
import smf.kupiavto.utils.DoubleClickListener2

/**
 * post and postPosition identify the owning post and its place in the outer feed, and are passed
 * back unchanged in every listener call.
 */
class FeedMediaRCAdapter(
    var items: List<FeedPostMedia>,
    var post: FeedPost,
    var postPosition: Int,
    private val listener: AsymmetricRCAdapter.Listener,
    val timelineListener: TimelineAdapter.Listener,
    val kohii: Kohii,
    val manager: Manager,
    var volumeOn: Boolean
) : AGVRecyclerViewAdapter<FeedMediaRCHolder>() {

    /**
     * The FeedPostMedia itself is returned as the AsymmetricItem, so the grid reads layout data
     * straight from the media objects.
     */
    override fun getItem(position: Int): AsymmetricItem {
        return items[position]
    }

    override fun getItemCount(): Int {
        Log.d("timelineviewholder", "called getItemCount(): " + items.size)
        return items.size
    }
    /**
     * Copies the caller's ArrayList into a new read-only list, so later edits to that ArrayList do
     * not reach the adapter, and then redraws every cell.
     */
    fun updateList(newPosts: ArrayList<FeedPostMedia>) {
        items = newPosts.toList()
        notifyDataSetChanged()
    }
    /**
     * Every holder shares the same timeline listener, Kohii instance and Manager passed to this
     * adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedMediaRCHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.feed_media_item, parent, false)
        return FeedMediaRCHolder(view, timelineListener, kohii, manager)
    }

    /**
     * Payloads are ignored, so a partial update rebinds the whole cell.
     */
    override fun onBindViewHolder(holder: FeedMediaRCHolder, position: Int, payloads: List<Any>) {
        onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: FeedMediaRCHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView


        Log.d("timelineviewholder", "onBindVIewHolder without payloads")

        // Any other media type changes no visibility here but still gets the click handlers below.
        when (item.type) {
            FeedPostMediaType.IMAGE -> showImage(view, position, item)
            FeedPostMediaType.VIDEO -> showVideo(view, position, item, holder)
            else -> {}
        }

        // The image and fill views share handlers: a double click reports the post's feed index,
        // while a single click reports this media's index in the grid.
        view.findViewById<ImageView>(R.id.asymmImageView).setOnClickListener(object : DoubleClickListener2() {
            override fun onDoubleClick() {
                listener.doubleClick(postPosition, post)
            }

            override fun onSingleClick() {
                listener.asymmItemClick(position, post)
            }

        })
        view.findViewById<ImageView>(R.id.asymmImageViewFill).setOnClickListener(object : DoubleClickListener2() {
            override fun onDoubleClick() {
                listener.doubleClick(postPosition, post)
            }

            override fun onSingleClick() {
                listener.asymmItemClick(position, post)
            }

        })
        // On the video container a single click toggles volume instead of opening the item.
        view.findViewById<FrameLayout>(R.id.playerContainer).setOnClickListener(object : DoubleClickListener2() {
            override fun onDoubleClick() {
                listener.doubleClick(postPosition, post)
            }

            override fun onSingleClick() {
                listener.toggleVolume(postPosition, post)
            }

        })
    }

    /**
     * Hides the video frame and shows the image frame before loading; the remote
     * TimelineViewHolder path then swaps that frame for the full-width fill view.
     */
    private fun showImage(view: View, position: Int, item: FeedPostMedia) {
        view.findViewById<ConstraintLayout>(R.id.aspectRatioFrameLayout).visibility = View.GONE
        view.findViewById<ConstraintLayout>(R.id.aspectRatioFrameLayoutImage).visibility = View.VISIBLE
        // Local media are read from a URI on the device.
        if (item.isLocal) {
            loadImageURI(view.findViewById(R.id.asymmImageView), item.image.normal)
        } else {
            // The listener has the static type AsymmetricRCAdapter.Listener; only when it is also
            // a TimelineViewHolder is its glideManager available.
            if (listener is TimelineViewHolder) {
                Log.d("timelineviewholder", "showing image from glidemanager: " + listener.glideManager)
                val layoutParams = view.findViewById<ImageView>(R.id.asymmImageViewFill).layoutParams
                // The height is set to the display width, so the fill view is square; on a
                // 1080-pixel-wide display it becomes 1080 pixels tall.
                layoutParams.height = (view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.width
                view.findViewById<ImageView>(R.id.asymmImageViewFill).layoutParams = layoutParams
                view.findViewById<ConstraintLayout>(R.id.aspectRatioFrameLayoutImage).visibility = View.GONE
                view.findViewById<ImageView>(R.id.asymmImageViewFill).visibility = View.VISIBLE
                // fitCenter scales the whole image inside that square without cropping, and
                // DiskCacheStrategy.ALL caches both the source and the transformed result.
                listener.glideManager
                    .load(item.image.normal)
                    .apply(RequestOptions().fitCenter())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view.findViewById<ImageView>(R.id.asymmImageViewFill))
            } else {
                Log.d("timelineviewholder", "showing image as loadImage: " + item.image.normal)
                loadImage(view.findViewById(R.id.asymmImageView), item.image.normal)
            }
        }
    }
    /**
     * Shows the video frame, hides both image views, loads a thumbnail as artwork, sizes the
     * player and artwork containers, then binds a Kohii playback to the player container.
     */
    private fun showVideo(view: View, position: Int, item: FeedPostMedia, holder: FeedMediaRCHolder) {
        view.findViewById<ConstraintLayout>(R.id.aspectRatioFrameLayout).visibility = View.VISIBLE
        view.findViewById<ConstraintLayout>(R.id.aspectRatioFrameLayoutImage).visibility = View.GONE
        view.findViewById<ImageView>(R.id.asymmImageViewFill).visibility = View.GONE
        val layoutParams1 = view.findViewById<FrameLayout>(R.id.playerContainer).layoutParams
        // For example, ratioX 16 and ratioY 9 give 1.7777778, which is set below as the
        // dimensionRatio string on both containers so they match in shape.
        val ratio = item.video.ratioX.toFloat() / item.video.ratioY
        // thumbnail(0.15f) first shows a copy at 15 percent size while the full small thumbnail
        // loads.
        Glide.with(view)
            .load(item.video.thumbnail.small)
            .thumbnail(0.15f)
            .into(view.findViewById<AppCompatImageView>(R.id.videoImage))

        (layoutParams1 as ConstraintLayout.LayoutParams).dimensionRatio = ratio.toString()
        val layoutParams2 = view.findViewById<FrameLayout>(R.id.artworkContainer).layoutParams
        (layoutParams2 as ConstraintLayout.LayoutParams).dimensionRatio = ratio.toString()
        // For example, media 0 of the post at feed index 3 gets "NEST::0::<url>::3", so the same
        // video in another post or slot gets its own cached PlaybackInfo.
        val tag = "NEST::$position::${item.video.big}::${postPosition}"
        val video = Uri.parse(item.video.big)
        val mediaItem = MediaItem(video)
        val binder = kohii.setUp(mediaItem) {
            // tag is require so the PlaybackInfo of this Playback can be cached & reuse.
            this.tag = tag
            // With preload off, the player is not prepared in advance.
            this.preload = false
            this.artworkHintListener = holder
            // REPEAT_MODE_ONE loops the video without end.
            this.repeatMode = Player.REPEAT_MODE_ONE
        }
        // Registering the holder sends onActive and onInActive for this playback to it.
        binder.options.callbacks.add(holder)
        binder.options.controller = object : Playback.Controller {
            override fun kohiiCanStart(): Boolean {
                // Allows this Playback to start when it is added.
                // Return false or don't implement this to prevent the Playback from starting automatic,
                // otherwise the Playback will starts automatically when it is added to the group
                // (or when the recyclerView holder is made visible)
                return true
            }
        }

        binder.bind(view.findViewById<FrameLayout>(R.id.playerContainer))
        // A new MyObserver is registered on the manager under the same tag on every bind.
        manager.observe(tag, MyObserver())

    }

}

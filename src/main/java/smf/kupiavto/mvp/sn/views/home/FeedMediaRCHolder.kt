/*
 * Serves as the view holder for one grid cell of post media, reusing TimelineViewHolder's wiring
 * and also listening to Kohii playback events. The delete, edit and click-listener hooks it
 * inherits are overridden to do nothing. Playback activation is only logged. Artwork hints show or
 * hide the video thumbnail drawn over the player.
 */
package smf.kupiavto.mvp.sn.views.home

import android.util.Log
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import kohii.v1.core.Manager
import kohii.v1.core.Playback
import kohii.v1.exoplayer.Kohii

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItem
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineViewHolder

class FeedMediaRCHolder(itemView: View,
                        val listener: TimelineAdapter.Listener,
                        kohii: Kohii,
                        manager: Manager,
) : TimelineViewHolder(itemView, listener, kohii, manager),
    Playback.Callback,
    Playback.ArtworkHintListener {
    /**
     * Left empty so that this cell takes no action for delete, edit or setting a click listener.
     */
    override fun deleteClick(position: Int, post: FeedPost) {
    }

    override fun editClick(position: Int, post: FeedPost) {
    }

    override fun setClickListener(clickListener: View.OnClickListener?) {
    }

    /**
     * The superclass binds first, and then the adapter is stored in mAdapter.
     */
    override fun bind(adapter: TimelineAdapter, timelineItem: TimelineItem) {
        super.bind(adapter, timelineItem)
        mAdapter = adapter
    }

    override fun onActive(playback: Playback) {
        super<Playback.Callback>.onActive(playback)
        Log.i("playerCallback", "onActive")


    }

    override fun onInActive(playback: Playback) {
        super<Playback.Callback>.onInActive(playback)
        Log.i("playerCallback", "onInActive")


    }

    /**
     * Shows the thumbnail image while Kohii asks for artwork and hides it once it does not; if the
     * layout has no videoImage view, nothing happens.
     */
    override fun onArtworkHint(playback: Playback, shouldShow: Boolean, position: Long, state: Int) {
        if (itemView.findViewById<AppCompatImageView>(R.id.videoImage) != null) {
            itemView.findViewById<AppCompatImageView>(R.id.videoImage).visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
    }
}

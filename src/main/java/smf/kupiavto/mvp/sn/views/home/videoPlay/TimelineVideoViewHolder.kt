/*
 * Subclass of TimelineViewHolder that adds no members and passes its view, listener, Kohii
 * instance and manager straight to the parent constructor.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.view.View
import kohii.v1.core.Manager
import kohii.v1.exoplayer.Kohii

class TimelineVideoViewHolder(
        itemView: View,
        val listener : TimelineAdapter.Listener,
        kohii : Kohii,
        manager: Manager
) : TimelineViewHolder(itemView, listener, kohii, manager)
{

}

/*
 * Supplies ViewPager pages for a feed post, one image page per media entry. Each page is inflated
 * when the pager asks for it, and its image comes from a local URI or a remote address. Remote
 * images use the listener's Glide manager when the listener is a TimelineViewHolder and the shared
 * loadImage helper otherwise. The page view is both attached to the container and returned as the
 * page key, which is how isViewFromObject and destroyItem find it again. Since getItemPosition
 * returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.mvp.sn.common.loadImageURI
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostMedia
import smf.kupiavto.mvp.sn.views.createFeedPost.AsymmetricRCAdapter

class TimelineMediaPagerAdapter(var items:MutableList<FeedPostMedia>,
                                var post: FeedPost,
                                var postPosition: Int,
                                private val listener: AsymmetricRCAdapter.Listener) : PagerAdapter() {

    /**
     * The key object is the page view that instantiateItem returned, so the cast and the removal
     * always match.
     */
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    /**
     * The count follows items, so after replacing or changing that list, callers must call
     * notifyDataSetChanged.
     */
    override fun getCount() = items.size

    /**
     * The title is just the zero-based index, for example "0" for the first page.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return position.toString()
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(collection.context)
        // Inflated without attaching so the container's layout params apply, and the view is then
        // added explicitly further down.
        val layout = inflater.inflate(R.layout.timeline_media_item, collection, false) as ViewGroup

        val media = items[position]
        if (media.isLocal) {
            loadImageURI(layout.findViewById(R.id.timelineMediaImageView), media.image.normal)
        } else {
            // The type check smart-casts the listener, which lets its glideManager be read.
            if (listener is TimelineViewHolder) {
                Log.d("timelineviewholder","showing image from glidemanager: ${listener.glideManager}")
                // Loads a half-size thumbnail first and shows the placeholder until the image
                // arrives. Both the source and the center-cropped result are cached on disk.
                listener.glideManager.load(media.image.normal).thumbnail(0.5f)
                    .apply(RequestOptions().placeholder(R.drawable.placeholder_car))
                    .apply(RequestOptions().centerCrop())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(layout.findViewById<ImageView>(R.id.timelineMediaImageView))
            } else {
                Log.d("timelineviewholder","showing image as loadImage: ${media.image.normal}")
                loadImage(layout.findViewById(R.id.timelineMediaImageView), media.image.normal)
            }
        }

        // The pager needs the page attached here, and the same view is returned as its key.
        collection.addView(layout)
        return layout
    }

    override fun getItemPosition(obj: Any): Int {
        // recreate all pages when the data set changes
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Identity comparison works because each page's key is the page view itself.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`
}

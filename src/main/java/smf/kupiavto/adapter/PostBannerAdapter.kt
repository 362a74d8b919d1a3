/*
 * Shows a strip of thumbnails from a mixed list, where each entry may be a Post, a Post2 wrapping
 * a post, or something else. Each cell loads the post's first small image. A tap reports only the
 * list position and post type, so the listener must map the position back to this same list.
 */
package smf.kupiavto.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.interfaces.PostOnItemClickListener
import smf.kupiavto.model.Post
import smf.kupiavto.model.Post2
import smf.kupiavto.mvp.sn.common.loadImage

/**
 * The horizontal strip of a banner row in PostListAdapter: each post's first photo; a click opens it
 * through the list's own post click listener.
 */
class PostBannerAdapter(private val companyNearby: ArrayList<Any?>, private val clickListener: PostOnItemClickListener?) :
    RecyclerView.Adapter<PostBannerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_photo_image, parent, false))

    override fun getItemCount(): Int = companyNearby.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = companyNearby[position]
        // Post2 is unwrapped to its post. Any other type becomes null, so loadImage gets a null
        // source and a tap reports type 0.
        val post = if (item is Post2) item.post else item as? Post
        loadImage(holder.itemView.findViewById<ImageView>(R.id.imageViewRowPostImage), post?.images?.firstOrNull()?.small)
        // The position is taken at bind time and refers to this strip's list, not to the outer
        // list's rows.
        holder.itemView.setOnClickListener { clickListener?.onListClick(position, post?.type ?: 0) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/*
 * Shows feed-post tags in a RecyclerView, one row per tag with its title and either an add or a
 * remove button chosen by the tag's added flag. New data comes in through updateList, which runs
 * DiffUtil between the old and new lists, with title handed to SimpleCallback, and then swaps the
 * backing list so only changed rows rebind. Button taps go to the Listener with the tag and its
 * position. The adapter never changes a tag's added flag itself, so the caller must pass in an
 * updated list before the buttons will switch.
 */
package smf.kupiavto.mvp.sn.views.createFeedPost.searchTag

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.models.FeedPostTag
import smf.kupiavto.mvp.sn.models.ProfileData

class SNSearchTagAdapter(
    val listener: Listener,
    val currentProfile: ProfileData
) :
    RecyclerView.Adapter<SNSearchTagAdapter.ViewHolder>() {
    /**
     * Replaced as a whole by updateList and never changed in place, so the list the diff compares
     * against stays the same as the list the rows were bound from.
     */
    private var tags: List<FeedPostTag> = listOf()
    val COMMENT_ITEM_TYPE = 0
    val LOAD_MORE_ITEM_TYPE = 1
    override fun getItemCount(): Int {
        return tags.size
    }

    override fun getItemViewType(position: Int): Int {
        return COMMENT_ITEM_TYPE
    }

    fun updateList(newTags: List<FeedPostTag>) {
        val diffCallback = SimpleCallback(tags, newTags) { it.title }

        // The diff is worked out while tags still holds the old list. The new list is stored
        // before dispatching, so getItemCount already matches the notifications when RecyclerView
        // reacts to them.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        tags = newTags.toMutableList()
        diffResult.dispatchUpdatesTo(this)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tag = tags[position]
        val c = holder.view

        c.findViewById<TextView>(R.id.tagTitle).text = tag.title

        // The position is the one captured when the row was bound, and it is sent along with the
        // tag.
        c.findViewById<MaterialButton>(R.id.addTagBtn).setOnClickListener {
            listener.add(tag, position)
        }

        c.findViewById<MaterialButton>(R.id.removeTagBtn).setOnClickListener {
            listener.remove(tag, position)
        }
        // Both buttons are set in both branches because recycled rows keep the visibility left by
        // the previous tag they showed.
        if (!tag.added) {
            c.findViewById<MaterialButton>(R.id.addTagBtn).visibility = View.VISIBLE
            c.findViewById<MaterialButton>(R.id.removeTagBtn).visibility = View.GONE
        } else {
            c.findViewById<MaterialButton>(R.id.addTagBtn).visibility = View.GONE
            c.findViewById<MaterialButton>(R.id.removeTagBtn).visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.sn_tag_item, parent, false)
        return ViewHolder(itemView)
    }

    var hasMoreSubscriptions = false
        set(value) {
            field = value
            notifyItemChanged(tags.size - 1)
        }

    interface Listener {
        fun add(tag: FeedPostTag, position: Int)
        fun remove(tag: FeedPostTag, position: Int)
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}

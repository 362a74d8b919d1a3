/*
 * Shows the general suggested posts as clickable rows and declares the Listener that all three
 * suggested-post adapters in this package report clicks to. Each bind picks one of two layouts.
 * New-car posts show a badge and an offer count, and other posts show a spec summary. updateItems
 * computes a diff from the old list to the new one, stores the new list, then dispatches the
 * changes.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay.suggested

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.row_suggest_post.view.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.utils.getFormattedText

class SuggestedPostsPagerAdapter (private val listener: Listener) : RecyclerView.Adapter<SuggestedPostsPagerAdapter.ViewHolder>() {
    /**
     * Publicly settable. Assigning it directly skips the diff, so RecyclerView receives no change
     * notifications.
     */
    var items: List<Post> = emptyList()

    override fun getItemCount(): Int = items.size

    class ViewHolder(val view: View) : RecyclerView.ViewHolder (view)

    fun updateItems(newPosts: List<Post>) {
        /**
         * The order matters: diff first, swap the list, then dispatch, so rebinding sees the new
         * data.
         */
        val result = DiffUtil.calculateDiff(SimpleCallback(this.items, newPosts, { it.code }))
        this.items = newPosts
        result.dispatchUpdatesTo(this)

    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.view) {
            // Each branch sets the visibility of the badge, the count and the description. Rows
            // are recycled, so a view hidden for one post type must be shown again for the other.
            if (item.type == AvtoVseApplication.NEW_CAR || item.type == AvtoVseApplication.NEW_CAR_GENERATION) {
                newCarBadge.visibility = View.VISIBLE
                postCarCounts.visibility = View.VISIBLE
                postCarDescription.visibility = View.GONE
                // Formats item.count with three string resources, which are passed to
                // getFormattedText in a fixed order.
                postCarCounts.text = getFormattedText(item.count, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_predlozhenie),
                    AvtoVseApplication.cx.resources.getString(R.string.a_predlozheniya),
                    AvtoVseApplication.cx.resources.getString(R.string.a_predlozheniy)))
            }
            else {
                newCarBadge.visibility = View.GONE
                postCarCounts.visibility = View.GONE

                // Mileage appears only when it is above zero. For example, year 2018 with 30000 km
                // gives "2018 г, 30000 км, …".
                val descriptions = mutableListOf<String>()
                descriptions.add("${item.car.year} г")
                if (item.car.mileage > 0) {
                    descriptions.add("${item.car.mileage} км")
                }
                descriptions.add("${item.car.volume} л")
                descriptions.add(item.car.gasolineType.title)
                descriptions.add(item.car.transmissionType.title)

                postCarDescription.visibility = View.VISIBLE
                postCarDescription.text = descriptions.joinToString(", ")
            }

            // Requires a non-empty image list, since first() throws otherwise.
            loadImage(postCarImage, item.images.first().small)
            postCarTitle.text = item.car.title
            postCarPrice.text = item.priceStr

            setOnClickListener {
                listener.postsViewClicked(item, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_suggest_post, parent, false))
    }

    /**
     * The row click callback, implemented by the screen that hosts these adapters. It receives the
     * clicked post and its bound position.
     */
    interface Listener {
        fun postsViewClicked(post: Post, itemId: Int)
    }
}

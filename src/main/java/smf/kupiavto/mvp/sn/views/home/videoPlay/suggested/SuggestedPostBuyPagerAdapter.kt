/*
 * Recycler adapter that shows buy posts as cards in the same row layout used for parts. Each card
 * shows the brand icon, brand and model titles, and a count of users. updateItems diffs by code
 * before replacing the list, and a click reports the post and its bound position to the Listener.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay.suggested

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_suggest_parts.view.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.common.loadImageWithPlaceholder
import smf.kupiavto.utils.getFormattedText

class SuggestedPostBuyPagerAdapter(private val listener: Listener) : RecyclerView.Adapter<SuggestedPostBuyPagerAdapter.ViewHolder>(){

    private var items : List<Post> = emptyList()

    fun updateItems(newPosts: List<Post>) {
        val result =
                DiffUtil.calculateDiff(SimpleCallback(this.items, newPosts) { it.code })
        items = newPosts
        result.dispatchUpdatesTo(this)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: SuggestedPostBuyPagerAdapter.ViewHolder, position: Int) {
        val item = items[position]
        holder.view.run{
            // The brand's small icon stands in for a picture, with the parts placeholder shown
            // while it loads.
            loadImageWithPlaceholder(partCarImage, item.car.model.brand.icon.small, R.drawable.ic_suggested_parts_placeholder)
            // Brand and model titles are joined with a single space.
            partCarTitle.text = item.car.model.brand.title + " " + item.car.model.title
            partCarPrice.text = item.priceStr
            // The count goes to getFormattedText with three forms of the users word, and the
            // result is written into partCarPrice, replacing the text set just above.
            partCarPrice.text = getFormattedText(item.count, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.users_one), AvtoVseApplication.cx.resources.getString(R.string.users_two), AvtoVseApplication.cx.resources.getString(R.string.users_three)))
            setOnClickListener { listener.buyPostViewClicked(item, position)}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestedPostBuyPagerAdapter.ViewHolder {
        // The parts row layout is reused, so the view ids match SuggestedPartsPagerAdapter.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_suggest_parts, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = items.size


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Receives the clicked post and the adapter position it was bound at.
     */
    interface Listener{
        fun buyPostViewClicked(post: Post,itemId:Int)
    }
}

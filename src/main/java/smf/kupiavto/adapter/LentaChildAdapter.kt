/*
 * Row count and binding both branch on postType. For AVTO_CLUB, rows come from the companies of
 * avtoClubCategoriesModel (title and small logo, no price). Otherwise they come from posts (title,
 * price text and the first image's small size). Every row reports a click with its position and
 * the whole model.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.PostDataModel

// Горизонтальный список ленты: объявления блока или (postType 5) компании листинга; нажатие отдаёт номер и весь блок
class LentaChildAdapter(
    private val context: Context,
    private val lists: PostDataModel,
    private val postType: Int?
) : RecyclerView.Adapter<LentaChildAdapter.ViewHolder>() {

    /**
     * While unset, clicks do nothing.
     */
    private var mLentaClickListener: UniversalClickListener? = null

    fun setOnClickListener(click: UniversalClickListener) {
        mLentaClickListener = click
    }

    /**
     * A missing model or list gives 0 rows, so binding never runs on it.
     */
    override fun getItemCount(): Int =
        if (postType == AvtoVseApplication.AVTO_CLUB) lists.avtoClubCategoriesModel?.serviceCompanies?.size ?: 0 else lists.posts?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_lenta_child, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val title = holder.itemView.findViewById<TextView>(R.id.textViewLentaChildTitle)
        val price = holder.itemView.findViewById<TextView>(R.id.textViewLentaChildPrice)
        val image = holder.itemView.findViewById<ImageView>(R.id.imageViewLentaChildThumb)
        if (postType == AvtoVseApplication.AVTO_CLUB) {
            // Reached only when the count above was non-zero, that is, when the model and its list
            // exist.
            val company = lists.avtoClubCategoriesModel!!.serviceCompanies[position]
            title.text = company.title
            // Rows are reused, so the price of a previous post is cleared.
            price.text = ""
            AvtoVseApplication.loadUrl(context, company.logo.small, image)
        } else {
            val post = lists.posts!![position]
            title.text = post.title
            price.text = post.priceStr
            // Without an image, the pending load and the drawable are cleared, so a reused row
            // does not keep another post's picture.
            if (post.images.isNotEmpty()) AvtoVseApplication.loadUrl(context, post.images[0].small, image) else { Glide.with(context).clear(image); image.setImageDrawable(null) }
        }
        // The position is captured at bind time; the listener gets the whole PostDataModel, not
        // the single item.
        holder.itemView.setOnClickListener { mLentaClickListener?.onListClick(position, lists) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/*
 * Shows Review items in a RecyclerView using one row layout, with a short or full display mode
 * fixed at construction. addItems replaces the list contents and redraws all rows. For each review
 * the holder fills in the name, rating and Glide-loaded avatar, decides whether the message shows
 * and how many lines it gets, colours the state strip by review type, and wires a report link that
 * shows a toast and hides itself.
 */
package smf.kupiavto.adapter

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.reviews_item.view.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Review

class ReviewsAdapter(private val isShortView: Boolean, var modelList:ArrayList<Review>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    fun addItems(list: List<Review>) {
        // Clears and refills in place, so modelList stays the same list object the adapter reads
        // from.
        modelList.clear();
        modelList.addAll(list)
        notifyDataSetChanged();
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(modelList[position], isShortView);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.reviews_item, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(review: Review, shortView: Boolean) {
            itemView.tvName.text = review.creator.name
            itemView.rating.rating = review.rating

            // With no small avatar the image is cleared, so a recycled row does not keep the
            // previous reviewer's picture.
            if (review.creator.avatar.small != null) {
                Glide.with(itemView.context).load(review.creator.avatar.small).into(itemView.imgProfileAvatar)
            } else {
                Glide.with(itemView.context).clear(itemView.imgProfileAvatar)
            }
            // A message counts as absent when it is empty or is the literal text "null"; both hide
            // the message and the more link.
            if (review.message.isNotEmpty() && review.message != "null") {
                itemView.tvMessage.visibility = View.VISIBLE
                itemView.tvMessage.text = review.message;
                // Short mode caps the message at 2 lines and offers the more link only past 60
                // characters: a 75-character message shows it, a 40-character one hides it;
                // tapping it raises the cap to 200 lines and hides the link.
                if (shortView) {
                    itemView.tvMessage.maxLines = 2;
                    if (review.message.length > 60) {
                        itemView.tvMore.visibility = View.VISIBLE;
                        itemView.tvMore.setOnClickListener {
                            itemView.tvMessage.maxLines = 200
                            itemView.tvMore.visibility = View.GONE
                        }
                    } else {
                        itemView.tvMore.visibility = View.GONE;

                    }
                } else {
                    // Full mode shows up to 200 lines and makes the report link visible.
                    itemView.tvMessage.maxLines = 200
                    itemView.tvReport.visibility = View.VISIBLE
                    itemView.tvMore.visibility = View.GONE
                }

            } else {
                itemView.tvMessage.visibility = View.GONE;
                itemView.tvMore.visibility = View.GONE;
            }
            // Only the exact type "client" gets the green strip and client label; any other value,
            // including an unknown one, is shown as a guest in yellow.
            if (review.type == "client") {
                itemView.flState.background = ColorDrawable(ContextCompat.getColor(itemView.context, R.color.status_green));
                itemView.tvReviewType.text = itemView.context.resources.getString(R.string.review_type_client);
            } else {
                itemView.flState.background = ColorDrawable(ContextCompat.getColor(itemView.context, R.color.status_yellow));
                itemView.tvReviewType.text =itemView.context.resources.getString(R.string.review_type_guest)
            }
            itemView.tvReport.setOnClickListener {
                // The toast text comes from the application context's resources, while the toast
                // itself uses the row's context.
                val toast = Toast.makeText(itemView.context, AvtoVseApplication.cx.resources.getString(R.string.a_zhaloba_otpravlena), Toast.LENGTH_SHORT);
                toast.show();
                itemView.tvReport.visibility = View.GONE
            }
        }
    }
}

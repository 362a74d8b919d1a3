/*
 * Lists notification categories, each row showing a title, a count badge and an icon loaded with
 * Glide, and passes a tapped row to clickListener. The list is passed in at construction and kept
 * by reference, so its owner can change it and call notifyDataSetChanged without handing over a
 * new list.
 */
package smf.kupiavto.mvp.notification

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.row_notification_category_item_list.view.*

import smf.kupiavto.R
import smf.kupiavto.interfaces.NotificationClickListener
import smf.kupiavto.model.NotificationType

class NotificationCategoryAdapter(
    private val context: Context,
    private var lists: ArrayList<NotificationType>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: NotificationClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).apply {
            val item = lists[position]
            bindData(item, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.row_notification_category_item_list,
                parent,
                false
            )
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(notificationType: NotificationType, position: Int) {
            itemView.notification_category_title.text = notificationType.title
            itemView.notification_category_amount.text = notificationType.count.toString()

            // A count of zero hides the badge and any other value shows it, which also resets a
            // recycled row that had it hidden.
            if (notificationType.count == 0) {
                itemView.notification_category_amount.visibility = View.GONE
            } else itemView.notification_category_amount.visibility = View.VISIBLE
            Glide.with(context)
                .load(notificationType.icon.big)
                .into(itemView.notification_category_image)

            // The listener gets the position captured at bind time together with the category.
            itemView.setOnClickListener {
                clickListener?.onListClick(position, notificationType)
            }
        }
    }

    /**
     * Without this call, taps on rows do nothing, since clickListener starts as null.
     */
    fun setOnItemClickListener(click: NotificationClickListener) {
        this.clickListener = click
    }

}

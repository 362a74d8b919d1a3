/*
 * Shows Notification entries in a RecyclerView using two row layouts. getItemViewType maps five
 * notification groups to type 0 and every other group to type 1. onCreateViewHolder inflates
 * new_notification_item_a or new_notification_item_b from that type, and bindData branches on the
 * same type, so the fill-in code matches the inflated layout. Type 1 rows merge fields from
 * several optional response and request objects into a username, title, text and price, with later
 * objects overriding earlier ones, and they also mark unread entries. Both kinds of row forward
 * taps, with position and entry, to the clickListener set by setOnItemClickListener.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Notification

class NotificationItemAdapter(
    private val context: Context,
    var lists: ArrayList<Notification>,
    private val img: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: UniversalClickListener? = null
    @SuppressLint("SimpleDateFormat")
    private fun getDate(timeStampStr: Long): String {
        val date: String = try {
            val sdf = SimpleDateFormat("MM/dd/yyyy")
            val netDate = Date(timeStampStr)
            sdf.format(netDate)
        } catch (e: Exception) {
            "xx"
        }
        return date
    }


    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * Matching is an exact string comparison, so a group that differs only in letter case lands in
     * type 1. Only 0 and 1 may be returned, because onCreateViewHolder treats every nonzero type
     * as layout b.
     */
    override fun getItemViewType(position: Int): Int {
        return when (lists[position].notificationGroup) {
            "system" -> 0
            "post_4" -> 0
            "stock" -> 0
            "garage" -> 0
            "club" -> 0
            else -> 1
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val holder = holder as ViewHolder
        val _list: Notification = lists[position]
        holder.bindData(_list, position)
    }

    /**
     * Layout b must contain every view id that the type 1 branch of bindData looks up, such as
     * dateSale, notificationPriceSale, circle2 and main2.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        @SuppressLint("RecyclerView") viewType: Int
    ): RecyclerView.ViewHolder {
        var view: View = if (viewType == 0) {
            LayoutInflater.from(context).inflate(R.layout.new_notification_item_a, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.new_notification_item_b, parent, false)
        }
        return ViewHolder(view)
    }

    fun setOnItemClickListener(click: UniversalClickListener) {
        this.clickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(notification: Notification, position: Int) {

            // A
            if (getItemViewType(position) == 0) {

                var title = ""

                if (notification.title != null && notification.title != "") {
                    title += notification.title
                }
                if (title.isEmpty()) {
                    title += "CarNet"
                }


                if (notification.serviceCompany != null) {
                    if (title.isEmpty()) {
                        title += notification.serviceCompany.title
                    }
                }

                if (notification.creator != null) {
                    if (title.isEmpty()) {
                        title + notification.creator.name
                    }
                }

                var subtitle = ""
                if (notification.description != null) {
                    subtitle += notification.description
                }
                if (notification.postResponse != null) {
                    if (subtitle.isEmpty()) {
                        subtitle += notification.postResponse.createdFull
                    }
                }

                if (notification.partsResponse != null) {
                    if (subtitle.isEmpty()) {
                        subtitle += notification.partsResponse.createdFull
                    }
                }

                if (notification.performerResponse != null) {
                    if (subtitle.isEmpty()) {
                        subtitle + notification.performerResponse.createdFull
                    }
                }

                val date1 = getDate(notification.timestamp)


                itemView.findViewById<TextView>(R.id.dateSystem).text = "$date1"

            }
            else {

                // username starts as the notification's service company title; if it stays empty,
                // the row later shows a fixed fallback name.
                var username: String = ""
                if (notification.serviceCompany != null) {
                    username = notification.serviceCompany.title
                }

                // title and text start from the notification's own fields. price stays empty
                // unless a response object below supplies priceStr.
                var title: String? = notification.title
                var text: String? = notification.description
                var price: String = ""

                if (notification.description != null) {
                    text = notification.description
                }
                // A post contributes only a title, made from the brand title, a space and the
                // model title of its first car. An empty car list or a null model leaves the
                // notification's own title.
                if (notification.post != null) {
                    if (notification.post.cars != null && notification.post.cars.size != 0) {
                        if (notification.post.cars[0].model != null) {
                            title = notification.post.cars[0].model.brand.title + " " + notification.post.cars[0].model.title
                        }
                    }
                }
                // The blocks below run in a fixed order: postResponse, partsResponse,
                // performerResponse, performerRequest. Each block that is present overwrites text
                // and title, and all but performerRequest overwrite price. For example, when both
                // postResponse and partsResponse are set, the row shows the parts response's descr
                // and priceStr.
                if (notification.postResponse != null) {
                    text = notification.postResponse.descr
                    price = notification.postResponse.priceStr
                    if (notification.postResponse.creator != null) {
                        // Here the creator's username replaces any earlier username
                        // unconditionally, unlike the later blocks, which only fill an empty one.
                        username = notification.postResponse.creator.username.toString()
                    }
                    if (notification.postResponse.car != null) {
                        title = notification.postResponse.car.model.brand.title + " " + notification.postResponse.car.model.title
                    }
                }

                if (notification.partsResponse != null) {
                    text = notification.partsResponse.descr
                    price = notification.partsResponse.priceStr

                    // A response's service company title replaces the username, while its
                    // creator's username only fills an empty one, so a company name takes priority
                    // over a person's name.
                    if (notification.partsResponse.serviceCompany != null) {
                        username = notification.partsResponse.serviceCompany.title
                    }
                    if (notification.partsResponse.creator != null) {
                        if (username.isNullOrEmpty()) {
                            username = notification.partsResponse.creator.username.toString()
                        }
                    }

                    if (notification.partsResponse.car != null) {
                        title = notification.partsResponse.car.model.brand.title + " " + notification.partsResponse.car.model.title
                    }
                }

                if (notification.performerResponse != null) {
                    text = notification.performerResponse.descr
                    price = notification.performerResponse.priceStr

                    if (notification.performerResponse.serviceCompany != null) {
                        username = notification.performerResponse.serviceCompany.title
                    }
                    if (notification.performerResponse.creator != null) {
                        if (username.isNullOrEmpty()) {
                            username = notification.performerResponse.creator.username
                        }
                    }

                    if (notification.performerResponse.car != null) {
                        title = notification.performerResponse.car.model.brand.title + " " + notification.performerResponse.car.model.title
                    }
                }

                if (notification.performerRequest != null) {
                    text = notification.performerRequest.descr

                    if (notification.performerRequest.creator != null) {
                        if (username.isNullOrEmpty()) {
                            username = notification.performerRequest.creator.username
                        }
                    }
                    if (notification.performerRequest.car != null) {
                        title = notification.performerRequest.car.model.brand.title + " " + notification.performerRequest.car.model.title
                    }
                }

                // A news notification goes back to its own title and discards any car-based title
                // set above.
                if(notification.newsNotification != null){
                    title = notification.title
                }
                // An empty username shows a fixed fallback name. An empty or null title shows the
                // a_vasha_mashina string, read through the application-wide context
                // AvtoVseApplication.cx.
                if (username != null && !username.isEmpty()) {
                    itemView.findViewById<TextView>(R.id.notificationUsernameSale).text =
                        username
                } else {
                    itemView.findViewById<TextView>(R.id.notificationUsernameSale).text = "CarNet"

                }
                if (title != null && !title.isEmpty()) {
                    itemView.findViewById<TextView>(R.id.notificationTitleSale).text = title
                } else {
                    itemView.findViewById<TextView>(R.id.notificationTitleSale).text = AvtoVseApplication.cx.resources.getString(R.string.a_vasha_mashina)

                }
                itemView.findViewById<TextView>(R.id.notificationTextSale).text = text

                val date = getDate(notification.timestamp)

                itemView.findViewById<TextView>(R.id.dateSale).text = "$date"

                itemView.findViewById<TextView>(R.id.notificationPriceSale).text = price
                // An empty price hides both the price label and the value view, so rows without an
                // offered price show no price line at all.
                if (price.isEmpty()) {
                    itemView.findViewById<TextView>(R.id.price).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.notificationPriceSale).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.price).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.notificationPriceSale).visibility = View.VISIBLE
                }

                // Unread entries show the circle2 dot on a light gray (#f2f2f2) background, and
                // read ones hide the dot and use white. Both states are set on every bind, so a
                // recycled row does not carry over the previous entry's look.
                if (notification.viewed) {
                    itemView.findViewById<View>(R.id.circle2).visibility = View.GONE

                    itemView.findViewById<ConstraintLayout>(R.id.main2)
                        .setBackgroundColor(Color.parseColor("#ffffff"))
                } else {
                    itemView.findViewById<View>(R.id.circle2).visibility = View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(R.id.main2)
                        .setBackgroundColor(Color.parseColor("#f2f2f2"))
                }
            }

            // The listener receives the bind-time position together with the bound Notification,
            // so the receiver can act on the entry without reading lists.
            itemView.setOnClickListener {

                clickListener?.onListClick(position, notification)

            }


        }
    }

}

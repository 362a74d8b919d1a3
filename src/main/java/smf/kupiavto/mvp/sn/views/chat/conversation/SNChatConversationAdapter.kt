/*
 * Shows ChatObject messages in row_chat_message rows from a list that updateList replaces
 * wholesale. A message counts as the user's own when its from equals userId widened to Long. That
 * choice sets the row's gravity and whether the status mark may appear. Image messages carry a
 * JSON body that Gson turns into an Image whose normal picture is loaded; any other body is shown
 * as text. Binding the final position calls listener.loadMore, which is how the host is asked for
 * further messages.
 */
package smf.kupiavto.mvp.sn.views.chat.conversation

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.row_chat_message.view.*

import smf.kupiavto.R
import smf.kupiavto.model.Image
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.mvp.sn.models.ChatConversation
import smf.kupiavto.mvp.sn.models.ChatObject

/** A conversation's messages, newest first: mine at the right with their sent mark, the other's at the left; an image message shows its picture. */
class SNChatConversationAdapter(val listener: Listener, val userId: Int) :
    RecyclerView.Adapter<SNChatConversationAdapter.ViewHolder>() {

    /**
     * Starts empty until the first updateList.
     */
    private var list: List<ChatObject> = listOf()

    fun updateList(newList: List<ChatObject>) {
        this.list = newList
        // With no diff, every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = list[position]
        // userId is an Int and from is compared as a Long. Example: userId 7 and from 7 make the
        // message the user's own.
        val mine = message.from == userId.toLong()
        with(holder.view) {
            messageRow.gravity = if (mine) Gravity.END else Gravity.START
            // Matches any mimetype starting with "image", such as "image/jpeg". Both branches set
            // both views' visibility because recycled rows keep whatever the previous message
            // left.
            if (message.mimetype.startsWith("image")) {
                messageText.visibility = View.GONE
                messageImage.visibility = View.VISIBLE
                // The body must be a JSON Image object; only its normal field is loaded.
                messageImage.loadImage(Gson().fromJson(message.body, Image::class.java).normal)
            } else {
                messageImage.visibility = View.GONE
                messageText.visibility = View.VISIBLE
                messageText.text = message.body
            }
            // timestamp is taken as epoch milliseconds, the Date constructor's unit, and printed
            // in 24-hour form in the device's default time zone.
            messageTime.text = SimpleDateFormat("HH:mm").format(Date(message.timestamp))
            // Reset on every bind: shown only for the user's own messages whose status is 1.
            messageStatus.visibility = if (mine && message.status == 1) View.VISIBLE else View.GONE
        }
        // Fires on every bind of the final row, rebinds included, so loadMore may be called more
        // than once for the same end. An empty list never triggers it.
        if (position == list.size - 1) listener.loadMore()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_chat_message, parent, false))

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface Listener {
        fun clickItem(item: ChatConversation, position: Int)
        fun loadMore()
    }
}

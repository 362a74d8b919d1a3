/*
 * Adapter for the conversations list. It binds each ChatConversation into a row, reports taps with
 * the item and position, and asks the listener for more when the last row is bound. The list is
 * set from outside and the adapter does not notify itself.
 */
package smf.kupiavto.mvp.sn.views.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.row_chat_conversation.view.*

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.ChatConversation

/** The conversations list: photo, title, last message, its time and the unread count; the last row asks for more. */
class SNChatAdapter(val listener: Listener) : RecyclerView.Adapter<SNChatAdapter.ViewHolder>() {

    private var list: List<ChatConversation> = listOf()

    /**
     * This only swaps the reference. The caller must notify the adapter, or rows stay as they
     * were.
     */
    fun updateList(newList: List<ChatConversation>) {
        this.list = newList
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        with(holder.view) {
            photo.loadUserPhoto(item.icon?.small)
            chatTitle.text = item.title
            chatSnippet.text = item.last_message_snippet
            // The timestamp is read as milliseconds since the epoch and shown as "dd.MM HH:mm" in
            // the device's default locale and time zone. A new formatter is created for each bind.
            chatTime.text = SimpleDateFormat("dd.MM HH:mm").format(Date(item.last_message_timestamp))
            chatUnread.text = item.unread.toString()
            // The count badge is hidden when the count is 0 or less.
            chatUnread.visibility = if (item.unread > 0) View.VISIBLE else View.GONE
            // The position is captured at bind time, so after moves without a rebind the reported
            // position can be out of date.
            setOnClickListener { listener.clickItem(item, position) }
        }
        // This runs on every bind of the last row, so scrolling back to it calls loadMore again.
        // The listener must ignore repeated calls, and an empty list never triggers it.
        if (position == list.size - 1) listener.loadMore()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_chat_conversation, parent, false))

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface Listener {
        fun clickItem(item: ChatConversation, position: Int)
        fun loadMore()
    }
}

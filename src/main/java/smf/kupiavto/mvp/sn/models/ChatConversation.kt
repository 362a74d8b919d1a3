/*
 * A Gson-mapped chat conversation that data binding can observe. Gson fills the
 * underscore-prefixed fields for the last message snippet and timestamp. Layouts read and write
 * them through bindable properties whose setters raise a change notification.
 */
package smf.kupiavto.mvp.sn.models

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.model.Image

data class ChatConversation(
        @SerializedName("id") var id: Long = 0,
        @SerializedName("participant_ids") var participant_ids: List<Long>,
        @SerializedName("participant_names") var participant_names: List<String>,
        @SerializedName("last_message_snippet") var _last_message_snippet: String,
        @SerializedName("last_message_timestamp") var _last_message_timestamp: Long,
        @SerializedName("icon") var icon: Image?,
        @SerializedName("title") var title: String,
        @SerializedName("unread") var unread: Int) : BaseObservable(), Serializable {
    /**
     * The snippet is bindable, so views bound to it are redrawn when the setter notifies field id
     * 1.
     */
    @get:Bindable
    var last_message_snippet: String
        get() = _last_message_snippet
        set(value) {
            // Writing the backing field keeps a single stored value, shared by Gson mapping and
            // binding reads.
            _last_message_snippet = value
            // data binding field id of last_message_snippet
            notifyPropertyChanged(1)
        }

    /**
     * The timestamp is bindable in the same way as the snippet, with notifications sent under
     * field id 2.
     */
    @get:Bindable
    var last_message_timestamp: Long
        get() = _last_message_timestamp
        set(value) {
            _last_message_timestamp = value
            // data binding field id of last_message_timestamp
            notifyPropertyChanged(2)
        }

    /**
     * Two conversations are equal when id, snippet and timestamp all match. Participants, icon,
     * title and unread count are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ChatConversation) return false
        if (id != other.id ||
                last_message_snippet != other.last_message_snippet ||
                last_message_timestamp != other.last_message_timestamp
        ) {
            return false
        }

        return true
    }

    /**
     * The hash folds all eight constructor fields with the multiplier 31, and a null icon adds 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + participant_ids.hashCode()
        result = 31 * result + participant_names.hashCode()
        result = 31 * result + _last_message_snippet.hashCode()
        result = 31 * result + _last_message_timestamp.hashCode()
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + title.hashCode()
        result = 31 * result + unread
        return result
    }
}

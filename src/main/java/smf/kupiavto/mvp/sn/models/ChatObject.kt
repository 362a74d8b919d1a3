/*
 * Holds one chat message with field names mapped to JSON keys for Gson, and lets data-binding
 * layouts watch its status. Writes to status go through the bindable accessor, which stores the
 * value in the serialized _status field and then notifies observers. Being transient, myId is left
 * out of serialization.
 */
package smf.kupiavto.mvp.sn.models

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import smf.kupiavto.BR
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.jvm.Transient

data class ChatObject (
    @SerializedName("to")
    var to: Long = 0,
    @SerializedName("from")
    var from: Long = 0,
    @SerializedName("id")
    var id: String = "",
    @SerializedName("type")
    var type: ChatObjectType,
    @SerializedName("body")
    var body: String = "",
    @SerializedName("mimetype")
    var mimetype: String = "",
    @SerializedName("timestamp")
    var timestamp: Long = 0,
    @SerializedName("event")
    var event: String = "",
    @SerializedName("room")
    var room: String = "",
    @SerializedName("enc")
    var enc: Boolean = true,
    @SerializedName("status")
    var _status: Int = 0,
    @Transient
    var myId: Long = 0
): BaseObservable(), Serializable
{
    @get:Bindable
    var status: Int
        get() {
            return _status
        }
        set(value) {
            _status = value
            // Notifying after the write lets bound views read the new value, while assigning
            // _status directly skips the notification.
            notifyPropertyChanged( BR.status)
        }
}

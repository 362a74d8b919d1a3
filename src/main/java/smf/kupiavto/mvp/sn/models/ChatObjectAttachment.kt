/*
 * Describes one item attached to chat content, with each property mapped to a JSON key for Gson
 * and Serializable for Java serialization.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatObjectAttachment(
        @SerializedName("container")
        var container: String,
        @SerializedName("id")
        var id: String,
        @SerializedName("thumbnail_url")
        var thumbnail_url: String,
        @SerializedName("title")
        var title: String,
        @SerializedName("description")
        var description: String
) : Serializable

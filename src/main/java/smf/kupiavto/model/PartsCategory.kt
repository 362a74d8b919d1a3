/*
 * Holds one parts category read from JSON through Gson, each property bound to the key of the same
 * name, with defaults so an empty instance can be built. Java serialization can write it because
 * it is Serializable. Equality and hashing rest on identifier alone, so two categories with the
 * same identifier but different titles or counts match.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PartsCategory(
    @SerializedName(value = "identifier")
    var identifier: Int = 0,
    @SerializedName(value = "id")
    var id: Int = 0,
    @SerializedName(value = "title")
    var title: String = "",
    @SerializedName(value = "code")
    val code: String = "",
    @SerializedName(value = "icon")
    val icon: Icon = Icon(),
    @SerializedName(value = "thumbnail")
    val thumbnail: Thumbnail = Thumbnail(),
    @SerializedName(value = "count")
    val count: Int = 0,
    @SerializedName(value = "unreadResponses")
    val unreadResponses: Int = 0
) : Serializable {

    // Categories are considered equal when their identifiers match
    override fun equals(other: Any?) = other is PartsCategory && other.identifier == this.identifier

    /**
     * The returned hash is identifier alone, which fits equals comparing only identifier, so
     * categories that equals matches always share a hash.
     */
    override fun hashCode(): Int {
        var result = identifier
        result = 31 * result + id
        result = 31 * result + title.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + thumbnail.hashCode()
        result = 31 * result + count
        result = 31 * result + unreadResponses
        return identifier
    }

    override fun toString(): String {
        return "PartsCategory(identifier=$identifier, id=$id, title=$title, code=$code, icon=$icon, thumbnail=$thumbnail, count=$count, unreadResponses=$unreadResponses)"
    }

}

/*
 * Bundles a type tag with optional parts, notification and mini-filter payloads, a nullable
 * refresh flag, a post count and a hideCreate flag. Only type has a Gson name annotation, so the
 * other properties bind to JSON keys named like the properties themselves. Equality and hashing
 * use all seven properties, nullable ones included.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PartsContainer(
    @SerializedName(value = "type")
    var type: Int = 0,
    val parts: Parts?,
    val notification: Notification?,
    var refresh: Boolean?,
    var postCount: Int,
    var hideCreate: Boolean = false,
    var miniFilterData: MiniFilterData?
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PartsContainer) return false

        if (type != other.type) return false
        if (parts != other.parts) return false
        if (notification != other.notification) return false
        if (refresh != other.refresh) return false
        if (postCount != other.postCount) return false
        if (hideCreate != other.hideCreate) return false
        if (miniFilterData != other.miniFilterData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        // A null payload adds 0, so two containers with null parts hash alike and also pass the
        // equals check for that field.
        result = 31 * result + (parts?.hashCode() ?: 0)
        result = 31 * result + (notification?.hashCode() ?: 0)
        result = 31 * result + (refresh?.hashCode() ?: 0)
        result = 31 * result + postCount
        // The Boolean adds 1 for true and 0 for false before the next multiply by 31.
        result = 31 * result + (if (hideCreate) 1 else 0)
        result = 31 * result + (miniFilterData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PartsContainer(type=$type, parts=$parts, notification=$notification, refresh=$refresh, postCount=$postCount, hideCreate=$hideCreate, miniFilterData=$miniFilterData)"
    }
}

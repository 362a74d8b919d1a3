/*
 * Describes one subscription that Gson reads from JSON: a subscriber following a profile or a feed
 * post tag, as type says. Identity comes from id, type and the two profiles.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SubscriptionData (
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("type")
    var type: SubscriptionType = SubscriptionType.PROFILE,
    @SerializedName("subscribedTo")
    var subscribedTo: ProfileData? = null,
    @SerializedName("subscriber")
    var subscriber: ProfileData? = null,
    @SerializedName("tag")
    var tag: FeedPostTag = FeedPostTag(),
    @SerializedName("canSubscribe")
    var canSubscribe: Boolean = false
) : Serializable {

    // Equality and hash ignore tag and canSubscribe
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null or a different class returns false here, before the cast below can fail.
        if (javaClass != other?.javaClass) return false

        other as SubscriptionData

        if (id != other.id) return false
        if (type != other.type) return false
        if (subscribedTo != other.subscribedTo) return false
        if (subscriber != other.subscriber) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + type.hashCode()
        // A null profile adds 0, which matches equals, where two null profiles compare equal.
        result = 31 * result + (subscribedTo?.hashCode() ?: 0)
        result = 31 * result + (subscriber?.hashCode() ?: 0)
        return result
    }
}

/*
 * Holds one suggestion block, with its type, title and position and mutable lists of profiles,
 * posts, feed posts and parts, plus loaded, loading and page flags for paging. Because it is
 * Serializable, every element in those lists must be serializable too when the item is written.
 */
package smf.kupiavto.mvp.sn.models

import java.io.Serializable

import smf.kupiavto.model.Parts
import smf.kupiavto.model.Post

data class SuggestItem(
    var key: String = "",
    var type: SuggestItemType = SuggestItemType.PROFILE,
    var title: String = "",
    var position: SuggestItemPosition = SuggestItemPosition.TOP,
    var profiles: MutableList<ProfileData> = mutableListOf(),
    var posts: MutableList<Post> = mutableListOf(),

    var feedPosts: MutableList<FeedPost> = mutableListOf(),

    var parts: MutableList<Parts> = mutableListOf(),
    var loaded: Boolean = false,
    var loading: Boolean = false,
    var page: Int = 1
) : Serializable {
    // Identity is defined by type, title and position only; loaded content is ignored
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects null and any other runtime class, so equality stays
        // symmetric.
        if (javaClass != other?.javaClass) return false

        other as SuggestItem

        if (type != other.type) return false
        if (title != other.title) return false
        if (position != other.position) return false

        return true
    }

    /**
     * This hashes the same three fields that equals compares. Two blocks with different lists or
     * page numbers therefore hash and compare alike.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + position.hashCode()
        return result
    }
}

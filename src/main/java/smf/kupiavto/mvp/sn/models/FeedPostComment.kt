/*
 * Holds one feed comment with its media, author profile and nested replies; the JSON keys message,
 * profile, canLike and theBestAnswer map onto differently named properties, and defaults fill
 * absent fields.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FeedPostComment(

        val code: String = "",

        @SerializedName("message")
        val text: String = "",

        var like_count: Int = 0,

        val media: FeedPostMedia = FeedPostMedia(),

        @SerializedName("profile")
        val creator: ProfileData = ProfileData(),

        var reply_count: Int = 0,

        val replies: ArrayList<FeedPostComment> = arrayListOf(),

        val time: String = "",
        
        val timestamp: Long = 0,
        
        @SerializedName("canLike")
        var canLike: Boolean = true,

        var page: Int = 1,
        
        @SerializedName("theBestAnswer")
        var isTheBestAnswer: Boolean = false,
        
        var canDelete: Boolean = false
) : Serializable {

    // Comments are considered equal when their codes match
    override fun equals(other: Any?): Boolean = (other is FeedPostComment) && other.code == code

    /**
     * Hashing only the code matches equals, so sets and maps treat comments sharing a code as one,
     * whatever their counts or replies.
     */
    override fun hashCode(): Int = code.hashCode()
}

package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializing this also writes post and notification, so their classes must be Serializable.
 */
data class Post2(
    @SerializedName("type") var type: Int = 0,
    val post: Post?,
    val notification: Notification?,
    var refresh: Boolean?,
    var postCount: Int,
    var totalCount: Int = 0,
    var status: PostStatusEnum? = null,
    // a list row's loading state (1 loading, 2 loaded, 3 the search filter toggled)
    private val progress: Int = 0
) : Serializable {
    /**
     * progress is private so its generated getter can't clash with this getProgress().
     */
    fun getProgress(): Int = progress
}

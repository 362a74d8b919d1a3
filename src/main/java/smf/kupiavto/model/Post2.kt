package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Post2(
    @SerializedName("type") var type: Int = 0,
    val post: Post?,
    val notification: Notification?,
    var refresh: Boolean?,
    var postCount: Int,
    var totalCount: Int = 0,
    var status: PostStatusEnum? = null
) : Serializable

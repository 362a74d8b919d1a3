/*
 * Carries a feed response decoded by Gson. It holds a page of posts under "list", a single post
 * under "object", banners, suggestion items, an unread count, a feed id, an update flag and paging
 * counters. Callers read the parts the response filled, and every other field keeps its default.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.SuggestItem

/**
 * Since the class implements Serializable, FeedPost, Notification and SuggestItem must be
 * serializable as well, or Java serialization of this object fails. feedPost defaults to a fresh
 * FeedPost(), so a response without "object" yields an empty post rather than null.
 */
data class FeedPostDataModel(@SerializedName("command") val command: String? = "",
                             @SerializedName("status") val status: Int? = 0,
                             @SerializedName("message") val message: String = "",
                             @SerializedName("list") val feedPosts: ArrayList<FeedPost> = arrayListOf(),
                             @SerializedName("banners") val banners: ArrayList<Notification> = arrayListOf(),
                             @SerializedName("suggestItems") val suggestItems: ArrayList<SuggestItem> = arrayListOf(),
	                         @SerializedName("object") val feedPost: FeedPost = FeedPost(),
                             @SerializedName("totalCount") val totalCount: Int? = 0,
                             @SerializedName("feed_unread_count") val feed_unread_count: Int = 0,
                             @SerializedName("feed_id") val feed_id: String = "",
                             @SerializedName("needUpdate") val needUpdate: Boolean = false,
                             @SerializedName("currentPage") val currentPage: Int? = 0,
                             @SerializedName("perPage") val perPage: Int? = 0) : Serializable {
}

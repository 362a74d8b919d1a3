/*
 * Pairs a like record with its whole FeedPost, a lastLiker profile and a likes count; the JSON key
 * profile maps to creator, and absent keys take defaults.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FeedPostLikeDto(
    @SerializedName("id")
    var id: Int = 0,

    @SerializedName("profile")
    var creator: ProfileData = ProfileData(),

    @SerializedName("feedPost")
    var feedPost: FeedPost = FeedPost(),

    @SerializedName("lastLiker")
    var lastLiker: ProfileData = ProfileData(),

    @SerializedName("likes")
    var likes: Int = 0,
) : Serializable

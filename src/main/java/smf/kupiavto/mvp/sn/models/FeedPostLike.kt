/*
 * Describes one like on a feed post, mapping the JSON keys id, profile and canSubscribe to
 * properties, with defaults for absent keys.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FeedPostLike(
    @SerializedName("id")
    var id: Int = 0,
    
    @SerializedName("profile")
    var liker: ProfileData = ProfileData(),

    @SerializedName("canSubscribe")
    var canSubscribe: Boolean = false
) : Serializable

/*
 * Gson-mapped, Java-serializable media item for a post, holding its variant links and aspect
 * ratio; every parameter has a default, so a missing JSON key keeps an empty string.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * ratioX and ratioY both default to 2, so an omitted ratio reads as 1:1.
 */
class FeedPostMediaFile(
    @SerializedName("code") var code: String = "",
    @SerializedName("big") var big: String = "",
    @SerializedName("small") var small: String = "",
    @SerializedName("filtered") var filtered: String = "",
    @SerializedName("normal") var normal: String = "",
    @SerializedName("url") var url: String = "",
    @SerializedName("thumbnail") var thumbnail: String = "",
    @SerializedName("ratioX") var ratioX: Int = 2,
    @SerializedName("ratioY") var ratioY: Int = 2
) : Serializable

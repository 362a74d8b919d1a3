/*
 * Gson-mapped banner holding a title, a URL string and an integer view count.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class NotificationBanner(
    @SerializedName("title")
    val title: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("views")
    val views : Int
    )

/*
 * One tag entry read from JSON; absent keys keep the defaults.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * containerId is Long, so ids past the Int range still parse.
 */
data class AttributeTag(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("tag")
    var tag: String = "",
    @SerializedName("containerClass")
    var containerClass: String = "",
    @SerializedName("containerId")
    var containerId: Long = 0
) : Serializable

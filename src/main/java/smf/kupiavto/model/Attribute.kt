/*
 * Groups AttributeTag entries under a title; both are Serializable, so the list serializes whole.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Attribute(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("attributes")
    var attributes: MutableList<AttributeTag> = mutableListOf()
) : Serializable

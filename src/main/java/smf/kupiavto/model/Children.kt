/*
 * Mutable Serializable record: identifier, title, code and unreadResponses are bound to named JSON
 * keys, while nextMileage, isGood, description and master start empty or false.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Children (
    @SerializedName("identifier")
    var identifier: Int,
    @SerializedName("title")
    var title:String,
    var nextMileage: String = "",
    var isGood: Boolean = false,
    var description: String = "",
    var master:String = "",
    @SerializedName("code")
    var code: String,
    @SerializedName("unreadResponses")
    var unreadResponses:Int
): Serializable

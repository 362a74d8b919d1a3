/*
 * Mutable Serializable response carrying a command, a status and a list of ParentClient entries.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ClientTagsModel (
    @SerializedName("command")
    var command:String,
    @SerializedName("status")
    var status:Int,
    @SerializedName("list")
    var list: List<ParentClient>
) : Serializable

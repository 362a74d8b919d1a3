/*
 * Describes one penalty subscription, keyed by iin or bin plus name and birthdate, in a form Gson
 * reads and writes.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because every property is a var with a default, a blank instance can be created and filled field
 * by field; type starts as Type.IIN.
 */
data class PenaltySubscription(
    @SerializedName("id")
    var id: Long = 0,
    @SerializedName("iin")
    var iin: String = "",
    @SerializedName("bin")
    var bin: String = "",
    @SerializedName("fname")
    var fname: String = "",
    @SerializedName("lname")
    var lname: String = "",
    @SerializedName("mname")
    var mname: String = "",
    @SerializedName("birthdate")
    var birthdate: String = "",
    @SerializedName("type")
    var type: Type = Type.IIN
): Serializable

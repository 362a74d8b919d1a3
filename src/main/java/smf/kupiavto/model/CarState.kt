/*
 * Holds an identifier and title mapped from JSON keys of the same names, defaulting to zero and
 * empty.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CarState(
    @SerializedName("identifier")
    var identifier: Int = 0,

    @SerializedName("title")
    var title: String = ""

) : Serializable

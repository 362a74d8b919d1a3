/*
 * Holds a city list response: the command, a status code, the cities under the key list, and a
 * message.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class GetCitiesModel(
    @SerializedName("command")
    val command: String = "",

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("list")
    val cities: List<City> = listOf(),

    @SerializedName("message")
    val message: String = ""
)

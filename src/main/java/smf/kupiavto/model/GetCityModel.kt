/*
 * Holds a single-city response, with the City read from the JSON key object.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class GetCityModel(
        @SerializedName("command")
        val command: String = "",

        @SerializedName("status")
        val status: Int = 0,

        @SerializedName("object")
        val city: City = City()
)

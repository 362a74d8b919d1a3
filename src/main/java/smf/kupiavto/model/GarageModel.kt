/*
 * Holds a parsed garage response: the command, a status code, the list of cars, their total count
 * and an update flag.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so JSON keys that are absent keep these values.
 */
data class GarageModel(
        @SerializedName("command")
        val command: String = "",

        @SerializedName("status")
        val status: Int = 0,

        @SerializedName("cars")
        val cars: ArrayList<Car> = arrayListOf<Car>(),

        @SerializedName("totalCount")
        val totalCount: Int = 0,

        @SerializedName("needUpdate")
        val needUpdate: Boolean = false
)

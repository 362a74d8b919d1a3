/*
 * Parses a car response in which the car can arrive under the key object or the key car.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Each key fills its own property, and the one not sent keeps an empty Car().
 */
data class GetCarModel(

    @SerializedName("command")
    val command: String = "",

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("object")
    val car: Car = Car(),

    @SerializedName("car")
    val carByGrnz: Car = Car()

)

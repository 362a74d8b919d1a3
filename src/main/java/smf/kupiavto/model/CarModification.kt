/*
 * Holds one car modification as a Gson-mapped record that nests body, fuel, transmission, wheel
 * and generation objects; every field has a default, so Kotlin also gives it a no-argument
 * constructor.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets an instance be passed whole with its nested objects, which works only if each
 * nested type is Serializable too.
 */
data class CarModification(
    @SerializedName("identifier")
    var identifier: Int = 0,

    @SerializedName("title")
    var title: String = "",

    @SerializedName("displayTitle")
    var displayTitle: String = "",

    @SerializedName("carBody")
    var carBody: CarBody = CarBody(),

    @SerializedName("gasolineType")
    var gasolineType: GasolineType = GasolineType(),

    @SerializedName("transmissionType")
    var transmissionType: TransmissionType = TransmissionType(),

    @SerializedName("wheelType")
    var wheelType: WheelType = WheelType(),

    @SerializedName("volume")
    var volume: Double = 0.0,

    @SerializedName("carGeneration")
    var carGeneration: Generation = Generation()

) : Serializable

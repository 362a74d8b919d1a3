/*
 * Holds one car question as Gson reads it from JSON, with its parts category, car and author
 * profile nested as objects.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.model.Car
import smf.kupiavto.model.PartsCategory

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor and keys
 * missing from the JSON keep these values. The JSON key questionText is stored in plusText.
 */
data class CarQuestion (
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("code")
    var code: String = "",
    @SerializedName("questionText")
    var plusText: String = "",
    @SerializedName("partsCategory")
    var category: PartsCategory = PartsCategory(),
    @SerializedName("car")
    var car: Car = Car(),
    @SerializedName("profile")
    val profile: ProfileData = ProfileData()
): Serializable

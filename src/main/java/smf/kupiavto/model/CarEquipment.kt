/*
 * Describes a car equipment entry parsed from JSON by Gson, with an internal title, a separate
 * display title and a nested CarModification; serializing it also serializes that nested object.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CarEquipment (
    @SerializedName("identifier")           var identifier          : Int                       = 0,
    @SerializedName("title")                var title               : String                    = "",
    @SerializedName("displayTitle")         var displayTitle        : String                    = "",
    @SerializedName("carModification")      var carModification     : CarModification          = CarModification()
) : Serializable

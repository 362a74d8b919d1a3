/*
 * Titled category of specification values, parsed from JSON by Gson and Java-serializable along
 * with its list.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * The values list starts empty when the JSON key is missing.
 */
data class CarEquipmentSpecificationCategory (
    @SerializedName("identifier")           var identifier 	        : Int = 0,
    @SerializedName("title")                var title 		        : String = "",
    @SerializedName("values")               var values              : ArrayList<CarEquipmentSpecificationValue> = ArrayList()
) : Serializable

/*
 * Single specification entry made of an identifier, a title and a description text, mapped from
 * JSON by Gson.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CarEquipmentSpecificationValue (
    @SerializedName("identifier")           var identifier 	        : Int = 0,
    @SerializedName("title")                var title 		        : String = "",
    @SerializedName("description")          var description         : String = ""
) : Serializable

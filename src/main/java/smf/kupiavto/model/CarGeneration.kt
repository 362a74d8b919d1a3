/*
 * Holds one car generation that Gson parses, with its year range and nested Model; the property
 * model_key is read from the JSON key brand.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CarGeneration(
        @SerializedName("identifier")
        var identifier:Int = 0,
        @SerializedName("title")
        var title:String = "",
        @SerializedName("displayTitle")
        var displayTitle:String = "",
        @SerializedName("yearFrom")
        var yearFrom:Int = 0,
        @SerializedName("yearTo")
        var yearTo:Int = 0,
        @SerializedName("brand")
        var model_key:String = "",
        @SerializedName("model")
        var model: Model

): Serializable {
    /**
     * This constructor supplies defaults, including an empty Model(), because model is the only
     * parameter with no default.
     */
    constructor() : this(0, "", "", 0, 0, "", Model())
}

/*
 * Holds an average and a recommended car price parsed by Gson, each as a number plus a ready-made
 * display string.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class CarAvgPriceModel (
    @SerializedName("averagePrice")         val averagePrice: Int,
    @SerializedName("averagePriceStr")      val averagePriceStr: String,
    @SerializedName("recommendedPrice")     val recommendedPrice: Int,
    @SerializedName("recommendedPriceStr")  val recommendedPriceStr: String
)

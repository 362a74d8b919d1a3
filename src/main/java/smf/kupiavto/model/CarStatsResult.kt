/*
 * Carries the aggregate totals found under the statistics response's "object" key, each Int or
 * String read by Gson from the JSON key named beside it.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class CarStatsResult(
    @SerializedName("partTotalCount") val partTotalCount: Int,
    @SerializedName("postSellTotalCount") val postSellTotalCount: Int,
    @SerializedName("postBuyTotalCount") val postBuyTotalCount: Int,
    @SerializedName("postAuctionTotalCount") val postAuctionTotalCount: Int,
    @SerializedName("serviceTotalCount") val serviceTotalCount: Int,
    @SerializedName("carAvgPrice") val carAvgPrice: Int,
    @SerializedName("postBuyAndExchangeTotalCount") val postBuyAndExchangeTotalCount: Int,
    @SerializedName("notPaidPenaltiesCount") val notPaidPenaltiesCount: Int,
    @SerializedName("carAvgPriceStr") val carAvgPriceStr: String
)

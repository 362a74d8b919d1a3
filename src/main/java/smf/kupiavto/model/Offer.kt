/*
 * Gson-mapped offer with prices, discount, purchase limits and a coupon price, marked Serializable
 * so it can be written as one object.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field has a default, so a no-argument constructor exists and fields whose keys are absent
 * from the JSON keep these values; good and count have no annotation and map by their own names.
 */
data class Offer(
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("description")
    var description: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("price")
    var price: Int = 0,
    @SerializedName("originalPrice")
    var originalPrice: Int = 0,
    @SerializedName("discount")
    var discount: String = "",
    @SerializedName("maxAmount")
    var maxAmount: Int = 0,
    @SerializedName("bought")
    var bought: Int = 0,
    @SerializedName("code")
    var code: String = "",
    var good: Boolean = false,
    var count: Int = 0,
    @SerializedName("couponPrice")
    var couponPrice: Int = 0
): Serializable

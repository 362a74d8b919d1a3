/*
 * Coupon record read by Gson that ties a sale offer to its status, voucher count, code and QR
 * data.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property has a default, so a no-arg constructor exists and any JSON key that is absent
 * keeps these values.
 */
data class ClubSaleCoupon(
        @SerializedName("clubSaleOfferJson")
        var clubSaleOfferJson: ClubSaleOfferJson = ClubSaleOfferJson(),
        @SerializedName("status")
        var status: Int = 0,
        @SerializedName("vouchers")
        var vouchers: Int = 0,
        @SerializedName("code")
        var code: String="",
        @SerializedName("qr")
        var qr: Qr = Qr()
): Serializable

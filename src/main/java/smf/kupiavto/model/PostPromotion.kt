/*
 * Describes one paid promotion option for a post: its kind, display texts, cost and currency.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All parameters have defaults, so Kotlin emits a no-arg constructor and Gson keeps these values
 * for absent keys.
 */
data class PostPromotion(
        @SerializedName("type") val type:PostPromotionType = PostPromotionType.PUSH_UP,
        @SerializedName("title") val title: String = "",
        @SerializedName("description") val description: String = "",
        @SerializedName("costStr") val costStr: String = "",
        @SerializedName("cost") val cost: Int = 0,
        @SerializedName("currency") val currency: Currency = Currency(),
):Serializable

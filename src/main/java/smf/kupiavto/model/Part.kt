/*
 * Holds one part listing decoded by Gson from JSON, each property bound to its key through
 * @SerializedName, with nested creator, images, cars, category and city objects. Java
 * serialization of it succeeds only if those nested types are Serializable too.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson fills these fields without calling the constructor, so a key missing from the JSON leaves a
 * non-null property such as title or city holding null. The responses elements arrive as generic
 * Gson values (maps, strings, numbers), since their declared type is Any.
 */
data class Part(
        @SerializedName("title")
        val title: String,
        @SerializedName("code")
        val code: String,
        @SerializedName("descr")
        val descr: String,
        @SerializedName("lat")
        val lat: Double,
        @SerializedName("lon")
        val lon: Double,
        @SerializedName("creator")
        val creator: Creator,
        @SerializedName("time")
        val time: String,
        @SerializedName("status")
        val status: Int,
        @SerializedName("price")
        val price: Int,
        @SerializedName("priceStr")
        val priceStr: String,
        @SerializedName("type")
        val type: Int,
        @SerializedName("viewed")
        val viewed: Int,
        @SerializedName("images")
        val images: List<Image>,
        @SerializedName("responses")
        val responses: List<Any>,
        @SerializedName("responsesCount")
        val responsesCount: Int,
        @SerializedName("cars")
        val cars: List<Car>,
        @SerializedName("startDate")
        val startDate: String,
        @SerializedName("endDate")
        val endDate: String,
        @SerializedName("shareUrl")
        val shareUrl: String,
        @SerializedName("canLike")
        val canLike: Boolean,
        @SerializedName("partsCategory")
        val partsCategory: PartsCategory,
        @SerializedName("willPay")
        val willPay: Boolean,
        @SerializedName("payMe")
        val payMe: Boolean,
        @SerializedName("byKeys")
        val byKeys: Boolean,
        @SerializedName("autoRenew")
        val autoRenew: Boolean,
        @SerializedName("allowCalls")
        val allowCalls: Boolean,
        @SerializedName("allowWhatsapp")
        val allowWhatsapp: Boolean,
        @SerializedName("city")
        val city: City
) : Serializable

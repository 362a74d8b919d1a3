/*
 * Models one listing as it arrives from JSON. Each property's SerializedName gives the JSON key
 * Gson reads it from. Plain values default to empty strings, zeros or false, and nested objects
 * default to fresh instances. Serializable lets a whole Post go through Java serialization. The
 * no-argument constructor fills the four required values, and getPromotion finds an attached
 * promotion by its type.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.mvp.sn.models.ProfileData

/**
 * Four parameters have no default: rejectMessage, colorScheme, region and country. Any call to the
 * primary constructor must pass them. The property selected is marked transient, so neither Java
 * serialization nor Gson with its default settings writes or reads it, and after either one it is
 * false.
 */
data class Post(
        @SerializedName("title")
        val title: String = "",

        @SerializedName("code")
        var code: String = "",

        @SerializedName("descr")
        var descr: String = "",

        @SerializedName("pushedup")
        val pushedup: String = "",

        @SerializedName("lat")
        val lat: Double = 0.0,

        @SerializedName("lon")
        val lon: Double = 0.0,

        @SerializedName("time")
        val time: String = "",

        @SerializedName("status")
        var status: Int = 0,

        @SerializedName("price")
        var price: Int = 0,

        @SerializedName("priceStr")
        val priceStr: String = "",

        @SerializedName("type")
        var type: Int = 0,

        @SerializedName("viewed")
        val viewed: Int = 0,

        @SerializedName("views")
        val views: Int = 0,

        @SerializedName("images")
        var images: List<Image> = listOf(),

        @SerializedName("exchange_image")
        val exchangeImage: ExchangeImage = ExchangeImage(),

        @SerializedName("responses")
        val responses: List<Any> = listOf(),

        @SerializedName("responsesCount")
        val responsesCount: Int = 0,

        @SerializedName("car")
        var car: Car = Car(),

        @SerializedName("cars")
        val cars: List<Car> = listOf(),

        @SerializedName("generations")
        val generations: ArrayList<Generation> = arrayListOf(),

        @SerializedName("startDate")
        val startDate: String = "",

        @SerializedName("endDate")
        val endDate: String = "",

        @SerializedName("shareUrl")
        val shareUrl: String = "",

        @SerializedName("canLike")
        var canLike: Boolean = false,

        @SerializedName("willPay")
        var willPay: Boolean = false,

        @SerializedName("payMe")
        var payMe: Boolean = false,

        @SerializedName("rejectMessage")
        val rejectMessage: String,

        @SerializedName("byKeys")
        var byKeys: Boolean = false,


        @SerializedName("autoRenew")
        var autoRenew: Boolean = false,


        @SerializedName("allowCalls")
        var allowCalls: Boolean = true,

        @SerializedName("allowWhatsapp")
        var allowWhatsapp: Boolean = true,

        @SerializedName("creator")
        val creator: Creator = Creator(),

        @SerializedName("profile")
        val profile: ProfileData = ProfileData(),

        @SerializedName("colorScheme")
        val colorScheme: ColorScheme,

        @SerializedName("maxResponse")
        var maxResponse: Int = 0,

        @SerializedName("city")
        var city: City = City(),

        @SerializedName("region")
        var region: Region,

        @SerializedName("country")
        var country: Country,

        @SerializedName("isSold")
        val isSold: Boolean = false,

        @SerializedName("tradeIn")
        var tradeIn: Boolean = false,

        @SerializedName("notifyExchange")
        var notifyExchange: Boolean = false,

        @SerializedName("carType")
        var carType: String = "AUTOMOBILE",

        @SerializedName("vinCheckResultUrl")
        val vinCheckResultUrl: String = "",

        @SerializedName("promotions")
        val promotions: List<PostPromotion> = listOf(),

        @SerializedName("volumeStr")
        val volumeStr: String = "",

        @SerializedName("gasolineStr")
        val gasolineStr: String = "",

        @SerializedName("powerStr")
        val powerStr: String = "",

        @SerializedName("wheelStr")
        val wheelStr: String = "",

        @SerializedName("transmissionStr")
        val transmissionStr: String = "",

        @SerializedName("bodyStr")
        val bodyStr: String = "",

        @SerializedName("count")
        var count: Int = 0,

        @SerializedName("available")
        var available: Boolean = true,


        @Transient
        var selected: Boolean = false
): Serializable {
        // Unlike the primary defaults, this turns canLike, autoRenew and notifyExchange on. Gson
        // uses a no-argument constructor when one exists, so keys missing from the JSON keep these
        // values instead of the primary ones.
        constructor(): this(
                canLike = true,
                autoRenew = true,
                notifyExchange = true,
                rejectMessage = "",
                colorScheme = ColorScheme(),
                region = Region(0, "", false),
                country = Country(0, "", false)
        )
        // Returns the first promotion whose type equals the argument. If several share that type,
        // the earliest wins. An empty list or no match gives null. For example, with promotions
        // typed X, Y, X, asking for X returns the first entry and asking for Z returns null.
        fun getPromotion(type: PostPromotionType): PostPromotion? {
                // A plain linear scan that caches nothing, so each call walks the list again in
                // its stored order.
                for (p in promotions)
                        if (p.type == type)
                                return p
                return null
        }

}

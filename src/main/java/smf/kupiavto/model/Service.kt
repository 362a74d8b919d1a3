/*
 * Holds one service listing as a Gson-mapped data class, where each @SerializedName fixes the JSON
 * key and each default covers a key missing from the payload. Because every parameter has a
 * default, Kotlin also emits a no-argument constructor, which Gson can use so those defaults
 * apply. Serializable lets a whole listing go through Java serialization, which succeeds only if
 * every nested type is Serializable too.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only the var properties, such as title, price, brands and region, can be reassigned after
 * parsing. Being transient, allBrands reads false after Java deserialization.
 */
data class Service(
        @SerializedName("title") var title: String = "",
        @SerializedName("code") val code: String = "",
        @SerializedName("description") var description: String = "",
        @SerializedName("pushedup") val pushedup: String = "",
        @SerializedName("lat") val lat: Double = 0.0,
        @SerializedName("lon") val lon: Double = 0.0,
        @SerializedName("time") val time: String = "",
        @SerializedName("status") val status: Status = Status.MODERATE,
        @SerializedName("price") var price: Int = 0,
        @SerializedName("priceStr") val priceStr: String = "",
        @SerializedName("type") var type: String = "",
        @SerializedName("viewed") val viewed: Int = 0,
        @SerializedName("views") val views: Int = 0,
        @SerializedName("images") val images: List<Image> = listOf(),

        @SerializedName("brands") var brands: List<Brand> = listOf(),
        @SerializedName("rubric") var rubric: Rubric = Rubric(),
        @SerializedName("carGenerations") var carGenerations: List<CarGeneration> = listOf(),
        @SerializedName("shareUrl") val shareUrl: String = "",
        @SerializedName("serviceCategory") var serviceCategory: ServiceCategory? = null,
        @SerializedName("canLike") var canLike: Boolean = false,
        @SerializedName("rejectMessage") val rejectMessage: String = "",
        @SerializedName("allowCalls") val allowCalls: Boolean = true,
        @SerializedName("allowWhatsapp") val allowWhatsapp: Boolean = true,
        @SerializedName("creator") val creator: Creator = Creator(),

        @SerializedName("serviceCompany") val serviceCompany: ServiceCompany = ServiceCompany(),
        @SerializedName("colorScheme") val colorScheme: ColorScheme = ColorScheme(),
        @SerializedName("city") var city: City = City(),
        @SerializedName("region") var region: Region = Region(0, "", false),
        @SerializedName("country") var country: Country = Country(0, "", false),

        /* локальные данные, не сериализуются */
        @Transient var allBrands: Boolean = false
) : Serializable

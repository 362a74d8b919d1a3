/*
 * Holds one parts listing as mapped from JSON by Gson, with each property tied to its JSON key
 * through @SerializedName, and implements java.io.Serializable so the whole record can go through
 * Java serialization. The primary constructor takes every field, while the secondary no-argument
 * constructor builds an empty placeholder. When Gson finds a no-argument constructor it uses it,
 * so keys missing from the JSON keep the placeholder values, such as status -1, rather than the
 * primary defaults.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.mvp.sn.models.ProfileData

/**
 * rejectMessage, colorScheme, city, region and country have no defaults, so any direct call to the
 * primary constructor must pass them. The other parameters fall back to their defaults, which
 * differ from the placeholder values: a call that omits allowCalls and allowWhatsapp gets true for
 * both, whereas Parts() sets both to false and status to -1 instead of 0.
 */
data class Parts(
        @SerializedName("title")
        var title: String = "",
        @SerializedName("code")
        val code: String = "",
        @SerializedName("articul")
        val articul: String = "",
        @SerializedName("description")
        var description: String = "",

        @SerializedName("pushedup")
        val pushedup: String = "",
        @SerializedName("lat")
        val lat: Double = 0.0,
        @SerializedName("lon")
        val lon: Double = 0.0,
        @SerializedName("time")
        val time: String = "",
        @SerializedName("status")
        val status: Int = 0,

        @SerializedName("price")
        var price: Int = 0,
        @SerializedName("priceStr")
        val priceStr: String = "",
        @SerializedName("type")
        var type: String = "",
        @SerializedName("viewed")
        val viewed: Int = 0,
        @SerializedName("views")
        val views: Int = 0,
        @SerializedName("images")
        var images: List<Image> = emptyList(),

        @SerializedName("carGenerations")
        var carGenerations: ArrayList<Generation> = ArrayList(),
        @SerializedName("shareUrl")
        val shareUrl: String = "",

        @SerializedName("partsCategory")
        var partsCategory: PartsCategory = PartsCategory(),
        @SerializedName("canLike")
        var canLike: Boolean = false,

        @SerializedName("rejectMessage")
        val rejectMessage: String,
        @SerializedName("allowCalls")
        val allowCalls: Boolean = true,
        @SerializedName("allowWhatsapp")
        val allowWhatsapp: Boolean = true,
        @SerializedName("creator")
        val creator: Creator = Creator(),
        @SerializedName("profile")
        val profile: ProfileData = ProfileData(),
        @SerializedName("serviceCompany")
        val serviceCompany: ServiceCompany = ServiceCompany(),

        @SerializedName("colorScheme")
        val colorScheme: ColorScheme,
        @SerializedName("city")
        var city: City,
        @SerializedName("region")
        var region: Region,
        @SerializedName("phones")
        var phones: List<String> = emptyList(),
        @SerializedName("country")
        var country: Country

) : Serializable {

    // Empty placeholder: status -1 and calls/WhatsApp disabled
    constructor() : this(
            "", "", "", "", "", 0.0, 0.0, "", -1, 0, "", "", 0, 0, ArrayList(), ArrayList<Generation>(), "",
            PartsCategory(), false, "", false, false,
            Creator(),
            ProfileData(),
            ServiceCompany(),
            ColorScheme(), City(),
            Region(0, "", false), ArrayList(), Country(0, "", false)
    )
}

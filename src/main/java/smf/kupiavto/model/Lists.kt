/*
 * Holds one entry of a possibly nested list parsed by Gson. Each JSON key named in @SerializedName
 * fills the matching property, children nests further entries of the same type, and behavior
 * carries a ListsBehaviour value for the entry, SELECTABLE unless the JSON gives another.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R

/**
 * Every property has a default, so Kotlin gives this class a no-argument constructor and keys
 * absent from the JSON keep these values. The yearTo default reads a string resource through
 * AvtoVseApplication.cx, so that must be set before any instance is built.
 */
data class Lists(
    @SerializedName("identifier")
    var identifier: Int = 0,
    @SerializedName("code")
    var code: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("subtitle")
    var subtitle: String = "",
    @SerializedName("displayTitle")
    var displayTitle: String = "",
    @SerializedName("yearFrom")
    var yearFrom: String = "",
    @SerializedName("yearTo")
    var yearTo: String = AvtoVseApplication.cx.resources.getString(R.string.a_nv),

    @SerializedName("title_ru")
    var title_ru: String = "",
    @SerializedName("icon")
    var icon: Icon = Icon(),

    @SerializedName("image_url")
    var image_url: String = "",
    @SerializedName("volume")
    var volume: Double = 0.0,
    @SerializedName("hasChildren")
    var hasChildren: Boolean = false,
    @SerializedName("brand")
    var brand: Brand = Brand(),
    @SerializedName("model")
    var model: Model = Model(),
    @SerializedName("country")
    var country: CountryDto= CountryDto(),
    @SerializedName("children")
    var children: List<Lists> = listOf(),
    @SerializedName("behavior")
    var behavior: ListsBehaviour = ListsBehaviour.SELECTABLE,
    var isChild: Boolean = false,
    var selected: Boolean = false,
    var toggled: Boolean = false,
    var headerTitle:String?=null,
    @SerializedName("id")
    var id: Int = 0,

    )

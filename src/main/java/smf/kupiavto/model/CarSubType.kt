/*
 * Describes a vehicle subtype with icon, cover, titles and brand, decoded by Gson and Serializable
 * for Java serialization.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CarSubType(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("identifier") var identifier: Int = 0,
    @SerializedName("code") var code: String = "",
    @SerializedName("type") var type: String = "AUTOMOBILE",
    @SerializedName("icon") var icon: Image = Image(),
    @SerializedName("cover") var cover: Image = Image(),
    @SerializedName("title") var title: String = "",
    @SerializedName("title_ru") var titleRu: String = "",
    @SerializedName("brand") var brand: Brand = Brand()
): Serializable

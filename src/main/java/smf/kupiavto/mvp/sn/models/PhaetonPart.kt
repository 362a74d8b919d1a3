/*
 * Describes one part listing decoded by Gson, and Serializable requires the nested Image list and
 * ProfileData to be serializable as well when written out.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.model.Image

/**
 * Defaults on every parameter give a no-argument constructor, so keys absent from the JSON keep
 * these values, and the var fields can be changed after decoding.
 */
data class PhaetonPart(
        @SerializedName("title") var title: String = "",
        @SerializedName("carUse") var carUse: String = "", //Применимость
        @SerializedName("recommendation") var recommendation: Int = 0,
        @SerializedName("code") val code: String = "",
        @SerializedName("oem_number") val oem_number: String = "",
        @SerializedName("articleCross") var articleCross: String = "",
        @SerializedName("brandCross") val brandCross: String = "",
        @SerializedName("warehouse") val warehouse: String = "",
        @SerializedName("price") val price: Int = 0,
        @SerializedName("priceStr") val priceStr: String = "",
        @SerializedName("availability") val availability: Int = 0,
        @SerializedName("fullTitle") val fullTitle: String = "",
        @SerializedName("groupName") val groupName: String = "",
        @SerializedName("groupId") val groupId: Int = 0,
        @SerializedName("parentName") val parentName: String = "",
        @SerializedName("parentId") val parentId: Int = 0,
        @SerializedName("images") val images: ArrayList<Image> = arrayListOf(),
        @SerializedName("profile") val profile: ProfileData = ProfileData(),
        @SerializedName("deliveryOptions") val deliveryOptions: String = "",
        var vin: String = ""
) : Serializable

/*
 * Gson maps this block from JSON: a title, a category, an optional icon and company profiles, with
 * totalCount read separately rather than taken from the list size.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import smf.kupiavto.mvp.sn.models.ProfileData

data class ServiceCompanyBlock(
    @SerializedName("title")
    val title: String,
    @SerializedName("businessCategory")
    val businessCategory: PartsCategory,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("companies")
    val companies: List<ProfileData>,
    @SerializedName("icon")
    val icon: Image?
)

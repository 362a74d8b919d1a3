/*
 * Holds one page of services parsed by Gson from a JSON response, along with its paging counters
 * and post counts, plus mutable banner, widget and title fields.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ServicesDataModel (
        @SerializedName("command") val command: String? = "",
        @SerializedName("status") val status: Int? = 0,
        @SerializedName("message") val message: String = "",
        @SerializedName("services") val services: ArrayList<Service>? = null,
        @SerializedName("totalCount") val totalCount: Int? = 0,
        @SerializedName("currentPage") val currentPage: Int? = 0,
        @SerializedName("perPage") val perPage: Int? = 0,
        @SerializedName("needUpdate") val needUpdate: Boolean = false,
        @SerializedName("postCounts") val postCounts: List<PostCount>? = null,
        var bannerIsHiden: Boolean  = true,
        var banner: Notification?,
        var widget: Widget?,
        var title: String = "",
        @SerializedName("avtoClubCategories") var avtoClubCategoriesModel: AvtoClubCategoriesModel? = null
): Serializable

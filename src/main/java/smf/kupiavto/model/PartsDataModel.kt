/*
 * Holds a parts listing response decoded with Gson, where each annotated property reads the JSON
 * key of the same name. The paging counts (totalCount, currentPage, perPage) come with the parts
 * list. The class implements Serializable, so a whole instance can be passed between components.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * banner and widget have no default value, so every constructor call must pass them, even as null.
 * The var properties can be changed after decoding.
 */
data class PartsDataModel(
    @SerializedName(value = "command") val command: String? = "",
    @SerializedName(value = "status") val status: Int? = 0,
    @SerializedName(value = "message") val message: String = "",
    @SerializedName(value = "parts") val parts: ArrayList<Parts>? = null,
    @SerializedName(value = "ex_generation") val ex_generation: CarGeneration? = null,
    @SerializedName(value = "ex_city") val ex_city: City? = null,
    @SerializedName(value = "ex_searchText") val ex_searchText: String? = null,
    @SerializedName(value = "totalCount") val totalCount: Int? = 0,
    @SerializedName(value = "currentPage") val currentPage: Int? = 0,
    @SerializedName(value = "perPage") val perPage: Int? = 0,
    @SerializedName(value = "needUpdate") val needUpdate: Boolean = false,
    @SerializedName(value = "postCounts") val postCounts: List<PostCount>? = null,


    var bannerIsHiden: Boolean = true,
    var banner: Notification?,
    var widget: Widget?,
    var title: String = "",


    @SerializedName(value = "avtoClubCategories") var avtoClubCategoriesModel: AvtoClubCategoriesModel? = null

) : Serializable

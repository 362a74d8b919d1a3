/*
 * Holds one decoded server reply, and Gson maps each SerializedName key onto its field, lists
 * included.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.model.City

/**
 * All parameters have defaults, so Kotlin emits a no-argument constructor and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class PhaetonDataModel(
        @SerializedName("command") val command: String? = "",
        @SerializedName("status") val status: Int? = 0,
        @SerializedName("message") val message: String = "",
        @SerializedName("ex_searchText") val ex_searchText: String = "",
        @SerializedName("phaetonPartsItems") val parts: ArrayList<PhaetonPart> = arrayListOf(),
        @SerializedName("cities") val cities: ArrayList<City> = arrayListOf(),
        @SerializedName("phaetonPartsCategories") val categories: ArrayList<PhaetonPartsCategory> = arrayListOf(),
        @SerializedName("totalCount") val totalCount: Int? = 0
) : Serializable

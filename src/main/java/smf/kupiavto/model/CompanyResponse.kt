/*
 * Maps a reply that carries a single service company instead of a list, together with the same
 * status and paging fields.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * No parameter has a default, so Gson can leave a missing key null despite the non-null Kotlin
 * type.
 */
data class CompanyResponse (
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("serviceCompany")
    val serviceCompany: ServiceCompany,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("currentPage")
    val currentPage: Int,
    @SerializedName("perPage")
    val perPage: Int
): Serializable

/*
 * Gson response shape holding a command string, a numeric status and the list of service
 * companies, none with defaults.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class AvtoClubCategoriesModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("serviceCompanies")
    val serviceCompanies: List<ServiceCompany>
)

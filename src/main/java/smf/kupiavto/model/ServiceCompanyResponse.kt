/*
 * Gson maps a server reply that carries company data in several shapes: flat service companies,
 * two separately keyed lists of blocks, and profiles read from the JSON key "list" into the
 * property profiles.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.mvp.sn.models.ProfileData

/**
 * Paging fields sit beside the lists, and because the class is Serializable, Java serialization of
 * an instance also needs every nested element type to be Serializable.
 */
data class ServiceCompanyResponse(
    @SerializedName("command")
    val command: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("serviceCompanies")
    val serviceCompanies: List<ServiceCompany>,
    @SerializedName("companyBlocks")
    val companyBlocks: List<ServiceCompanyBlock>,
    @SerializedName("list")
    val profiles: List<ProfileData>,
    @SerializedName("serviceCompanyBlocks")
    val serviceCompanyBlock: List<ServiceCompanyBlock>,
    @SerializedName("serviceTags")
    val serviceTags: List<String>,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("currentPage")
    val currentPage: Int,
    @SerializedName("perPage")
    val perPage: Int
): Serializable

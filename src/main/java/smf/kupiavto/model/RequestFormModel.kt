/*
 * Holds a paged server reply built by Gson from JSON, pairing an optional list of service
 * companies with paging counts and a list of form elements.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Only serviceCompanies is nullable, so callers must handle a reply that lacks that list.
 */
data class RequestFormModel(
    @SerializedName("command")
    val command : String,
    @SerializedName ("status")
    val status : Int,
    @SerializedName("serviceCompanies")
    val serviceCompanies : List<ServiceCompany>?,
    @SerializedName("totalCount")
    val totalCount : Int,
    @SerializedName("currentPage")
    val currentPage : Int,
    @SerializedName("perPage")
    val perPage : Int,
    @SerializedName("formElements")
    val formElements: List<FormElement>
)

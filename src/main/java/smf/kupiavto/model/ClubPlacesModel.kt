/*
 * Holds one page of service companies as read by Gson, with the total count and current page for
 * paging, plus command, status, message and backend fields.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * No property has a default, so no no-arg constructor exists; Gson can then build the object
 * without running the constructor.
 */
data class ClubPlacesModel(

	@SerializedName("command")
	val command: String,

	@SerializedName("status")
	val status: Int,

	@SerializedName("serviceCompanies")
	val serviceCompanies: List<ServiceCompany>,

	@SerializedName("totalCount")
	val totalCount: Int,

	@SerializedName("currentPage")
	val currentPage: Int,

	@SerializedName("meesage")
	val message: String,

	@SerializedName("backend")
	val backend: String
) : Serializable

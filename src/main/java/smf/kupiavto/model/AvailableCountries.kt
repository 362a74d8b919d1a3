/*
 * One page of countries from a paged JSON reply, with paging counts.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Fields are vals, so Kotlin code cannot reassign a page once Gson has built it.
 */
data class AvailableCountries(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("countries")
    val countries: List<UserCountry>,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("currentPage")
    val currentPage: Int,
    @SerializedName("perPage")
    val perPage: Int
) : Serializable

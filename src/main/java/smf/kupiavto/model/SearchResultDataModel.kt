/*
 * Holds one page of search results from a Gson-parsed reply: the SearchResultItem list, suggestion
 * text, message, and paging through currentPage, perPage and totalCount.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import smf.kupiavto.mvp.sn.models.SearchResultItem

/**
 * The JSON key searchResults fills items, which starts as an empty list.
 */
data class SearchResultDataModel(
    @SerializedName("command")
    val command: String? = "",
    @SerializedName("status")
    val status: Int? = 0,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("suggestText")
    val suggestText: String = "",
    @SerializedName("searchResults")
    val items: ArrayList<SearchResultItem> = arrayListOf(),
    @SerializedName("totalCount")
    val totalCount: Int? = 0,
    @SerializedName("currentPage")
    val currentPage: Int? = 0,
    @SerializedName("perPage")
    val perPage: Int? = 0
) : Serializable

/*
 * Holds a currency's code, title and symbol, filled by Gson from the matching JSON keys.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R

/**
 * Defaults describe Kazakhstani tenge (KZT, ₸).
 */
data class Currency(
        @SerializedName("code")
        val code: String = "KZT",
        @SerializedName("title")
        val title: String = AvtoVseApplication.cx.resources.getString(R.string.a_tg),
        @SerializedName("symbol")
        val symbol: String = "₸"
) : Serializable

/*
 * Gson model of a VIN check option. All fields have defaults, so fields missing from the JSON keep
 * those values.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import smf.kupiavto.model.Currency

data class VinCheckType(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("price")
    val price: Int = 0,
    @SerializedName("currency")
    val currency: Currency = Currency()
) : Serializable

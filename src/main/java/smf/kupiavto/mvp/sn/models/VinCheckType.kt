package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import smf.kupiavto.model.Currency

/** Вид проверки VIN и её цена (vinCheckPrices) */
data class VinCheckType(
    @SerializedName("identifier") val identifier: Int = 0,
    @SerializedName("code") val code: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("price") val price: Int = 0,
    @SerializedName("priceStr") val priceStr: String = "",
    @SerializedName("currency") val currency: Currency = Currency()
) : Serializable

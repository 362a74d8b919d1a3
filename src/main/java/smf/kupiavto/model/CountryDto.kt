/*
 * Describes a country with its currency, phone code and flag image. The defaults fill in one fixed
 * country when values are missing.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R

/**
 * Building it without a title reads a string resource through AvtoVseApplication.cx, so that
 * context must already be set. Gson may call the no-arg constructor even when the JSON has a
 * title.
 */
data class CountryDto (
    @SerializedName("id")
    val id: Long = 531,

    @SerializedName("code")
    val code: String = "KZT",

    @SerializedName("title")
    val title: String = AvtoVseApplication.cx.resources.getString(R.string.a_kazahstan),

    @SerializedName("currency")
    val currency: Currency = Currency(),
    @SerializedName("phone_code")
    val phone_code: String = "+7",
    @SerializedName("flag")
    val flag: Image = Image()
):Serializable

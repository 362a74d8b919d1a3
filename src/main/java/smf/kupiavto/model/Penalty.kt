/*
 * Holds one penalty record read from JSON by Gson, where each @SerializedName ties a property to
 * its exact JSON key, misspellings such as "Depatment" and "Verdikt" included, so renaming a
 * property is safe but changing a key string is not. It implements java.io.Serializable, so it can
 * be written and restored whole with Java serialization.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The field types must match the JSON: a fractional number in bankFee or toPay fails Gson parsing,
 * while amount takes any number. The flag field has no annotation and defaults to true only when
 * built from Kotlin.
 */
data class Penalty(
    @SerializedName("Id") val id: Int,
    @SerializedName("Depatment") val depatment: String,
    @SerializedName("LastName") val lastName: String,
    @SerializedName("FirstName") val firstName: String,
    @SerializedName("MiddleName") val middleName: String,
    @SerializedName("BirthDay") val birthDay: String,
    @SerializedName("PenaltyDate") val penaltyDate: String,
    @SerializedName("Amount") val amount: Double,
    @SerializedName("FullPenaltyName") val fullPenaltyName: String,
    @SerializedName("GRNZ") val gRNZ: String,
    @SerializedName("PenaltySerial") val penaltySerial: String,
    @SerializedName("PenaltyNum") val penaltyNum: String,
    @SerializedName("Violation") val violation: String,
    @SerializedName("Division") val division: String,
    @SerializedName("Verdikt") val verdikt: String,
    @SerializedName("cantPayReason") val cantPayReason: String,
    @SerializedName("canPay") val canPay: Boolean,
    @SerializedName("bankFee") val bankFee: Int,
    @SerializedName("toPay") val toPay: Int,
    @SerializedName("isPaid") val isPaid: Boolean,
    @SerializedName("receiptUrl") val receiptUrl: String,
    var flag: Boolean = true
) : Serializable

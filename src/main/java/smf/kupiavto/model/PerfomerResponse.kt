/*
 * Holds one performer response parsed by Gson, each property bound to its @SerializedName key;
 * being Serializable, it serializes only if the nested Creator, Car and ServiceCompany types are
 * serializable too.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Property names match the JSON keys except performerRequestCode, which is read from
 * performerRequest_code.
 */
data class PerfomerResponse (

    @SerializedName("identifier") val identifier : Int,
    @SerializedName("descr") val descr : String,
    @SerializedName("created") val created : String,
    @SerializedName("createdFull") val createdFull : String,
    @SerializedName("creator") val creator : Creator,
    @SerializedName("draft") val draft : Boolean,
    @SerializedName("priceStr") val priceStr : String,
    @SerializedName("time") val time : String,
    @SerializedName("code") val code : String,
    @SerializedName("car") val car : Car,
    @SerializedName("performerRequest_code") val performerRequestCode : String,
    @SerializedName("serviceCompany") val serviceCompany : ServiceCompany,
    @SerializedName("viewed") val viewed : Boolean
): Serializable {
}

/*
 * Service visit parsed by Gson, tying a service book and service company to the current mileage,
 * the next service mileage and the work records.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * created stays the raw server string, and no date parsing happens in this class.
 */
data class Visit (
    @SerializedName("code"              ) val code              : String,
    @SerializedName("serviceBook"       ) val serviceBook       : ServiceBook,
    @SerializedName("nextMileage"       ) val nextMileage       : Int,
    @SerializedName("currentMileage"    ) val currentMileage    : Int,
    @SerializedName("created"           ) val created           : String,
    @SerializedName("serviceCompany"    ) val serviceCompany    : ServiceCompany,
    @SerializedName("records"           ) val records           : List<Record>,
)

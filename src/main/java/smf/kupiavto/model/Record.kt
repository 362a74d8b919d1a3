/*
 * Gson-mapped service record holding one ServiceType with title, description, master and created
 * text, plus current and next mileage as integers.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * It has no defaults, so every argument must be supplied.
 */
data class Record(
    @SerializedName("serviceType")
    val serviceType: ServiceType,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("nextMileage")
    val nextMileage: Int,
    @SerializedName("currentMileage")
    val currentMileage: Int,
    @SerializedName("master")
    val master: String,
    @SerializedName("created")
    val created: String
)

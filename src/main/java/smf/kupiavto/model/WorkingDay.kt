/*
 * Describes one working day as Gson reads it: start, end and dinner times as strings, plus three
 * boolean flags.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Defaults give 09:00 to 18:00 with dinner from 13:00 to 14:00 and every flag false.
 */
data class WorkingDay(
        @SerializedName("start")
        var start: String = "09:00",
        @SerializedName("end")
        var end: String = "18:00",
        @SerializedName("dinnerStart")
        var dinnerStart: String = "13:00",
        @SerializedName("dinnerEnd")
        var dinnerEnd: String = "14:00",
        @SerializedName("dayOff")
        var dayOff: Boolean = false,
        @SerializedName("wholeDay")
        var wholeDay: Boolean = false,
        @SerializedName("withoutDinner")
        var withoutDinner: Boolean = false
): Serializable

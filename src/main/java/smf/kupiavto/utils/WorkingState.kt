/*
 * Holds the texts and color integer produced by WorkingDayDetector.detect.
 */
package smf.kupiavto.utils

data class WorkingState(
    var workingTitle: String = "",
    var workingDinner: String = "",
    var workingStatusColor: Int = 0,
    var workingStatusStr: String = ""
)

/*
 * Holds shared string keys, sort field names with one-letter direction codes, notification type
 * strings, four integer indices, a camera permission request code and a picture file name.
 */
package smf.kupiavto.utils

object AppConstants {

    const val QUESTIONS_SUGGESTIONS_KEY = "QuestionsSuggestions"
    const val UPDATE_DIALOG_SHOW = "updateDialogShow"
    const val CAR_IS_SELECTED = "cardIsSelected"
    const val CAR_CODE_SELECTED = "cardCodeSelected"

    const val CAR_LAST_MILEAGE = "carLastMileage"

    val PRICE = "price"
    val YEAR = "year"
    val DATE = "date"
    val ascending = "a"
    val descending = "d"


    const val N_TYPE_WEBVIEW = "webview"
    const val N_TYPE_VIEW_POST = "viewPost"
    const val N_TYPE_CREATE_PERFORMER_REQUEST = "createPerformerRequest"
    const val N_TYPE_OPEN_PENALTIES = "openPenalties"
    const val N_TYPE_OPEN_PENALTIES_SUBSCRIPTION = "openPenaltiesSubscription"
    const val N_TYPE_VIEW_PENALTY = "viewPenalty"
    const val N_TYPE_OPEN_INSURANCE = "openInsurance"
    const val N_TYPE_SERVICE_COMPANY = "viewServiceCompany"

    val MAIN = 0
    val MIX = 1
    val PHOTO = 2
    val FAVORITE = 3


    @JvmField
    val REQUEST_CAMERA_PERMISSION = 1
    @JvmField
    val PIC_FILE_NAME = "pic.jpg"


}

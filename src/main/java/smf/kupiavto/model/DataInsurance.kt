/*
 * Carries the same ten form-field properties as DataInfoModel. The field kind is typed as
 * ListType, and there are no defaults or callbacks, so every argument must be passed.
 */
package smf.kupiavto.model

import java.io.Serializable

data class DataInsurance (
    var command: String?,
    var title: String?,
    var txtValue: String?,
    var key: String?,
    var value: Any?,
    var required: Boolean,
    var type: ListType,
    var isError: Boolean,
    var description: String,
    var hasPhotoHint: Boolean
)  : Serializable {


    /**
     * Omits description and hasPhotoHint.
     */
    override fun toString(): String {
        return ("DataInfoModel(command=" + command + ", title=" + title+ ", hint=" + txtValue
                + ", key=" + key  + ", value="  + value  + ", required=" + required + ", type=" + type
                + ", isError" + isError + ")")
    }


}

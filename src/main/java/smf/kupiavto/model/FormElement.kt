/*
 * Describes one form field parsed from JSON, with "name" read into key, plus mutable fields
 * txtValue, uploadedImage and isError that carry no SerializedName.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * value is typed Any?, so Gson fills it with whatever JSON type arrives.
 */
data class FormElement(

    var command: String = "",

    @SerializedName("type")
    val type: String?,

    @SerializedName("title")
    var title: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("hint_image")
    val hintImage: HintImage?,

    @SerializedName("required")
    val required: Boolean?,

    @SerializedName("datatype")
    val datatype: String?,

    @SerializedName("name")
    var key: String?,

    @SerializedName("value")
    var value: Any?,

    var txtValue: Any?,

    @SerializedName("options")
    val options: List<Option>?,

    var uploadedImage: ArrayList<Value>?,

    var isError: Boolean = false
)

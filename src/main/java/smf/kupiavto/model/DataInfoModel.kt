/*
 * Holds one form field as a mutable, serializable value: key, value, label, hint text, kind
 * number, required and error flags, and optional callbacks. Every primary property has a default,
 * so the secondary constructors and init() fill in only what they get, and the fluent setters
 * return the same instance for chaining.
 */
package smf.kupiavto.model

import java.io.Serializable
import smf.kupiavto.interfaces.MyCallback

/**
 * Only these twelve properties enter equals, hashCode and copy. The first secondary constructor
 * sets command to null rather than the default empty string. The third maps label to title, hint
 * to txtValue, isMandatory to required and subType to description.
 */
data class DataInfoModel(
    var command: String? = "",
    var title: String?  = "",
    var txtValue: String? = "",
    var key: String? = "",
    var value: Any? = null,
    var required: Boolean = false,
    var type: Int = 0,
    var isError: Boolean = false,
    var description: String = "",
    var hasPhotoHint: Boolean = false,
    var cleanCallback: MyCallback?  = null,
    var textChangedCallback: MyCallback? = null
) : Serializable {

    // Конструктор без команды, описания и колбэков
    constructor(
        title: String,
        txtValue: String,
        key: String,
        value: Any?,
        required: Boolean,
        type: Int,
        isError: Boolean
    ) : this(
        command = null,
        title = title,
        txtValue = txtValue,
        key = key,
        value = value,
        required = required,
        type = type,
        isError = isError,
        description = "",
        hasPhotoHint = false
    )

    // Конструктор без колбэков
    constructor(
        command: String,
        title: String,
        txtValue: String,
        key: String,
        value: Any?,
        required: Boolean,
        type: Int,
        isError: Boolean,
        description: String,
        hasPhotoHint: Boolean
    ) : this(
        command = command,
        title = title,
        txtValue = txtValue,
        key = key,
        value = value,
        required = required,
        type = type,
        isError = isError,
        description = description,
        hasPhotoHint = hasPhotoHint,
        cleanCallback = null,
        textChangedCallback = null
    )

    // Поле формы с подписью и подсказкой (CreatePartsDescriptionFragment): подвид поля уходит в описание
    constructor(key: String?, label: String, type: Int, subType: String, hint: String?, value: Any?, isError: Boolean,
                isMandatory: Boolean, mask: String, isDigit: Boolean, onClearText: MyCallback, onChange: MyCallback)
            : this(null, label, hint, key, value, isMandatory, type, isError, subType, false, onClearText, onChange)

    /**
     * Leaves out description, hasPhotoHint and both callbacks, and prints txtValue under the name
     * hint.
     */
    override fun toString(): String {
        return ("DataInfoModel(command=" + command + ", title=" + title+ ", hint=" + txtValue
                + ", key=" + key  + ", value="  + value  + ", required=" + required + ", type=" + type
                + ", isError" + isError + ")")
    }

    // most callers name the error flag `error`
    @set:JvmName("setErrorFlag")
    var error: Boolean
        get() = isError
        set(value) { isError = value }

    companion object {
        /**
         * Returns an instance with every default: empty strings, a null value and callbacks, type
         * 0 and both flags false.
         */
        fun init() = DataInfoModel()
    }

    /**
     * Each setter assigns one property and returns this through apply, so
     * init().setKey("k").setType(2) changes a single object.
     */
    fun setCommand(value: String) = apply { this.command = value }
    fun setDescription(value: String) = apply { this.description = value }
    fun setTitle(value: String) = apply { this.title = value }
    fun setTxtValue(value: String) = apply { this.txtValue = value }
    fun setValue(value: Any?) = apply { this.value = value }
    fun setKey(value: String) = apply { this.key = value }
    fun setRequired(value: Boolean) = apply { this.required = value }
    fun setType(value: Int) = apply { this.type = value }
    /**
     * Writes the same flag as the error property. Kotlin already gives isError's setter the JVM
     * name setError(boolean), so error's setter is renamed setErrorFlag.
     */
    fun setError(value: Boolean) = apply { this.isError = value }
    fun setHasPhotoHint(value: Boolean) = apply { this.hasPhotoHint = value }
}

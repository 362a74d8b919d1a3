/*
 * Wizard page base with validation helpers for completeness checks. Each overload tests one value
 * and returns the result. When the test fails, it also shows the given message as a short toast
 * through the owning ValidatedModel. The extension forms run the same overloads with the value as
 * receiver.
 */
package smf.kupiavto.utils.wizard

import com.tech.freak.wizardpager.model.Page

import java.io.File
import java.util.ArrayList

import smf.kupiavto.model.Value

abstract class ValidatedPage(callbacks: ValidatedModel, title: String): Page(callbacks, title) {

    private val model = callbacks

    fun validate(data: File?, errorMessage: String): Boolean {
        // Fails for a null file and for a path that does not exist on disk.
        val result = data != null && data.exists()
        if (!result) model.showToast(errorMessage)
        return result
    }

    fun validatePhotos(photos: ArrayList<Value>, errorMessage: String): Boolean {
        var result = true
        // Any photo whose code still contains "loading_" fails the whole list, and an empty list
        // passes.
        photos.forEach { if (it.code.contains("loading_")) result = false }
        if (!result) model.showToast(errorMessage)
        return result
    }

    fun validate(data: Value?, errorMessage: String): Boolean {
        val result = data != null
        if (!result) model.showToast(errorMessage)
        return result
    }

    fun validate(data: Boolean, errorMessage: String): Boolean {
        if (!data) model.showToast(errorMessage)
        return data
    }

    fun validate(data: String, errorMessage: String): Boolean {
        val result = data.isNotEmpty()
        if (!result) model.showToast(errorMessage)
        return result
    }

    fun validate(data: Int, errorMessage: String): Boolean {
        // Zero counts as unset: 0 fails and any other value, negatives included, passes.
        val result = data != 0
        if (!result) model.showToast(errorMessage)
        return result
    }

    fun validate(data: Double, errorMessage: String): Boolean {
        // Both 0.0 and -0.0 compare equal to zero here and fail.
        val result = data != 0.toDouble()
        if (!result) model.showToast(errorMessage)
        return result
    }

    // the same checks written after the value: isCompleted() = (city != 0).validate(message)
    @JvmName("validateIt") fun Boolean.validate(errorMessage: String) = validate(this, errorMessage)
    @JvmName("validateIt") fun String.validate(errorMessage: String) = validate(this, errorMessage)
    @JvmName("validateIt") fun Int.validate(errorMessage: String) = validate(this, errorMessage)
}

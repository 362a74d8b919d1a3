/*
 * Rewrites the field after each edit: it keeps only the digits and puts a separator before every
 * group of three counted from the right. A flag makes the watcher ignore the change its own
 * rewrite triggers. The cursor is then moved to the end.
 */
package smf.kupiavto.components

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText

/**
 * Groups the digits of a price by thousands with spaces ("1 500 000"); callers read the digits back.
 */
open class NumberTextWatcher(private val editText: EditText, private val separator: Char = ' ') : TextWatcher {
    /**
     * Needed because replace() fires afterTextChanged again on the same Editable; without it the
     * watcher would re-enter itself.
     */
    private var selfChange = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (selfChange) return
        val formatted = groupThousands(s.toString(), separator)
        if (formatted != s.toString()) {
            selfChange = true
            s.replace(0, s.length, formatted)
            Selection.setSelection(s, s.length)
            selfChange = false
        }
    }

    companion object {
        fun groupThousands(text: String, separator: Char): String {
            // Leading zeros are dropped, so "007" becomes "7".
            val digits = text.filter { it.isDigit() }.trimStart('0')
            // Input of only zeros, such as "000", becomes a single "0"; input with no digits
            // clears the field.
            if (digits.isEmpty()) return if (text.any { it.isDigit() }) "0" else ""
            val result = StringBuilder()
            digits.forEachIndexed { i, c ->
                if (i > 0 && (digits.length - i) % 3 == 0) result.append(separator)
                result.append(c)
            }
            return result.toString()
        }
    }
}

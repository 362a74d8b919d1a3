package smf.kupiavto.components

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText

/**
 * Formats digits typed into a field by a mask such as "###-###-###-###": each '#' takes one digit, the other
 * characters are put between them; input past the last '#' is dropped. Callers read the value back by removing
 * the separators.
 */
object EditTextCustomMask {

    fun insert(editText: EditText, mask: String): TextWatcher = MaskWatcher(mask)

    fun format(text: String, mask: String): String {
        val digits = text.filter { it.isDigit() }
        val result = StringBuilder()
        var next = 0
        for (m in mask) {
            if (next == digits.length) break
            if (m == '#') result.append(digits[next++]) else result.append(m)
        }
        return result.toString()
    }

    private class MaskWatcher(private val mask: String) : TextWatcher {
        private var selfChange = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (selfChange) return
            val formatted = format(s.toString(), mask)
            if (formatted != s.toString()) {
                selfChange = true
                s.replace(0, s.length, formatted)
                Selection.setSelection(s, s.length)
                selfChange = false
            }
        }
    }
}

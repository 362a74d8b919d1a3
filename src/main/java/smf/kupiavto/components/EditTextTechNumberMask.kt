package smf.kupiavto.components

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText

/**
 * Vehicle registration certificate (tech passport) number: a series of letters followed by digits, without
 * spaces, e.g. "AA12345678". Callers take the first two characters as the series and the rest as the number.
 */
object EditTextTechNumberMask {

    /**
     * At most three series letters, and only at the very start.
     */
    private const val MAX_SERIES = 3

    fun insert(editText: EditText): TextWatcher = object : TextWatcher {
        private var selfChange = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            // replace() below fires this watcher again. The flag stops the re-entry.
            if (selfChange) return
            val formatted = format(s.toString())
            if (formatted != s.toString()) {
                selfChange = true
                s.replace(0, s.length, formatted)
                // Keeps the cursor at the end after the text is rewritten.
                Selection.setSelection(s, s.length)
                selfChange = false
            }
        }
    }

    fun format(text: String): String {
        val result = StringBuilder()
        var series = 0
        for (c in text.uppercase()) {
            if (c.isDigit()) {
                result.append(c)
            } else if (c.isLetter() && series < MAX_SERIES && series == result.length) {
                result.append(c)
                series++
            }
        }
        return result.toString()
    }
}

package smf.kupiavto.utils.currencyEditText

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText
import smf.kupiavto.components.NumberTextWatcher

/**
 * Groups the digits of an amount by thousands with commas ("1,500,000"); trimCommaOfString gives the number back.
 */
class NumberTextWatcherForThousand(private val editText: EditText) : TextWatcher {
    private var selfChange = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (selfChange) return
        val formatted = NumberTextWatcher.groupThousands(s.toString(), ',')
        if (formatted != s.toString()) {
            selfChange = true
            s.replace(0, s.length, formatted)
            Selection.setSelection(s, s.length)
            selfChange = false
        }
    }

    companion object {
        /** The digits of a grouped amount; "0" for an empty field. */
        @JvmStatic
        fun trimCommaOfString(string: String): String = string.replace(",", "").ifEmpty { "0" }
    }
}

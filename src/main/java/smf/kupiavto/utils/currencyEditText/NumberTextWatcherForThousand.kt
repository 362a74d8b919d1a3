package smf.kupiavto.utils.currencyEditText

import android.widget.EditText
import smf.kupiavto.components.NumberTextWatcher

/**
 * Groups the digits of an amount by thousands with commas ("1,500,000"); trimCommaOfString gives the number back.
 */
class NumberTextWatcherForThousand(editText: EditText) : NumberTextWatcher(editText, ',') {
    /**
     * trimCommaOfString("1,500,000") gives "1500000". A field of only commas also gives "0".
     */
    companion object {
        /** The digits of a grouped amount; "0" for an empty field. */
        @JvmStatic
        fun trimCommaOfString(string: String): String = string.replace(",", "").ifEmpty { "0" }
    }
}

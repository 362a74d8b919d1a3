package smf.kupiavto.components

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText
import smf.kupiavto.interfaces.MyCallback

/**
 * State registration plate (ГРНЗ) as it is typed: letters and digits are grouped with spaces by the first plate
 * format they can still belong to ("123 ABC 02"), anything that fits no format is dropped. Kazakhstan formats when
 * isKz, else Uzbekistan ("01 A 123 BC"). Callers remove the spaces and check isComplete before looking the car up.
 * In the masks '#' is a digit, '@' a letter, any other character stands for itself.
 */
object EditTextGovNumberMask {

    enum class GRNZTYPE { KZ_INDIVIDUAL, KZ_COMPANY, KZ_INDIVIDUAL_OLD, KZ_COMPANY_OLD, KZ_DIPLOMAT, KZ_NOTRESIDENT, UNKNOWN }

    private val KZ_FORMATS = listOf(
        "### @@@ ##" to GRNZTYPE.KZ_INDIVIDUAL,
        "### @@ ##" to GRNZTYPE.KZ_COMPANY,
        "D ### ##" to GRNZTYPE.KZ_DIPLOMAT,
        "H #### ##" to GRNZTYPE.KZ_NOTRESIDENT,
        "@ ### @@@" to GRNZTYPE.KZ_INDIVIDUAL_OLD,
        "@ ### @@" to GRNZTYPE.KZ_COMPANY_OLD
    )
    private val UZ_FORMATS = listOf(
        "## @ ### @@" to GRNZTYPE.UNKNOWN,
        "## ### @@@" to GRNZTYPE.UNKNOWN
    )

    fun insert(editText: EditText, isKz: Boolean, callback: MyCallback? = null): TextWatcher = object : TextWatcher {
        private var selfChange = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (selfChange) return
            var chars = normalize(s.toString())
            var formatted = format(chars, isKz)
            while (formatted == null) {
                chars = chars.dropLast(1)
                formatted = format(chars, isKz)
            }
            if (formatted != s.toString()) {
                selfChange = true
                s.replace(0, s.length, formatted)
                Selection.setSelection(s, s.length)
                selfChange = false
            }
            callback?.process(formatted)
        }
    }

    fun isComplete(grnz: String?, isKz: Boolean): Boolean = findFormat(normalize(grnz), isKz, true) != null

    fun detectGrnzType(grnz: String?, isKz: Boolean): GRNZTYPE =
        findFormat(normalize(grnz), isKz, true)?.second ?: GRNZTYPE.UNKNOWN

    /** The plate with its spaces, or defaultValue when there is none. */
    fun formatGrnz(grnz: String?, isKz: Boolean, defaultValue: String): String {
        if (grnz.isNullOrBlank()) return defaultValue
        return format(normalize(grnz), isKz) ?: grnz
    }

    private fun normalize(grnz: String?): String = grnz.orEmpty().uppercase().filter { it.isLetterOrDigit() }

    private fun format(chars: String, isKz: Boolean): String? {
        val mask = findFormat(chars, isKz, false)?.first ?: return null
        val result = StringBuilder()
        var next = 0
        for (m in mask) {
            if (next == chars.length) break
            result.append(if (m == ' ') ' ' else chars[next++])
        }
        return result.toString()
    }

    private fun findFormat(chars: String, isKz: Boolean, complete: Boolean): Pair<String, GRNZTYPE>? =
        (if (isKz) KZ_FORMATS else UZ_FORMATS).firstOrNull { fits(chars, it.first.replace(" ", ""), complete) }

    private fun fits(chars: String, mask: String, complete: Boolean): Boolean {
        if (chars.length > mask.length || (complete && chars.length < mask.length)) return false
        return chars.indices.all { i ->
            when (mask[i]) {
                '#' -> chars[i].isDigit()
                '@' -> chars[i].isLetter()
                else -> chars[i] == mask[i]
            }
        }
    }
}

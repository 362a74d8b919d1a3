package smf.kupiavto.components

import android.text.TextWatcher
import android.widget.EditText

/**
 * Phone number after the country code (+7 ...), by a mask such as "### ### ## ##"; callers remove the spaces
 * and put the country code in front.
 */
object EditTextPhoneNumberMask {

    fun insert(editText: EditText, mask: String): TextWatcher = EditTextCustomMask.insert(editText, mask)
}

/*
 * Keeps a FormElement in step with an edit field by copying its text into value and txtValue after
 * each change. Empty text clears both to null.
 */
package smf.kupiavto.mvp.requests.wizard.adapter

import android.text.Editable
import android.text.TextWatcher
import smf.kupiavto.model.FormElement

class CreateRequestFormAdapterLocationViewHolderBindDataClosure internal constructor(private val element: FormElement) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        if (s.toString() != ""){
            element.value = s.toString()
            element.txtValue = s.toString()
        } else {
            element.value = null
            element.txtValue = null
        }
    }
}

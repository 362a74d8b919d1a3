/*
 * Shows the clear link of the parts search header while the text holds any non-whitespace
 * character, and hides it for blank or null text. The link is looked up in the header row on every
 * change.
 */
package smf.kupiavto.mvp.base

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import smf.kupiavto.R

class CommonFilterAdapterViewHolderPartsMiniFilterBindDataClosure : TextWatcher {
    private var view: View? = null

    constructor(view: View) {
        this.view = view
    }

    override fun afterTextChanged(s: Editable?) {
        if (s != null && !s.isBlank()) {
            view!!.findViewById<TextView>(R.id.textViewPartsMiniFilterSearchTxtClear).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.textViewPartsMiniFilterSearchTxtClear).visibility = View.GONE
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}

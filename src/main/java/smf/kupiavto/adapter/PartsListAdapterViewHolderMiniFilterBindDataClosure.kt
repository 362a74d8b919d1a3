/*
 * Shows the clear button of the parts mini-filter search (textViewPartsMiniFilterSearchTxtClear
 * inside view) while the text holds any non-whitespace character. Null, empty or whitespace-only
 * text hides it.
 */
package smf.kupiavto.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import smf.kupiavto.R

class PartsListAdapterViewHolderMiniFilterBindDataClosure(private val view: View) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s?.isBlank() == false)
            view.findViewById<TextView>(R.id.textViewPartsMiniFilterSearchTxtClear).visibility = View.VISIBLE
        else
            view.findViewById<TextView>(R.id.textViewPartsMiniFilterSearchTxtClear).visibility = View.GONE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}

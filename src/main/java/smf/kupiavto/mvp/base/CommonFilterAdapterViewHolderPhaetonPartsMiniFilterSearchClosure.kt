/*
 * Reports the whole search text to the adapter's listener after each edit, including an empty
 * string when the field is cleared; both parts headers attach it to their search field.
 */
package smf.kupiavto.mvp.base

import android.text.Editable
import android.text.TextWatcher

class CommonFilterAdapterViewHolderPhaetonPartsMiniFilterSearchClosure : TextWatcher {

    private val adapter: CommonFilterAdapter

    constructor(adapter: CommonFilterAdapter) {
        this.adapter = adapter
    }

    override fun afterTextChanged(s: Editable?) {
        if(s != null) {
            adapter.listener.searchTextChanged(s.toString())
        }
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

    }

}

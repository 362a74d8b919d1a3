/*
 * Collects failure messages into LiveData that the UI can observe. onFailure forwards each
 * exception's message to setErrorMessage.
 */
package smf.kupiavto.mvp.sn.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.gms.tasks.OnFailureListener

class CommonViewModel : ViewModel(), OnFailureListener {

    private val _errorMessage: MutableLiveData<String> = MutableLiveData()
    val errorMessage: LiveData<String> = _errorMessage

    override fun onFailure(e: java.lang.Exception) {
        setErrorMessage(e.message)
    }

    fun setErrorMessage(message: String?) {
        // A null message is dropped, so an exception without a message leaves the previous error
        // in place.
        if (message != null) _errorMessage.value = message
    }

}

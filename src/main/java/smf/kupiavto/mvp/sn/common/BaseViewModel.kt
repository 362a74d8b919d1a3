/*
 * Base for view models that report failures through a shared listener, with flags for refresh,
 * empty and search state and helpers for growing list LiveData.
 */
package smf.kupiavto.mvp.sn.common

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.gms.tasks.OnFailureListener

abstract class BaseViewModel(protected val onFailureListener: OnFailureListener) : ViewModel() {

    var refreshing = MutableLiveData<Boolean>()
    var empty = MutableLiveData<Boolean>()
    var startedSearch = MutableLiveData<Boolean>()

    operator fun <T> MutableLiveData<ArrayList<T>>.plusAssign(values: List<T>) {
        // A missing list is started empty. The existing list is changed in place and then set
        // again, so observers are notified.
        val value = this.value ?: arrayListOf()
        value.addAll(values)
        this.value = value
    }

    operator fun <T> MutableLiveData<ArrayList<T>>.plusAssign(values: T) {
        val value = this.value ?: arrayListOf()
        // A single item goes in at the front: [b, c] += a gives [a, b, c], while adding a list
        // appends at the end.
        value.add(0, values)
        this.value = value
    }

    fun <T> MutableLiveData<ArrayList<T>>.refresh(){
        // Posts the same list again so observers see changes made to it in place. This works from
        // any thread.
        this.postValue(this.value)
    }


}

package smf.kupiavto.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object LiveDataCounter {
    private val mutableData = MutableLiveData<Int>()
    /**
     * Kept apart from mutableData because postValue applies later, so reading the LiveData back
     * could miss queued increments.
     */
    private var current = 0

    /**
     * Read-only view of the counter for observers.
     */
    val data: LiveData<Int>
        get() = mutableData

    /**
     * Adds [count] to the current value, treating an unset value as 0.
     */
    @Synchronized
    fun incData(count:Int) {

        current += count
        mutableData.postValue(current)
    }
    @Synchronized
    fun setData(count:Int) {

        current = count
        mutableData.postValue(count)
    }
}

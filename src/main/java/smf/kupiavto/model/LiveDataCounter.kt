package smf.kupiavto.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object LiveDataCounter {
    private val mutableData = MutableLiveData<Int>()

    /**
     * Read-only view of the counter for observers.
     */
    val data: LiveData<Int>
        get() = mutableData

    /**
     * Adds [count] to the current value, treating an unset value as 0.
     */
    fun incData(count:Int) {

        val counter = mutableData.value ?: 0
        mutableData.postValue(counter + count)
    }
    fun setData(count:Int) {

        mutableData.postValue(count)
    }
}

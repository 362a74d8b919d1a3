/*
 * Builds a "report" API call for a named statistics event, adds optional parameters through
 * chained param calls, and submits it on the IO scheduler without waiting for or using the result.
 */
package smf.kupiavto.mvp.sn.common

import android.util.Log

import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication

class ReportStats private constructor(name: String) {

    /**
     * The event name is always sent as the "event" parameter.
     */
    private val call = ApiCall("report").addParameter("event", name)

    fun param(name: String, value: Any?): ReportStats {
        // A null value is left out entirely. Numbers and booleans keep their type, and any other
        // value is sent as its toString.
        when (value) {
            null -> Unit
            is Number -> call.addParameter(name, value)
            is Boolean -> call.addParameter(name, value)
            else -> call.addParameter(name, value.toString())
        }
        return this
    }

    /**
     * Each call sends one submission. A failure is only logged, and the success callback does
     * nothing.
     */
    fun send() {
        AvtoVseApplication.statApi.submitStat(call.payload())
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Log.d("network_debug", "report failed: ${it.message}") })
    }

    companion object {
        /**
         * Entry point for a report, for example report("x").param("n", 1).send().
         */
        fun report(name: String) = ReportStats(name)
    }
}

/*
 * Holds one Google Analytics Tracker per Target for the whole process. initialize must run before
 * getInstance, which throws IllegalStateException otherwise. get builds a Tracker the first time a
 * target is asked for and returns the cached one after that.
 */
package smf.kupiavto.helpers

import android.content.Context

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

import smf.kupiavto.R

class AnalyticsTrackers private constructor(private val context: Context) {

    enum class Target {
        APP
    }

    private val trackers = HashMap<Target, Tracker>()

    @Synchronized
    fun get(target: Target): Tracker {
        // Only the first request for a target runs this block; it builds the tracker from
        // R.xml.app_tracker.
        return trackers.getOrPut(target) {
            when (target) {
                Target.APP -> GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker)
            }
        }
    }

    companion object {
        private var sInstance: AnalyticsTrackers? = null

        @Synchronized
        fun initialize(context: Context) {
            // Only the first call creates the instance; contexts passed later are ignored.
            if (sInstance == null) sInstance = AnalyticsTrackers(context)
        }

        @Synchronized
        fun getInstance(): AnalyticsTrackers {
            return sInstance ?: throw IllegalStateException("Call initialize() before getInstance()")
        }
    }
}

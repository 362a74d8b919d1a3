/*
 * Instances come from newInstance with an optional Context. isNetworkAvailable asks
 * ConnectivityManager whether the active network has internet capability. printDifferenceDate
 * turns an end time in GMT+06:00 into the remaining milliseconds and starts a CountdownView with
 * them.
 */
package smf.kupiavto.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import cn.iwgang.countdownview.CountdownView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Network check, the auction countdown and the field view types of the add-car list.
 */
class Config private constructor(private val context: Context?) {

    fun isNetworkAvailable(context: Context?): Boolean {
        // The context argument is used first, then the one given to newInstance; if both are null,
        // or there is no active network, the result is false.
        val cm = (context ?: this.context)?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    // endDate comes as "dd.MM.yyyy HH:mm" in Almaty time
    fun printDifferenceDate(endDate: String?, countdownView: CountdownView) {
        val format = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT+06:00")
        try {
            // Seconds are appended to fit the pattern. A null endDate becomes "null:00", fails to
            // parse, and the countdown is not started.
            val date = format.parse("$endDate:00") ?: return
            // Milliseconds left until the end; an end time already past gives a negative value.
            val different = date.time - Calendar.getInstance().timeInMillis
            Log.i("TIMER_Difference", different.toString())
            countdownView.start(different)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    companion object {
        const val EMPTY_FIELD = 0
        const val LIST = 1
        const val TOGGLE = 2
        const val CHECK = 3
        const val TEXT = 4

        @JvmStatic
        fun newInstance(context: Context?): Config = Config(context)
    }
}

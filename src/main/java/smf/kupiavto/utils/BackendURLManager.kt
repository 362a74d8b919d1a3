/*
 * Keeps two maps over the same five keys, a current index per key (api starts at 1, the rest at 0)
 * and a maximum per key, beside a domain and a change time; pickNextURL only logs the value it is
 * given.
 */
package smf.kupiavto.utils

import android.util.Log

class BackendURLManager {

    private var lastChange : Long = 0
    private val urlMap = HashMap<String, Int>()
    private val urlMapMax = HashMap<String, Int>()
    private val domain = "backend.example"

    init {
        urlMap.put("api", 1)
        urlMap.put("cdn", 0)
        urlMap.put("ws", 0)
        urlMap.put("fs", 0)
        urlMap.put("dict", 0)

        urlMapMax.put("api", 4)
        urlMapMax.put("cdn", 5)
        urlMapMax.put("ws", 5)
        urlMapMax.put("fs", 5)
        urlMapMax.put("dict", 5)
    }

    fun pickNextURL(url: String) {

        Log.d("network_fix", "picking nextUrl for domain ${url}")
    }
}

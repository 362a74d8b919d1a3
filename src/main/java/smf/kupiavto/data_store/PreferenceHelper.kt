/*
 * Gives short access to the default SharedPreferences and writes any supported value through one
 * indexing operator. prefs[key] = value stores the value by its runtime type and commits it with
 * apply, which does not wait for the disk write.
 */
package smf.kupiavto.data_store

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceHelper {

    fun defaultPrefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * A plain function for Java callers, which cannot use the operator form; it does the same
     * write.
     */
    @JvmName("setPreference")
    fun set(prefs: SharedPreferences, key: String, value: Any?) = prefs.set(key, value)

    operator fun SharedPreferences.set(key: String, value: Any?) {
        val editor = edit()
        when (value) {
            // A null value deletes the key instead of storing null.
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            is Set<*> -> editor.putStringSet(key, value.map { it.toString() }.toSet())
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
        editor.apply()
    }
}

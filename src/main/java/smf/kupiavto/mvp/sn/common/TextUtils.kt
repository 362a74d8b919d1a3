/*
 * Declares formatCounter(count: Int) on a companion object, so it is called without an instance.
 */
package smf.kupiavto.mvp.sn.common

class TextUtils {
    companion object {
        fun formatCounter(count: Int) {
        }
    }
}

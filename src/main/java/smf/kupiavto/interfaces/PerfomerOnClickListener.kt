/*
 * Callback contract through which a caller reports the position of a clicked list entry.
 */
package smf.kupiavto.interfaces

interface PerfomerOnClickListener {
    /**
     * Only an Int position is passed; no range is enforced here.
     */
    fun onListClick(position: Int)
}

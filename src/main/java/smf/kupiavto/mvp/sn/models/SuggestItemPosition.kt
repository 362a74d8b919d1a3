/*
 * Placement slots for a suggestion block: top, middle or bottom.
 */
package smf.kupiavto.mvp.sn.models

enum class SuggestItemPosition {
    TOP,
    MIDDLE,
    BOTTOM
}

/*
 * Defines two list selector type constants, SINGLE and MULTIPLE.
 */
package smf.kupiavto.model

enum class ListSelectorType {
    SINGLE,
    MULTIPLE
}

/*
 * Defines three list selector item constants: BRAND, MODEL and GENERATION.
 */
package smf.kupiavto.model

enum class ListSelectorItem {
    BRAND,
    MODEL,
    GENERATION
}

/*
 * Defines the four Kasko status constants, declared in order from NEW through SUCCESS.
 */
package smf.kupiavto.model

enum class KaskoStatus {
    NEW,
    MODERATE,
    REJECTED,
    SUCCESS
}

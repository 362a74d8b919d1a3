/*
 * Enumerates four values; ordinals follow declaration order, starting with UNKNOWN.
 */
package smf.kupiavto.model

enum class Type {
    UNKNOWN,
    IIN,
    BIN,
    FIO
}

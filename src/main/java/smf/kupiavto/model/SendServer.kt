/*
 * Pairs a string key with a value of any type.
 */
package smf.kupiavto.model

data class SendServer(
    val key: String = "",
    val value: Any
)

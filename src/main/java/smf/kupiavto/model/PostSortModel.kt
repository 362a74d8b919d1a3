/*
 * Pairs a displayed sort title with a key and an untyped value.
 */
package smf.kupiavto.model

data class PostSortModel(
    val title: String,
    val key: String,
    val value: Any
)

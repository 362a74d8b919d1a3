/*
 * PoiModel subtype carrying only a dummy flag and no location fields.
 */
package smf.kupiavto.mvp.radar

data class LoadingItem(
    val dummy: Boolean
) : PoiModel()

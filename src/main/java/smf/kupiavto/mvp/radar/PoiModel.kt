/*
 * Empty base type shared by radar list entries such as LoadingItem.
 */
package smf.kupiavto.mvp.radar

abstract class PoiModel {
}

/*
 * Enumerates six feature categories, from COMMON to ADDITIONAL, carrying no data.
 */
package smf.kupiavto.mvp.sn.views.posts.create

enum class FeatureType {

    COMMON, EXTERIOR, INTERIOR, MEDIA, OPTICS, ADDITIONAL

}

/*
 * Holds the same six constants as the parent package's FeatureType, but as a separate type.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy

enum class FeatureType {

    COMMON, EXTERIOR, INTERIOR, MEDIA, OPTICS, ADDITIONAL

}

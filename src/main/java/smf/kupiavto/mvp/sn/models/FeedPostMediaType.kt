/*
 * Two-value enum that marks a post media item as image or video.
 */
package smf.kupiavto.mvp.sn.models

enum class FeedPostMediaType {
    IMAGE, VIDEO
}

/*
 * Tells whether a subscription targets a profile or a feed post tag.
 */
package smf.kupiavto.mvp.sn.models

enum class SubscriptionType {
    PROFILE,
    FEED_POST_TAG
}

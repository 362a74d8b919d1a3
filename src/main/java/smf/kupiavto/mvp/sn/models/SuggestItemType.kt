/*
 * Kinds of content a suggestion block holds; SuggestItem defaults to PROFILE.
 */
package smf.kupiavto.mvp.sn.models

enum class SuggestItemType {
    FEED_POST,
    PROFILE,
    POST,
    POST_BUY,
    POST_EXCHANGE,
    POST_AUCTION,
    COMPANY,
    QUESTION,
    REVIEW,
    PART
}

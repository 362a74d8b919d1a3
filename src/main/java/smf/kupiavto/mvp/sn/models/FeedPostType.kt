/*
 * Three post kinds: plain post, car review and question.
 */
package smf.kupiavto.mvp.sn.models

enum class FeedPostType {
    POST,
    CAR_REVIEW,
    QUESTION
}

/*
 * Categories of top-menu entries; TopMenuItem defaults to POSTS.
 */
package smf.kupiavto.mvp.sn.models

enum class TopMenuItemType {
    POSTS,
    VIN_CHECK,
    RADAR,
    SOS,
    PARTS,
    PENALTIES,
    INSURANCE,
    SERVICES,
    CAR_QUESTIONS,
    CAR_REVIEWS,
    TECHREVIEW
}

/*
 * Tag kinds, from free text to car, place and company references.
 */
package smf.kupiavto.mvp.sn.models

enum class FeedPostTagType {
    TEXT,
    CAR_GENERATION,
    CAR_MODEL,
    CAR_BRAND,
    LOCATION,
    CITY,
    SERVICE_COMPANY
}

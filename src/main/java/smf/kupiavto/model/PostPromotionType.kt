/*
 * Lists the kinds of promotion a PostPromotion can carry.
 */
package smf.kupiavto.model

enum class PostPromotionType{
    AUCTION,
    VIN_REPORT,
    PUSH_UP,
    EXTEND,
    PAINT
}

/*
 * Lists the entry kinds for TopMenu.type, whose default is POSTS.
 */
package smf.kupiavto.model

enum class TopMenuType {
    POSTS,
    VIN_CHECK,
    RADAR,
    CAR_REVIEWS,
    SOS,
    PARTS,
    PENALTIES,
    INSURANCE,
    SERVICES
}

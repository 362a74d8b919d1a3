/*
 * Lists the entry kinds a CommonListContainer can be tagged with, including separate empty and
 * filter variants.
 */
package smf.kupiavto.mvp.base

enum class CommonListType {

    PARTS,
    PHAETON_PARTS,
    PARTS_EMPTY, //когда список пуст
    PARTS_FILTER,
    PHAETON_PARTS_FILTER,
    SERVICES,
    SERVICES_EMPTY, //когда список пуст
    SERVICES_FILTER,
    POSTS_FILTER,
    POSTS_SELL,
    POSTS_NEW_GENERATION,
    POSTS_AUCTION,
    POSTS_EMPTY,
    BANNER,
    REVIEWS_FILTER,
    REVIEWS,
    /**
     * Default tag for a container built without a type.
     */
    NONE

}

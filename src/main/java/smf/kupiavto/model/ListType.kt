/*
 * Defines seven list type constants, declared in order from IMAGE through SIGNATURE.
 */
package smf.kupiavto.model

enum class ListType {
    IMAGE,
    SECTION,
    EDIT_TEXT,
    IIN,
    CHECK_BOX,
    LIST,
    SIGNATURE
}

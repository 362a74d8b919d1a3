/*
 * Names the three selection modes a Lists entry can carry.
 */
package smf.kupiavto.model

enum class ListsBehaviour{SELECT_ONLY_CHILD,SELECTABLE,SELECT_ALL_CHILDREN}

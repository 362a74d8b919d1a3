/*
 * Lists four states: open, closed, under moderation and rejected.
 */
package smf.kupiavto.model

enum class Status {

    OPEN,
    CLOSED,
    MODERATE,
    REJECTED;

}

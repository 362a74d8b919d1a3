/*
 * Holds one outgoing message: recipient and sender ids, room, body, event and mimetype.
 */
package smf.kupiavto.mvp.sn.models

data class SendMessageModel(
        var to: Long,
        var from: Long,
        var room: String,
        var body: String,
        var event: String,
        var mimetype: String
)

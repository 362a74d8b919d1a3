/*
 * Sends chat messages stored locally as unsent over the application's websocket and marks each one
 * as sent when the server acknowledges it. onHandleIntent runs sendMessages on the IntentService
 * worker thread, guarded by a shared flag that is cleared in finally and again in onDestroy.
 */
package smf.kupiavto.service

import android.app.IntentService
import android.content.Intent
import android.util.Log

import com.google.gson.Gson

import io.socket.client.Ack

import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.db.entities.ChatMessage
import smf.kupiavto.mvp.sn.models.SendMessageModel

class ChatMessageService : IntentService("MessagesService") {

    companion object {
        /**
         * Lives in the companion, so it is shared by all instances and readable from other
         * classes.
         */
        var messagesServiceIsRunning = false
    }

    private fun sendMessages() {
        val app = application as AvtoVseApplication

        // Loads rows whose sent value is 0 and emits each one as a "chatevent".
        app.db.chatMessageDao().getBySent(0).forEach { chatMessage ->
            Log.i("websocket", "processing chatMessage: ${chatMessage.body}")
            val json = SendMessageModel(
                chatMessage.room.toLong(),
                chatMessage.from,
                chatMessage.room,
                chatMessage.body,
                chatMessage.event,
                chatMessage.mimetype
            )
            val gson = Gson()
            val jsonStringPost = gson.toJson(json)
            // The model is serialized with Gson and reparsed as a JSONObject, the type passed to
            // emit.
            val jsonObjectPost = JSONObject(jsonStringPost)
            // the message is marked as sent once the server acknowledges it
            app.webSocket.emit("chatevent", jsonObjectPost, Ack { os ->
                app.db.chatMessageDao().updateSent(1, chatMessage.uid)
                // Both updates run in the ack callback, which can fire after onHandleIntent has
                // returned and the flag has been cleared.
                app.chatDataRepository.updateStatus(chatMessage.room.toLong(), chatMessage.myId, 1)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        messagesServiceIsRunning = false
    }

    override fun onHandleIntent(intent: Intent?) {
        // If the flag is already set, the intent is dropped without sending.
        if (!messagesServiceIsRunning) {
            messagesServiceIsRunning = true
            try {
                sendMessages()
            } finally {
                messagesServiceIsRunning = false
            }
        }
    }
}

package smf.kupiavto.db.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/** A chat message written here, kept until the chat server acknowledges it (sent = 1). */
@Entity
public class ChatMessage {
    @PrimaryKey(autoGenerate = true)
    public int uid;
    public long myId;
    public long from;
    public long to;
    public String room;
    public String body = "";
    public String event = "chatevent";
    public String mimetype = "text";
    public int sent;

    public ChatMessage() {
    }

    @Ignore
    public ChatMessage(long myId, int from, String room) {
        this.myId = myId;
        this.from = from;
        this.room = room;
    }
}

/*
 * Room DAO over ChatMessage rows: insert rows, list them by their sent value, and set one row's
 * sent value by uid.
 */
package smf.kupiavto.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import smf.kupiavto.db.entities.ChatMessage;

@Dao
public interface ChatMessageDao {
    @Insert
    void insertAll(ChatMessage... messages);

    @Query("SELECT * FROM ChatMessage WHERE sent = :sent")
    List<ChatMessage> getBySent(int sent);

    /**
     * When no row has the given uid, nothing is changed and no error is raised.
     */
    @Query("UPDATE ChatMessage SET sent = :sent WHERE uid = :uid")
    void updateSent(int sent, int uid);
}

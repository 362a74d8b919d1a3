/*
 * Room database with the single ChatMessage table at schema version 1; chatMessageDao is its one
 * DAO.
 */
package smf.kupiavto.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import smf.kupiavto.db.entities.ChatMessage;

@Database(entities = {ChatMessage.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ChatMessageDao chatMessageDao();
}

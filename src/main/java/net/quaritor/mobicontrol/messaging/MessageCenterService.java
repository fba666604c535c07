/*
 * Stores text messages from the server and reads them back. onTextReceived, called by the bus for
 * TEXT_RECEIVED, passes the text and the current time to add(). add() inserts a row and then posts
 * MESSAGES_CHANGED. getMessages and getMessageById read rows through query(). All database access
 * goes through getDatabase(), which opens the database and creates the table on first use.
 */
package net.quaritor.mobicontrol.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The text messages that the server sent to the device (TEXT_RECEIVED), kept in the messages
 * database with the time they came. Storing one tells the bus (MESSAGES_CHANGED), so a shown
 * message list reloads.
 */
@Singleton
public class MessageCenterService {
    public static final String TEXT_RECEIVED = "net.quaritor.mobicontrol.messages.TEXT_RECEIVED";
    public static final String TEXT = "text";
    public static final String MESSAGES_CHANGED = "net.quaritor.mobicontrol.messages.CHANGED";
    private static final String TABLE = "messages";
    /**
     * Read back by position in query(): 0 is id, 1 is text, 2 is date.
     */
    private static final String[] COLUMNS = {"id", "text", "date"};

    private final Context context;
    private final MessageBus messageBus;
    private SQLiteDatabase database;

    @Inject
    public MessageCenterService(Context context, MessageBus messageBus) {
        this.context = context;
        this.messageBus = messageBus;
    }

    @MessageHandler(@MessageFilter(TEXT_RECEIVED))
    public void onTextReceived(Message message) {
        // The bus delivers this on the main thread, so the insert runs there. A null text is
        // rejected by the NOT NULL column, insertOrThrow then throws, and the bus logs it.
        add(message.getData().getString(TEXT), new Date());
    }

    public MessageEntryItem add(String text, Date date) {
        ContentValues values = new ContentValues();
        values.put("text", text);
        // Stored as milliseconds since the epoch, and query() turns it back into a Date.
        values.put("date", date.getTime());
        long id = getDatabase().insertOrThrow(TABLE, null, values);
        // Posted after the insert, so a list that reloads on MESSAGES_CHANGED sees the new row.
        messageBus.sendMessage(MESSAGES_CHANGED);
        return new MessageEntryItem(String.valueOf(id), text, date);
    }

    /**
     * @return the messages, newest first.
     */
    public List<MessageEntryItem> getMessages() {
        return query(null, null);
    }

    public Optional<MessageEntryItem> getMessageById(String id) {
        List<MessageEntryItem> found = query("id = ?", new String[]{String.valueOf(id)});
        return found.isEmpty() ? Optional.<MessageEntryItem>absent() : Optional.of(found.get(0));
    }

    public void remove(MessageEntryItem item) {
        getDatabase().delete(TABLE, "id = ?", new String[]{item.getId()});
    }

    private List<MessageEntryItem> query(String selection, String[] arguments) {
        List<MessageEntryItem> items = new ArrayList<>();
        // Ties on date go to the higher id first: two messages at the same millisecond with ids 4
        // and 5 come back as 5, then 4. try-with-resources closes the cursor even if reading
        // fails.
        try (Cursor cursor = getDatabase().query(TABLE, COLUMNS, selection, arguments, null, null, "date DESC, id DESC")) {
            while (cursor.moveToNext()) {
                items.add(new MessageEntryItem(cursor.getString(0), cursor.getString(1), new Date(cursor.getLong(2))));
            }
        }
        return items;
    }

    /**
     * synchronized, so two first callers on different threads open the database only once.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            // The database file is named after the table and is private to the app.
            database = context.openOrCreateDatabase(TABLE, Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT NOT NULL, date INTEGER NOT NULL)");
        }
        return database;
    }
}

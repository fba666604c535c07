package net.quaritor.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps one table column between a cursor, an entity and content values.
 */
public interface ColumnMapper {

    void readColumn(Cursor c, Object obj);

    void writeColumn(Object obj, ContentValues values);

    /**
     * Value bound as a SQL argument, such as the id in delete.
     */
    String toSqlValue(Object obj);
}

package net.quaritor.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * EntityMapper for mapping database neccessary columns to entity fields
 *
 * @param <T> entity
 */
public interface EntityMapper<T> {

    /**
     * Creates an empty entity that fromCursor then fills column by column.
     */
    T newInstance();

    T fromCursor(Cursor cursor);

    ContentValues toContentValues(T entity);
}

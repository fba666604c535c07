/*
 * Maps entities to and from table rows column by column: the subclass supplies an empty instance
 * through newInstance, and the TableSchema supplies the columns and their ColumnMappers. Each
 * column that has a mapper is copied between the cursor, the entity and the ContentValues, and
 * columns without a mapper are skipped in both directions.
 */
package net.quaritor.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Map;

public abstract class AbstractEntityMapper<T> implements EntityMapper<T> {
    private final TableSchema schema;

    protected AbstractEntityMapper(final TableSchema schema) {
        this.schema = schema;
    }

    @Override
    public T fromCursor(final Cursor cursor) {
        final T entity = newInstance();
        final Map<String, ColumnMapper> columnMappers = schema.getColumnMappers();

        // Columns are visited in getColumns order, so a mapper that depends on an earlier column
        // sees that column already read.
        for (String column : schema.getColumns()) {
            if (columnMappers.containsKey(column)) {
                columnMappers.get(column).readColumn(cursor, entity);
            }
        }

        return entity;
    }

    @Override
    public ContentValues toContentValues(final T entity) {
        final ContentValues contentValues = new ContentValues();
        final Map<String, ColumnMapper> columnMappers = schema.getColumnMappers();

        for (String column : schema.getColumns()) {
            if (columnMappers.containsKey(column)) {
                columnMappers.get(column).writeColumn(entity, contentValues);
            }
        }

        return contentValues;
    }
}

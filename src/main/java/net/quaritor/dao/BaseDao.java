/*
 * Provides generic access to one table: each find method runs a query through the Database wrapper
 * and passes the cursor to readAll, which maps every row with the EntityMapper and then closes the
 * cursor. save and delete work in the other direction. save uses the mapper's ContentValues, and
 * delete uses the id column's ColumnMapper. queryCursor instead returns an open cursor that its
 * caller must close.
 */
package net.quaritor.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.db.sql.Database;
import net.quaritor.mobicontrol.util.functional.collection.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

/**
 * Generic DAO reading and writing entities of one table described by a {@link TableSchema}.
 *
 * @param <T> entity
 */
public class BaseDao<T> implements Dao<T> {

    public static final String AND_OPERATOR = " AND ";
    private final Database database;
    private final TableSchema schema;
    private final EntityMapper<T> mapper;

    protected BaseDao(final Database database, final EntityMapper<T> mapper, final TableSchema schema) {
        this.database = database;
        this.schema = schema;
        this.mapper = mapper;
    }

    protected static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public Database getDatabase() {
        return database;
    }

    @Override
    public Optional<T> findById(final String id) {
        Optional<T> result;

        // A schema without an id column cannot be searched by id, so this throws an unchecked
        // DaoException before any query runs.
        if (!schema.hasIdField()) {
            throw new DaoException("No ID field for found object");
        }

        // The id is bound as an argument rather than joined into the SQL: id column "uid" and id
        // "7" query "uid = ?" with ["7"].
        final String whereClause = schema.getIdColumn() + " = ?";
        final List<T> results = findWhere(whereClause, id);

        // When several rows match, only the first row in cursor order is returned, and no match
        // gives absent.
        if (results.isEmpty()) {
            result = Optional.absent();
        } else {
            // return first element
            result = Optional.of(results.get(0));
        }
        return result;
    }

    @Override
    public void save(T entity) {
        // Columns without a ColumnMapper are left out of these values, so they are not written.
        final ContentValues values = mapper.toContentValues(entity);

        database.getDatabase().replace(schema.getTableName(), "", values);
    }

    @Override
    public List<T> findAll() {
        return readAll(queryAll());
    }

    @Override
    public List<T> findWhere(final String where, Object... args) {
        // selection arguments are passed to the database as strings
        final List strings = FluentList.from(args).map(new Transformer() {
            @Override
            public Object transform(final Object input) {
                return input.toString();
            }
        }).toList();

        // The strings bind to the ? placeholders of where in order: findWhere("a = ? AND b = ?",
        // 1, "x") binds ["1", "x"].
        return readAll(queryFiltered(where, (String[]) strings.toArray(new String[strings.size()])));
    }

    @Override
    public Cursor queryCursor(final String[] columns, final String selection, Object... args) {
        final List strings = FluentList.from(args).map(new Transformer() {
            @Override
            public Object transform(final Object input) {
                return input.toString();
            }
        }).toList();

        // Unlike findWhere, this returns the cursor unread and open, and the caller is responsible
        // for closing it.
        return queryColumns(columns, selection, (String[]) strings.toArray(new String[strings.size()]));
    }

    @Override
    public void delete(T entity) {
        final String idColumn = schema.getIdColumn();
        // The id value comes from the ColumnMapper of the id column, so the schema must map that
        // column.
        final ColumnMapper columnMapper = schema.getColumnMappers().get(idColumn);

        final String WHERE_CLAUSE = idColumn + " = ?";
        final String[] WHERE_ARGS = new String[]{columnMapper.toSqlValue(entity)};

        getDatabase().getDatabase().delete(schema.getTableName(), WHERE_CLAUSE, WHERE_ARGS);
    }

    public TableSchema getSchema() {
        return schema;
    }

    /**
     * Takes ownership of the cursor: rows are mapped in cursor order, and the finally block closes
     * the cursor even when fromCursor throws.
     */
    protected List<T> readAll(final Cursor cursor) {
        final List<T> entities = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                entities.add(mapper.fromCursor(cursor));
            }
        } finally {
            closeCursor(cursor);
        }

        return entities;
    }

    /**
     * The trailing nulls leave grouping, having and ordering unset.
     */
    protected Cursor queryColumns(final String[] columns, final String selection, final String... selectionArgs) {
        return database.getDatabase().query(schema.getTableName(), columns, selection, selectionArgs, null, null, null);
    }

    protected Cursor queryFiltered(final String selection, final String... selectionArgs) {
        // A null column list fetches every column, so fromCursor can read any mapped column.
        return database.getDatabase().query(schema.getTableName(), null, selection, selectionArgs, null, null, null);
    }

    protected Cursor queryAll() {
        return database.getDatabase().query(schema.getTableName(), null, null, null, null, null, null);
    }
}

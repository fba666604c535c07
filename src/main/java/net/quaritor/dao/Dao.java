/*
 * Declares data access for one entity type: lookup by id, filtered and full reads, raw cursor
 * queries, save and delete.
 */
package net.quaritor.dao;

import android.database.Cursor;

import com.google.common.base.Optional;

import java.util.List;

/**
 * DAO class for saving and loading generic entity.
 */
public interface Dao<T> {
    Cursor queryCursor(final String[] columns, final String selection, final Object... args);

    List<T> findWhere(String where, Object... args);

    void save(final T object);

    Optional<T> findById(String itemId);

    void delete(T entity);

    List<T> findAll();
}

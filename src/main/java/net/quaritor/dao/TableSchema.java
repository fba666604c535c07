/*
 * Describes one table: its name, an optional id column, its ordered columns and a mapper for each
 * column.
 */
package net.quaritor.dao;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface TableSchema {
    String getTableName();

    boolean hasIdField();

    @Nullable
    String getIdColumn();

    List<String> getColumns();

    Map<String, ColumnMapper> getColumnMappers();
}

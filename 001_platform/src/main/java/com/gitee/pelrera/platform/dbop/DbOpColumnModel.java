/*
 * Immutable pair of a column name and its value, both kept as strings, fixed at construction and
 * exposed only through getters.
 */
package com.gitee.pelrera.platform.dbop;

public class DbOpColumnModel {

    private final String columnName;
    private final String columnValue;

    public DbOpColumnModel(String columnName, String columnValue) {
        this.columnName = columnName;
        this.columnValue = columnValue;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnValue() {
        return columnValue;
    }
}

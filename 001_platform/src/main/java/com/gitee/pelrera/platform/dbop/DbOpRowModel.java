/*
 * Mutable holder for one row: a numeric row index plus its list of column name/value pairs, set
 * and read through plain accessors.
 */
package com.gitee.pelrera.platform.dbop;

import java.util.List;

public class DbOpRowModel {

    private long rowIndex;
    private List<DbOpColumnModel> columns;

    public long getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(long rowIndex) {
        this.rowIndex = rowIndex;
    }

    public List<DbOpColumnModel> getColumns() {
        return columns;
    }

    /**
     * Keeps the given list reference; columns stays null until this is called.
     */
    public void setColumns(List<DbOpColumnModel> columns) {
        this.columns = columns;
    }
}

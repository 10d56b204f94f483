/*
 * Request form that adds paging parameters to the inherited request number; both are plain longs
 * that default to zero and are not range-checked.
 */
package com.gitee.pelrera.utils.base;

public class BasePageForm extends BaseForm {

    private long pageIndex;
    private long pageSize;

    public long getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(long pageIndex) {
        this.pageIndex = pageIndex;
    }

    public long getPageSize() {
        return pageSize;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }
}

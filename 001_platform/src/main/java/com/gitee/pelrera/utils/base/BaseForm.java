/*
 * Base request form carrying a settable request number, under the IBaseForm marker interface.
 */
package com.gitee.pelrera.utils.base;

public class BaseForm implements IBaseForm {

    private String requestNo;

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }
}

/*
 * Unchecked exception tied to an IResponseCodeMsg: that object's message becomes the exception
 * message, its code is read back through getCode, and a developer detail travels alongside.
 */
package com.gitee.pelrera.utils.exception;

import com.gitee.pelrera.utils.base.IResponseCodeMsg;

public class BizException extends RuntimeException {

    private final IResponseCodeMsg responseCodeMsg;
    private final String developMsg;

    public BizException(IResponseCodeMsg responseCodeMsg, String developMsg) {
        // A null responseCodeMsg fails here with a NullPointerException.
        super(responseCodeMsg.getMessage());
        this.responseCodeMsg = responseCodeMsg;
        this.developMsg = developMsg;
    }

    public Integer getCode() {
        return responseCodeMsg.getCode();
    }

    public String getDevelopMsg() {
        return developMsg;
    }

    public IResponseCodeMsg getResponseCodeMsg() {
        return responseCodeMsg;
    }
}

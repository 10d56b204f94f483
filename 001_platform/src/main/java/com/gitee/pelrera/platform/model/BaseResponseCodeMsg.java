/*
 * Fixed set of numeric codes with user-facing messages, exposed through IResponseCodeMsg so that a
 * BizException can carry the code and message together.
 */
package com.gitee.pelrera.platform.model;

import com.gitee.pelrera.utils.base.IResponseCodeMsg;

public enum BaseResponseCodeMsg implements IResponseCodeMsg {

    SUCCESS(0, "成功"),
    ERROR(500, "系统异常"),
    ASSERT_FAILED(400, "参数校验失败");

    private final Integer code;
    private final String message;

    BaseResponseCodeMsg(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}

/*
 * Contract for a numeric code paired with a message, consumed by BizException.
 */
package com.gitee.pelrera.utils.base;

public interface IResponseCodeMsg {

    Integer getCode();

    String getMessage();
}

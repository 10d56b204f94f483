/*
 * BizException subtype that adds nothing but its own type, so it can be caught or matched
 * separately.
 */
package com.gitee.pelrera.utils.exception;

import com.gitee.pelrera.utils.base.IResponseCodeMsg;

public class SysException extends BizException {

    public SysException(IResponseCodeMsg responseCodeMsg, String developMsg) {
        super(responseCodeMsg, developMsg);
    }
}

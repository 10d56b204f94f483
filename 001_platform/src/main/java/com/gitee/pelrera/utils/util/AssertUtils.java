/*
 * Precondition helpers that throw AssertException with the given user and developer messages when
 * the condition is false, and return silently otherwise; both methods behave identically.
 */
package com.gitee.pelrera.utils.util;

import com.gitee.pelrera.utils.exception.AssertException;

public class AssertUtils {

    /**
     * 接口入参校验, 不满足时抛 AssertException
     */
    public static void assertRestFormLegal(boolean legal, String message, String developMsg) {
        if (!legal) {
            throw new AssertException(message, developMsg);
        }
    }

    /**
     * 上下文参数校验, 不满足时抛 AssertException
     */
    public static void assertContextParaLegal(boolean legal, String message, String developMsg) {
        if (!legal) {
            throw new AssertException(message, developMsg);
        }
    }
}

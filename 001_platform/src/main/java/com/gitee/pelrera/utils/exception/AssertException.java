/*
 * Unchecked exception carrying a message plus a separate developer detail string; AssertUtils
 * throws it when a check fails.
 */
package com.gitee.pelrera.utils.exception;

public class AssertException extends RuntimeException {

    private final String developMsg;

    public AssertException(String message, String developMsg) {
        super(message);
        this.developMsg = developMsg;
    }

    public String getDevelopMsg() {
        return developMsg;
    }
}

/*
 * Stores and reads a trace value under one fixed key in the SLF4J MDC, which holds values per
 * thread.
 */
package com.gitee.pelrera.utils.util;

import org.slf4j.MDC;

public class MdcUtils {

    public static final String LOG_TRACE = "logTrace";

    public static void setLogTrace(String logTrace) {
        MDC.put(LOG_TRACE, logTrace);
    }

    public static String getLogTrace() {
        return MDC.get(LOG_TRACE);
    }
}

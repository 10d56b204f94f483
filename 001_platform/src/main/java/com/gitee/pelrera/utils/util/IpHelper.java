/*
 * Returns the local host's address as text, falling back to the literal unknown on any Throwable,
 * including Errors.
 */
package com.gitee.pelrera.utils.util;

import java.net.InetAddress;

public class IpHelper {

    /**
     * @return 本机地址, 取不到时为 unknown
     */
    public static String getIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Throwable t) {
            return "unknown";
        }
    }
}

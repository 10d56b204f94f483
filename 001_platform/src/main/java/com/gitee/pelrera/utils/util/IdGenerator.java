/*
 * Produces digit-only strings from the local clock and per-thread random digits.
 */
package com.gitee.pelrera.utils.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public class IdGenerator {

    /**
     * @return 20位: yyMMddHHmmssSSS + 5位随机数
     */
    public static String generatorId20WithRandom5() {
        // A fresh formatter is made on each call because SimpleDateFormat isn't thread-safe; 15
        // time digits plus 5 random digits make 20 characters.
        return new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()) + randomDigits(5);
    }

    /**
     * @return 6位随机数
     */
    public static String random6() {
        return randomDigits(6);
    }

    private static String randomDigits(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each step appends one digit from 0 to 9, so leading zeros are kept.
            sb.append(ThreadLocalRandom.current().nextInt(10));
        }
        return sb.toString();
    }
}

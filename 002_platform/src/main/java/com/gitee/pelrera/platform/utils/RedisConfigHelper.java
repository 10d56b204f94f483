/*
 * Keeps config values and Y/N switches in Redis behind static methods: reads fall back to a caller
 * default, and writes return the value read back. The static facade is filled in by Spring setter
 * injection, so these methods work only after this bean is created with a RedisFacade available.
 */
package com.gitee.pelrera.platform.utils;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description : 开关管理
 **/
@Component
public class RedisConfigHelper {

    private static final Logger log = LoggerFactory.getLogger(RedisConfigHelper.class);

    /**
     * Static so the static methods can reach the injected facade.
     */
    private static RedisFacade redisFacade;

    @Autowired(required = false)
    public void setRedisFacade(RedisFacade redisFacade) {
        RedisConfigHelper.redisFacade = redisFacade;
    }


    /**
     * @Description : 获取配置
     **/
    public static String getValue(String configKey, String defaultConfigValue) {
        String cache = redisFacade.getCache(configKey, true);
        // Logs when a stored value overrides the default. For example, isOpen with default true
        // passes default Y, and a stored N is logged and wins.
        if (cache != null && !StringUtils.equals(defaultConfigValue, cache)) {
            log.info("RedisConfigHelper defaultConfigValue need to fixed configKey = {}  defaultConfigValue = {} cacheCurrent = {}", configKey, defaultConfigValue, cache);
        }
        // Only a missing key (null) falls back to the default.
        return cache == null ? defaultConfigValue : cache;
    }

    /**
     * @Description : 设置配置
     **/
    public static String setValue(String configKey, String configValue, int expireMinutes) {
        // The previous value is read without logging, only to show the old-to-new change in the
        // log line below.
        String cacheCurrent = redisFacade.getCache(configKey, false);
        String cacheNew = redisFacade.setCache(configKey, configValue, expireMinutes, TimeUnit.MINUTES, false);
        log.info("RedisConfigHelper setValue configKey = {} configValue {} -> {}", configKey, cacheCurrent, cacheNew);
        return cacheNew;
    }

    /**
     * @Description : 设置配置 过期时间 20天
     **/
    public static String setValueExpire20Days(String configKey, String configValue) {
        // 60 * 24 * 20 = 28800 minutes, which is 20 days.
        return RedisConfigHelper.setValue(configKey, configValue, 60 * 24 * 20);
    }

    /**
     * @Description : 获取开关状态
     **/
    public static boolean isOpen(String switchKey, boolean isOpenDefault) {
        String value = getValue(switchKey, isOpenDefault ? "Y" : "N");
        return StringUtils.equals(value, "Y");
    }

    /**
     * @Description : 设置开关状态
     **/
    public static boolean setSwitchStatus(String switchKey, boolean isOpen, int expireMinutes) {
        String value = RedisConfigHelper.setValue(switchKey, isOpen ? "Y" : "N", expireMinutes);
        // True only if the value read back after the write is Y, not merely because isOpen was
        // true.
        return StringUtils.equals(value, "Y");
    }


    /**
     * @Description : 设置开关状态 过期时间20天
     **/
    public static boolean setSwitchStatusExpire20Days(String switchKey, boolean isOpen) {
        return RedisConfigHelper.setSwitchStatus(switchKey, isOpen, 60 * 24 * 20);
    }
}

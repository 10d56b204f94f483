/*
 * Wraps string get, set and delete on StringRedisTemplate and prefixes every key with app.env plus
 * "_platform_" through buildKey. As a result, the same logical key under different environments
 * maps to different Redis keys. On startup it logs the host IP, the environment and the platform
 * jar compile time.
 */
package com.gitee.pelrera.platform.utils;

import com.gitee.pelrera.platform.PlatformJarCompiler;
import com.gitee.pelrera.utils.util.IpHelper;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Component;

@Component
public class RedisFacade {

    private static final Logger log = LoggerFactory.getLogger(RedisFacade.class);

    public static String REDIS_APP_KEY = "_platform_";

    /**
     * Not required, so the bean starts without Redis, but then the field is null and any cache
     * call throws NullPointerException.
     */
    @Autowired(required = false)
    private StringRedisTemplate stringRedisTemplate;

    @Value("${app.env}")
    private String env;

    /**
     * Resolved once when the class loads and shared by all instances.
     */
    private static String IP = IpHelper.getIP();


    @PostConstruct
    private void postConstruct() {
        log.info(" startup 启动 restart 【{}】 █████████████████████████████████████████████  ENV = {}  █████████████████████████████████████████████", IP, env);
        log.info("PlatformJarCompiler version = {}", PlatformJarCompiler.compileTime);
    }


    /**
     * Example: env "dev" and key "user:1" give "dev_platform_user:1".
     */
    public String buildKey(String key) {
        return env + REDIS_APP_KEY + key;
    }

    /**
     * @return 写入后从缓存读回的值
     */
    public String setCache(String key, String value, long time, TimeUnit unit) {
        return setCache(key, value, time, unit, true);
    }

    /**
     * @return 写入后从缓存读回的值
     */
    public String setCache(String key, String value, long time, TimeUnit unit, boolean logEnabled) {
        // The value is written with its expiry and then read back in a separate call. The returned
        // string is that read, which is null if the key expired or was deleted in between.
        key = buildKey(key);
        ValueOperations<String, String> stringStringValueOperations = stringRedisTemplate.opsForValue();
        stringStringValueOperations.set(key, value, time, unit);
        String result = stringStringValueOperations.get(key);
        if (logEnabled) {
            log.info("██ setCache {} ----> {}", key, value);
        }
        return result;
    }

    public String getCache(String key) {
        return getCache(key, true);
    }

    public String getCache(String key, boolean logEnabled) {
        key = buildKey(key);

        ValueOperations<String, String> stringStringValueOperations = stringRedisTemplate.opsForValue();
        // Null when the prefixed key does not exist or has expired.
        String result = stringStringValueOperations.get(key);
        if (logEnabled) {
            log.info("====██==== getCache {} ====> {}", key, result);
        }

        return result;
    }

    public void deleteCache(String key) {
        // Callers pass the same unprefixed key they gave setCache, because the prefix is added
        // here.
        key = buildKey(key);
        stringRedisTemplate.delete(key);
    }


}

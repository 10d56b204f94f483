/*
 * Provides a simple Redis mutual-exclusion lock. lock sets an env-prefixed key only if it is
 * absent, with an expiry. unlock deletes the key only if it still holds the caller's value, so
 * callers should pass the same unique value to both calls.
 */
package com.gitee.pelrera.platform.utils;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.stereotype.Component;

@Component
public class RedisLockUtils {

    private static final Logger log = LoggerFactory.getLogger(RedisLockUtils.class);
    /**
     * Runs compare-and-delete atomically on the Redis server, returning 1 when the key was deleted
     * and 0 otherwise.
     */
    private static final RedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    @Value("${app.env}")
    private String env;

    @Autowired(required = false)
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * There is no separator after env: env prod and key job give prodredis_lock_job.
     */
    public String buildKey(String key) {
        return env + "redis_lock_" + key;
    }


    /**
     * 设置一个key
     * <p>
     * 先检查是否存在key，如果不存在则设置key的值，并设置过期时间，否则返回false
     * 若key存在则返回false，否则返回真
     * 原子性，不可分割，也就避免了超时设置的原子性问题(例如多线程同时访问时，上一个线程被挂起导致没设置到，而下一个线程直接又进行设置，那么第一个线程就不知道自己是否获取到了锁)
     */
    public boolean lock(String key, String value, Long expireTimeSeconds) {
        if (null == expireTimeSeconds) {
            // 默认 1分钟
            expireTimeSeconds = 60L;
        }
        String buildKey = buildKey(key);
        // setIfAbsent with a timeout sets the value and the expiry in one step; a null reply
        // counts as not acquired.
        boolean result = Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(buildKey, value, expireTimeSeconds, TimeUnit.SECONDS));
        if (result) {
            log.info("[redisTemplate redis]获得锁 缓存  key:{} ", key);
        }
        return result;
    }

    /**
     * 删除一个key，仅当其值仍为加锁时的 value（锁未过期且未被他人取得）
     */
    public boolean unlock(String key, String value) {
        String buildKey = buildKey(key);
        // Only a reply of 1 counts as released, so an expired lock or one now held under another
        // value returns false.
        boolean result = Long.valueOf(1L).equals(redisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(buildKey), value));
        if (result) {
            log.info("[redisTemplate redis]释放锁 缓存  key:{}", key);
        }
        return result;
    }
}

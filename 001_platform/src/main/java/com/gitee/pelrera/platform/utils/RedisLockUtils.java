/*
 * Redis-based mutual exclusion. lock stores the caller's value as an owner token under
 * "redis_lock_" + env + key only if that key is absent, with an expiry. unlock deletes the key
 * only when the stored token still matches, so a caller whose lock expired cannot remove a lock
 * another caller has taken since.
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
     * Compare and delete run in a single script, so no other client can change the key between
     * them; it returns 1 when deleted and 0 otherwise.
     */
    private static final RedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    @Value("${app.env}")
    private String env;

    @Autowired(required = false)
    private RedisTemplate redisTemplate;

    /**
     * @param expireTimeSeconds 超时时间 单位 秒，为空时默认 60 秒
     * @return true 获取到锁 false 未获取到锁
     */
    public boolean lock(String key, String value, Long expireTimeSeconds) {
        if (null == expireTimeSeconds) {
            expireTimeSeconds = 60L;
        }
        // There is no separator, so env "dev" and key "order1" lock "redis_lock_devorder1". A null
        // reply from setIfAbsent counts as not acquired.
        boolean result = Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent("redis_lock_" + env + key, value, expireTimeSeconds, TimeUnit.SECONDS));
        if (result) {
            log.info("[redisTemplate redis]获得锁 缓存  key:{} ", key);
        }
        return result;
    }

    public boolean unlock(String key, String value) {
        // False when the key is gone, for example expired, or holds a different value.
        boolean result = Long.valueOf(1L).equals(redisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList("redis_lock_" + env + key), value));
        if (result) {
            log.info("[redisTemplate redis]释放锁 缓存  key:{}", key);
        }
        return result;
    }
}

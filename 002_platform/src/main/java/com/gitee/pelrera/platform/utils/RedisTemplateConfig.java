/*
 * Registers a RedisTemplate bean bound to the container's connection factory, with keys written as
 * plain strings and values left to the template's default serializer.
 */
package com.gitee.pelrera.platform.utils;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * RedisFacade、RedisLockUtils 注入的 RedisTemplate<String, Object>, key 为字符串
 */
@Configuration
public class RedisTemplateConfig {

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        // Only the key serializer is set; values and hash keys keep the RedisTemplate defaults,
        // which are applied when Spring initializes the bean.
        redisTemplate.setKeySerializer(RedisSerializer.string());
        return redisTemplate;
    }
}

/*
 * DbOpExecutor subclass whose authorization check passes only for user ids listed in the
 * example.dbop.users property.
 */
package com.gitee.pelrera.example;

import com.gitee.pelrera.platform.dbop.DbOpExecutor;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 只允许 example.dbop.users 中的用户执行
 */
@Service
public class ExampleDbOpExecutor extends DbOpExecutor {

    @Value("${example.dbop.users}")
    private List<String> users;

    @Override
    protected boolean validateAuth(String userId) {
        // Exact string match against the configured list.
        return users.contains(userId);
    }
}

/*
 * Boots a minimal Spring context against an in-memory H2 database and checks the platform's pieces
 * end to end: the two-step SQL executor, the Redis lock, the environment holder and the exception
 * advice. Each SQL request is a JSON operation encrypted with a date-derived password. The first
 * call parks it and returns an executeId, and only a second call carrying that id runs it. The
 * lock test clears key k itself, so it does not depend on what earlier runs left in the store.
 */
package com.gitee.pelrera.platform;

import com.gitee.pelrera.platform.base.BaseExceptionAdvice;
import com.gitee.pelrera.platform.dbop.DbOpExecuteModel;
import com.gitee.pelrera.platform.dbop.DbOpExecutor;
import com.gitee.pelrera.platform.model.ApiResult;
import com.gitee.pelrera.platform.model.BaseResponseCodeMsg;
import com.gitee.pelrera.platform.utils.EnvHelper;
import com.gitee.pelrera.platform.utils.RedisLockUtils;
import com.gitee.pelrera.utils.exception.BizException;
import com.gitee.pelrera.utils.util.TimeFormatter;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The INIT clause creates the demo table when the in-memory database first opens, and app.env is
 * the value EnvHelper.ENV is checked against below.
 */
@SpringBootTest(properties = {"app.env=test001",
        "spring.datasource.url=jdbc:h2:mem:p001;INIT=CREATE TABLE IF NOT EXISTS demo(id INT PRIMARY KEY, score INT)"})
class PlatformTest {

    @SpringBootApplication
    static class App {
        @Bean
        DbOpExecutor adminExecutor() {
            return new DbOpExecutor() {
                @Override
                protected boolean validateAuth(String userId) {
                    return "admin".equals(userId);
                }
            };
        }
    }

    @Autowired
    private DbOpExecutor adminExecutor;

    @Autowired
    private RedisLockUtils redisLockUtils;

    // Encrypts with jasypt's default PBE settings and uses the formatted current date as the
    // password, so the ciphertext depends on the day the test runs.
    private static String mi(String json) {
        StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setPassword(TimeFormatter.formatCurrentDate());
        return encryptor.encrypt(json);
    }

    // Builds the JSON object without its closing brace, so a caller can close it at once or append
    // an executeId field first.
    private static String op(String executeType, String finalSql) {
        return "{\"executeType\":\"" + executeType + "\",\"finalSql\":\"" + finalSql + "\"";
    }

    // The first call must come back parked, with a message starting with 没执行 plus the type and a
    // 20-character executeId. The second call resends the same operation with that id, and its
    // result is returned.
    private DbOpExecuteModel twice(String executeType, String finalSql) {
        DbOpExecuteModel parked = adminExecutor.execute("admin", mi(op(executeType, finalSql) + "}"));
        assertTrue(parked.getResultMsg().startsWith("没执行" + executeType));
        assertEquals(20, parked.getExecuteId().length());
        return adminExecutor.execute("admin", mi(op(executeType, finalSql) + ",\"executeId\":\"" + parked.getExecuteId() + "\"}"));
    }

    @Test
    void secondCallRunsParkedSql() {
        assertEquals("执行insert了！！！！！！！！！！！", twice("insert", "insert into demo values (1, 90), (2, 80)").getResultMsg());
        // Rows 1 and 2 were inserted above, so result index 1 is id 2, and its column index 1 is
        // score 80.
        DbOpExecuteModel select = twice("select", "select * from demo where id > 0");
        assertEquals(2, select.getExecuteResultRowCount());
        assertEquals("80", select.getExecuteResultValues().get(1).getColumns().get(1).getColumnValue());
        // The self-join pairs a.id 2 with b.id 1, so column index 1 holds b.score, which is 90.
        DbOpExecuteModel join = twice("select", "select a.score, b.score from demo a join demo b on a.id = b.id + 1 where a.id = 2");
        assertEquals("90", join.getExecuteResultValues().get(0).getColumns().get(1).getColumnValue());
    }

    @Test
    void refusesUnknownUserAndSelectWithoutWhere() {
        assertEquals("未执行（auth）", adminExecutor.execute("guest", mi(op("insert", "insert into demo values (3, 70)") + "}")).getResultMsg());
        // A select with no where clause is refused as illegal even for admin.
        assertEquals("未执行（illegal）", adminExecutor.execute("admin", mi(op("select", "select * from demo") + "}")).getResultMsg());
    }

    @Test
    void lockRefusesHeldKeyUntilUnlock() {
        // Clears any lock left on k so the first lock call below starts from a free key.
        redisLockUtils.unlock("k", "v");
        assertTrue(redisLockUtils.lock("k", "v", null));
        // A held key is refused even with a timeout, and unlocking with a different value leaves
        // it held until the matching value is given.
        assertFalse(redisLockUtils.lock("k", "v", 60L));
        assertFalse(redisLockUtils.unlock("k", "other"));
        assertTrue(redisLockUtils.unlock("k", "v"));
        assertTrue(redisLockUtils.lock("k", "v", 60L));
        redisLockUtils.unlock("k", "v");
    }

    @Test
    void envIsSetAndAdviceMapsExceptions() {
        assertEquals("test001", EnvHelper.ENV);
        assertFalse(EnvHelper.ISPRD);
        BaseExceptionAdvice advice = new BaseExceptionAdvice();
        ApiResult biz = advice.handleBizException(new BizException(BaseResponseCodeMsg.ASSERT_FAILED, "dev"));
        assertEquals(BaseResponseCodeMsg.ASSERT_FAILED.getCode(), biz.getCode());
        assertEquals("dev", biz.getDevelopMsg());
        ApiResult error = advice.handleException(new IllegalStateException());
        assertFalse(error.isSuccess());
        assertEquals(BaseResponseCodeMsg.ERROR.getCode(), error.getCode());
    }
}

/*
 * Drives the example application through its /dbop HTTP endpoint with MockMvc and checks the Redis
 * helpers it wires up. Each request posts a form whose mi field is a JSON operation encrypted with
 * the password demo plus the formatted date, and the same demo is sent as sec. The first post
 * returns an executeId, and a second post carrying it runs the SQL. Executor instances built
 * directly cover the case where update or delete is switched off. JdbcTemplate seeds and reads the
 * demo table outside the endpoint.
 */
package com.gitee.pelrera.example;

import com.alibaba.fastjson.JSONObject;
import com.gitee.pelrera.platform.dbop.DbOpExecutor;
import com.gitee.pelrera.platform.utils.RedisConfigHelper;
import com.gitee.pelrera.platform.utils.RedisFacade;
import com.gitee.pelrera.platform.utils.RedisLockUtils;
import com.gitee.pelrera.utils.util.TimeFormatter;

import java.nio.charset.StandardCharsets;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTest {

    private static final String ILLEGAL = "未执行（illegal）";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private RedisFacade redisFacade;

    @Autowired
    private RedisLockUtils redisLockUtils;

    /**
     * Puts executeType, finalSql and executeId into a fastjson object, with executeId null on a
     * first call. It then encrypts the object with the password demo plus today's formatted date,
     * which matches the sec value sent alongside.
     */
    private static String mi(String executeType, String finalSql, String executeId) {
        JSONObject op = new JSONObject();
        op.put("executeType", executeType);
        op.put("finalSql", finalSql);
        op.put("executeId", executeId);
        StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setPassword("demo" + TimeFormatter.formatCurrentDate());
        return encryptor.encrypt(op.toJSONString());
    }

    /**
     * Builds an executor that accepts every user but switches off whichever of update or delete
     * matches the given type, leaving the other one enabled.
     */
    private static DbOpExecutor disabled(String executeType) {
        return new DbOpExecutor() {
            @Override
            protected boolean validateAuth(String userId) {
                return true;
            }

            @Override
            protected boolean enableUpdate() {
                return !"update".equals(executeType);
            }

            @Override
            protected boolean enableDelete() {
                return !"delete".equals(executeType);
            }
        };
    }

    /**
     * Posts the body as JSON and decodes the response as UTF-8, so the Chinese messages compare
     * correctly.
     */
    private JSONObject send(String body) throws Exception {
        return JSONObject.parseObject(mockMvc.perform(post("/dbop").contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * Wraps the operation in a form with the fixed requestNo r1, checks that the response echoes
     * it, and returns only the data object.
     */
    private JSONObject dbop(String executeType, String finalSql, String executeId) throws Exception {
        JSONObject form = new JSONObject();
        form.put("requestNo", "r1");
        form.put("userId", "admin");
        form.put("sec", "demo");
        form.put("mi", mi(executeType, finalSql, executeId));
        JSONObject result = send(form.toJSONString());
        assertEquals("r1", result.getString("requestNo"));
        return result.getJSONObject("data");
    }

    private JSONObject twice(String executeType, String finalSql) throws Exception {
        // The inner call parks the operation and yields its executeId; the outer call resends the
        // operation with that id so it runs.
        return dbop(executeType, finalSql, dbop(executeType, finalSql, null).getString("executeId"));
    }

    @Test
    void insertAndSelectRunOnSecondPost() throws Exception {
        assertTrue(twice("insert", "insert into demo values (1, 90), (2, 80)").getBooleanValue("finalStatus"));
        JSONObject select = twice("select", "select * from demo where id < 3");
        assertEquals(2, select.getIntValue("executeResultRowCount"));
        assertEquals(2, select.getJSONArray("executeResultValues").size());
        // The join pairs id 2 with id 1, so column index 1 of the single row is b.score, which is
        // 90.
        JSONObject join = twice("select", "select a.score, b.score from demo a join demo b on a.id = b.id + 1 where a.id = 2");
        assertEquals("90", join.getJSONArray("executeResultValues").getJSONObject(0).getJSONArray("columns").getJSONObject(1).getString("columnValue"));
    }

    @Test
    void formWithoutRequestNoFails() throws Exception {
        // A form lacking requestNo is rejected with success false and a message naming that field.
        JSONObject result = send("{\"userId\":\"admin\"}");
        assertFalse(result.getBooleanValue("success"));
        assertEquals("接口入参缺少参数值 requestNo", result.getString("message"));
    }

    @Test
    void updateRunsAndDisabledOperationsAreIllegal() throws Exception {
        // Row 3 is inserted directly so the update has a row to change; the endpoint then turns
        // its score of 70 into 75.
        jdbcTemplate.update("insert into demo values (3, 70)");
        twice("update", "update demo set score = 75 where id = 3");
        assertEquals(75, jdbcTemplate.queryForObject("select score from demo where id = 3", Integer.class));

        // These calls skip the endpoint and pass demo as the third argument, the same prefix used
        // in the password. A switched-off operation is refused as illegal on the first call,
        // before any executeId exists.
        assertEquals(ILLEGAL, disabled("update").execute("admin", mi("update", "update demo set score = 1 where id = 3", null), "demo").getResultMsg());
        assertEquals(ILLEGAL, disabled("delete").execute("admin", mi("delete", "delete from demo where id = 3", null), "demo").getResultMsg());
    }

    @Test
    void counterAndLock() {
        // Deleting first makes the counter start absent, so adding 1 gives 1, adding 5 then gives
        // 6, and reading it back gives the string 6.
        redisFacade.deleteCache("counter");
        assertEquals(1L, redisFacade.increment("counter", 1));
        assertEquals(6L, redisFacade.increment("counter", 5L, 1));
        assertEquals("6", redisFacade.getCache("counter"));

        // Clears any lock left on k so the first lock call succeeds.
        redisLockUtils.unlock("k", "v");
        assertTrue(redisLockUtils.lock("k", "v", 60L));
        assertFalse(redisLockUtils.lock("k", "v", 60L));
        assertFalse(redisLockUtils.unlock("k", "other"));
        assertTrue(redisLockUtils.unlock("k", "v"));
    }

    @Test
    void configHelperGivesDefaultUntilSet() {
        // Both keys are removed through the facade, so the helper starts from absent values and
        // returns the supplied defaults.
        redisFacade.deleteCache("cfg");
        redisFacade.deleteCache("switch");
        assertEquals("d", RedisConfigHelper.getValue("cfg", "d"));
        assertTrue(RedisConfigHelper.isOpen("switch", true));
        // Once set, the stored values replace the defaults: cfg reads v, and the switch reads
        // closed despite the true default.
        RedisConfigHelper.setValue("cfg", "v", 1);
        RedisConfigHelper.setSwitchStatus("switch", false, 1);
        assertEquals("v", RedisConfigHelper.getValue("cfg", "d"));
        assertFalse(RedisConfigHelper.isOpen("switch", true));
    }
}

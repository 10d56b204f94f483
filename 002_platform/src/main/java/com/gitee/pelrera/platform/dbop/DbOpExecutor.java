/*
 * Runs a single SQL statement of type select, insert, update or delete that arrives as an
 * encrypted JSON string. The string is decrypted with a key that includes the current date and
 * parsed into a DbOpExecuteModel. It then passes an overridable auth check and a shape check on
 * the SQL. Redis enforces a two-call handshake: the first call only stores the SQL under a fresh
 * executeId, and a second call that repeats that id with the same SQL runs it through JDBC on a
 * MyBatis-managed connection. The same model object is returned with its message, status and rows
 * filled in.
 */
package com.gitee.pelrera.platform.dbop;

import com.alibaba.fastjson.JSONObject;
import com.gitee.pelrera.platform.utils.RedisFacade;
import com.gitee.pelrera.utils.util.IdGenerator;
import com.gitee.pelrera.utils.util.JasyptUtil;
import com.gitee.pelrera.utils.util.TimeFormatter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.SqlSessionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class DbOpExecutor {

    /**
     * Optional injection, so this field is null when no template bean exists; every JDBC path
     * depends on it through getSqlSession.
     */
    @Autowired(required = false)
    private SqlSessionTemplate sqlSessionTemplate;
    @Autowired(required = false)
    private RedisFacade redisFacade;

    /**
     * Prefix for the Redis key; the full key is this prefix followed by the executeId.
     */
    private static String KEY_REDIS = "DbOpExecutor534_";

    public SqlSession getSqlSession() {
        // SqlSessionUtils reuses a session already bound to the current Spring transaction, if
        // there is one, and otherwise opens a new one from the template's factory.
        return SqlSessionUtils.getSqlSession(sqlSessionTemplate.getSqlSessionFactory()
                , sqlSessionTemplate.getExecutorType()
                , sqlSessionTemplate.getPersistenceExceptionTranslator());
    }

    public void closSqlSession(SqlSession sqlSession) {
        // Must receive a session from getSqlSession; mybatis-spring closes it only when it is not
        // bound to a transaction.
        SqlSessionUtils.closeSqlSession(sqlSession, sqlSessionTemplate.getSqlSessionFactory());
    }

    /**
     * 校验权限
     *
     * @param userId 用户id
     * @return 有权限，返回true；否则，返回false
     */
    protected boolean validateAuth(String userId) {
        // The base rule refuses every user, so execute returns right after the auth step unless a
        // subclass overrides this.
        return false;
    }

    /**
     * 是否允许delete操作, 默认支持
     *
     * @return true 支持, false 不支持
     */
    protected boolean enableDelete() {
        // Read only by validateSql for delete requests; a subclass returns false here to reject
        // all deletes.
        return true;
    }

    /**
     * 是否允许update操作, 默认支持
     *
     * @return true 支持, false 不支持
     */
    protected boolean enableUpdate() {
        return true;
    }

    // 检验sql是否合法
    protected boolean validateSql(DbOpExecuteModel arg) {
        // finalSql must be non-null for the four known types, since startsWith is called on it
        // directly.
        String sql = arg.getFinalSql();
        String executeType = arg.getExecuteType();

        // The type is matched ignoring case, but the SQL prefix and " where " are matched
        // case-sensitively and need the surrounding spaces. For example, "select * from t where
        // id=1" passes, while "SELECT * FROM t WHERE id=1" and "select * from t" fail.
        if ("select".equalsIgnoreCase(executeType)) {
            if (!sql.startsWith("select ")) {
                log.warn("startsWith select");
                return false;
            }
            if (!sql.contains(" where ")) {
                log.warn("startsWith select");
                return false;
            }
        } else if ("insert".equalsIgnoreCase(executeType)) {
            // Inserts only need the prefix; no where clause is required.
            if (!sql.startsWith("insert ")) {
                log.warn("startsWith insert");
                return false;
            }
        } else if ("update".equalsIgnoreCase(executeType)) {
            // The enable switch is checked before the text, so a disabled update is rejected
            // whatever its SQL.
            if (!enableUpdate()) {
                log.warn("not enable update");
                return false;
            }
            if (!sql.startsWith("update ")) {
                log.warn("startsWith update");
                return false;
            }
            if (!sql.contains(" where ")) {
                log.warn("startsWith update");
                return false;
            }
        } else if ("delete".equalsIgnoreCase(executeType)) {
            if (!enableDelete()) {
                log.warn("not enable delete");
                return false;
            }
            if (!sql.startsWith("delete ")) {
                log.warn("startsWith delete");
                return false;
            }
            if (!sql.contains(" where ")) {
                log.warn("startsWith delete");
                return false;
            }
        }
        // Any type other than the four known ones also passes here; execute then reports it
        // without running anything.
        return true;
    }

    public DbOpExecuteModel execute(String userId, String mi, String sec) {
        String currentDate = TimeFormatter.formatCurrentDate();
        // The key is sec with the formatted current date appended, so text encrypted on one date
        // no longer decrypts on the next.
        String ming = JasyptUtil.decyptPwd(sec + currentDate, mi);
        DbOpExecuteModel arg = JSONObject.parseObject(ming, DbOpExecuteModel.class);
        // Auth runs before the SQL check, so a refused user gets the auth message even when the
        // SQL is malformed.
        boolean validateAuth = validateAuth(userId);
        if (!validateAuth) {
            arg.setResultMsg("未执行（auth）");
            return arg;
        }
        boolean validateSql = validateSql(arg);
        if (!validateSql) {
            arg.setResultMsg("未执行（illegal）");
            return arg;
        }
        long timeMillisBegin = System.currentTimeMillis();
        String finalSql = arg.getFinalSql();
        // sql is only run when it matches the one cached under this executeId by an earlier call
        String redisSql = redisFacade.getCache(KEY_REDIS + arg.getExecuteId());
        if (StringUtils.equalsIgnoreCase(redisSql, finalSql)) {
            log.info("####### 待执行sql {} -> {}", arg.getExecuteId(), redisSql);
        }
        // Each type follows the same two-call protocol. Call 1, with an id that has no cached SQL:
        // a new executeId is generated, finalSql is cached under it for 10 minutes, and the model
        // goes back with that id. Call 2, repeating the returned id and the same SQL (case
        // ignored): the statement runs.
        if (StringUtils.equalsIgnoreCase(arg.getExecuteType(), "select")) {
            if (StringUtils.equalsIgnoreCase(redisSql, finalSql)) {
                select(arg);
                arg.setResultMsg("执行select了！！！！！！！！！！！");
                // Overwriting the entry after running means the same id and SQL no longer match,
                // so the statement runs at most once per handshake.
                redisFacade.setCache(KEY_REDIS + arg.getExecuteId(), "", 10, TimeUnit.MINUTES);
            } else {
                // The id the caller sent is replaced; only this newly generated id is cached, so
                // the caller must send it back to get the SQL run.
                arg.setExecuteId(IdGenerator.generatorId20WithRandom5());
                arg.setResultMsg("没执行select，重新生成了执行ID ####################################");
                redisFacade.setCache(KEY_REDIS + arg.getExecuteId(), finalSql, 10, TimeUnit.MINUTES);
            }
        } else if (StringUtils.equalsIgnoreCase(arg.getExecuteType(), "insert")) {
            if (StringUtils.equalsIgnoreCase(redisSql, finalSql)) {
                insert(arg);
                arg.setResultMsg("执行insert了！！！！！！！！！！！");
                redisFacade.setCache(KEY_REDIS + arg.getExecuteId(), "", 10, TimeUnit.MINUTES);
            } else {
                arg.setResultMsg("没执行insert，重新生成了执行ID ####################################");
                arg.setExecuteId(IdGenerator.generatorId20WithRandom5());
                redisFacade.setCache(KEY_REDIS + arg.getExecuteId(), finalSql, 10, TimeUnit.MINUTES);
            }
        } else if (StringUtils.equalsIgnoreCase(arg.getExecuteType(), "update")) {
            if (StringUtils.equalsIgnoreCase(redisSql, finalSql)) {
                update(arg);
                arg.setResultMsg("执行update了！！！！！！！！！！！");
                redisFacade.setCache(KEY_REDIS + arg.getExecuteId(), "", 10, TimeUnit.MINUTES);
            } else {
                arg.setResultMsg("没执行update，重新生成了执行ID ####################################");
                arg.setExecuteId(IdGenerator.generatorId20WithRandom5());
                redisFacade.setCache(KEY_REDIS + arg.getExecuteId(), finalSql, 10, TimeUnit.MINUTES);
            }
        } else if (StringUtils.equalsIgnoreCase(arg.getExecuteType(), "delete")) {
            if (StringUtils.equalsIgnoreCase(redisSql, finalSql)) {
                delete(arg);
                arg.setResultMsg("执行delete了！！！！！！！！！！！");
                redisFacade.setCache(KEY_REDIS + arg.getExecuteId(), "", 10, TimeUnit.MINUTES);
            } else {
                arg.setResultMsg("没执行delete，重新生成了执行ID ####################################");
                arg.setExecuteId(IdGenerator.generatorId20WithRandom5());
                redisFacade.setCache(KEY_REDIS + arg.getExecuteId(), finalSql, 10, TimeUnit.MINUTES);
            }
        } else {
            // Reached only for unknown types, because validateSql lets them through; nothing runs
            // and nothing is cached.
            arg.setResultMsg("executeType = " + arg.getExecuteType());
        }
        long timeMillisEnd = System.currentTimeMillis();
        // The elapsed time covers the Redis reads and writes as well as any SQL execution.
        log.info("end executeSql sql = {} time-consuming = {}", arg.getFinalSql(), timeMillisEnd - timeMillisBegin);
        return arg;
    }

    /**
     * Fills executeResultValues and executeResultRowCount through handleQueryResult, and sets
     * finalStatus to true only when the query and the mapping both finish.
     */
    public void select(DbOpExecuteModel arg) {
        String sql = arg.getFinalSql();
        log.info("begin select = {} ", sql);
        SqlSession sqlSession = null;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            sqlSession = getSqlSession();
            connection = sqlSession.getConnection();
            preparedStatement = connection.prepareStatement(sql);
            // The ResultSet is not closed on its own; closing the statement in the finally block
            // closes it under JDBC rules.
            ResultSet resultSet = preparedStatement.executeQuery();
            this.handleQueryResult(resultSet, arg);
            arg.setFinalStatus(true);
        } catch (Throwable t) {
            arg.setFinalStatus(false);
            log.warn("begin  failed {} ", sql, t);
        } finally {
            log.info("end select = {} ", sql);
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException e) {
                    log.warn("select close Statement failed {} ", sql, e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    log.warn("select close connection failed {} ", sql, e);
                }
            }
            if (sqlSession != null) {
                closSqlSession(sqlSession);
            }
        }
    }

    /**
     * Leaves the result rows and row count unset; only finalStatus reports the outcome.
     */
    public void insert(DbOpExecuteModel arg) {
        String sql = arg.getFinalSql();
        log.info("begin insert = {} ", sql);
        SqlSession sqlSession = null;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        boolean execute = false;
        try {
            sqlSession = getSqlSession();
            connection = sqlSession.getConnection();
            preparedStatement = connection.prepareStatement(sql);
            // execute() returns true only when the first result is a ResultSet, so for a plain
            // insert the logged value is normally false.
            execute = preparedStatement.execute();
            arg.setFinalStatus(true);
        } catch (Throwable t) {
            arg.setFinalStatus(false);
            log.warn("insert  failed {} ", sql, t);
        } finally {
            log.info("end insert = {} execute = {}", sql, execute);

            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException e) {
                    log.warn("insert close Statement failed {} ", sql, e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    log.warn("insert close connection failed {} ", sql, e);
                }
            }
            if (sqlSession != null) {
                closSqlSession(sqlSession);
            }
        }
    }

    /**
     * The affected-row count is only logged; it is not copied into executeResultRowCount.
     */
    public void update(DbOpExecuteModel arg) {
        String sql = arg.getFinalSql();
        log.info("begin update = {} ", sql);
        SqlSession sqlSession = null;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        // -1 stays in the log line when the statement never ran, which separates that case from a
        // real count of 0.
        int update = -1;
        try {
            sqlSession = getSqlSession();
            connection = sqlSession.getConnection();
            preparedStatement = connection.prepareStatement(sql);
            update = preparedStatement.executeUpdate();
            arg.setFinalStatus(true);
        } catch (Throwable t) {
            arg.setFinalStatus(false);
            log.warn("update  failed {} ", sql, t);
        } finally {
            log.info("end update = {} update = {}", sql, update);
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException e) {
                    log.warn("update close Statement failed {} ", sql, e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    log.warn("update close connection failed {} ", sql, e);
                }
            }
            if (sqlSession != null) {
                closSqlSession(sqlSession);
            }
        }
    }

    /**
     * Runs the same way as insert, through execute(); the model gets only finalStatus.
     */
    public void delete(DbOpExecuteModel arg) {
        String sql = arg.getFinalSql();
        log.info("begin delete = {} ", sql);
        SqlSession sqlSession = null;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        boolean execute = false;
        try {
            sqlSession = getSqlSession();
            connection = sqlSession.getConnection();
            preparedStatement = connection.prepareStatement(sql);
            execute = preparedStatement.execute();
            arg.setFinalStatus(true);
        } catch (Throwable t) {
            arg.setFinalStatus(false);
            log.warn("delete  failed {} ", sql, t);
        } finally {
            log.info("end delete = {} execute = {}", sql, execute);

            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException e) {
                    log.warn("delete close Statement failed {} ", sql, e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    log.warn("delete close connection failed {} ", sql, e);
                }
            }
            if (sqlSession != null) {
                closSqlSession(sqlSession);
            }
        }
    }

    /**
     * Turns every row into a DbOpRowModel of name/value pairs in column order, with everything
     * read as strings.
     */
    protected void handleQueryResult(ResultSet result, DbOpExecuteModel arg) throws SQLException {
        ResultSetMetaData rsm = result.getMetaData();
        int columns = rsm.getColumnCount();
        List<String> header = new ArrayList<>(columns);
        Map<String, String> columnTypeClassNames = new HashMap<>();
        // JDBC column indexes start at 1, so header.get(i - 1) later lines up with column i.
        for (int i = 1; i <= columns; i++) {
            String columnName = rsm.getColumnName(i);
            // getColumnName is used rather than the label, so a column alias may not show up as
            // the name.
            header.add(columnName);
            columnTypeClassNames.put(columnName, rsm.getColumnClassName(i));
        }

        List<DbOpRowModel> rowDtos = new ArrayList<>();
        long rowIndex = 0;
        // rowIndex starts at 1 for the first row. With 2 rows of 3 columns, the rows get indexes 1
        // and 2, each holds 3 column models, and the row count is 2.
        while (result.next()) {
            rowIndex++;
            DbOpRowModel rowDto = new DbOpRowModel();
            rowDto.setRowIndex(rowIndex);
            List<DbOpColumnModel> columnDtos = new ArrayList<>(columns);
            for (int i = 1; i <= columns; i++) {
                String columnName = header.get(i - 1);
                // getString gives every value as text and gives null for SQL NULL.
                String columnValue = result.getString(i);
                DbOpColumnModel columnDto = new DbOpColumnModel(columnName, columnValue);
                columnDtos.add(columnDto);
            }
            rowDto.setColumns(columnDtos);
            rowDtos.add(rowDto);
        }
        // An empty result set still produces an empty list and a count of 0, never null.
        arg.setExecuteResultValues(rowDtos);
        arg.setExecuteResultRowCount(rowDtos.size());
    }

}

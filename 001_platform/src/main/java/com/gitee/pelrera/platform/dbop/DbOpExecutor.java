/*
 * Runs one encrypted SQL request in two rounds, with Redis as the link between them. execute
 * decrypts the payload into a DbOpExecuteModel, checks auth and the statement's shape, then
 * compares finalSql with the text cached under the request's executeId. On a mismatch it stores
 * the SQL under a fresh ID and returns that ID without running anything. A later call with the
 * same ID and SQL (case-insensitive) runs the statement once and blanks the cache entry. Query
 * rows come back through handleQueryResult as name/value string pairs.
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

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.SqlSessionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DbOpExecutor {

    private static final Logger log = LoggerFactory.getLogger(DbOpExecutor.class);

    /**
     * Optional injection: if no SqlSessionTemplate bean exists the field stays null, and so does
     * redisFacade below.
     */
    @Autowired(required = false)
    private SqlSessionTemplate sqlSessionTemplate;

    @Autowired(required = false)
    private RedisFacade redisFacade;

    /**
     * Prefix for every cache key; the full key is this prefix followed by the executeId.
     */
    private static String KEY_REDIS = "DbOpExecutor534_";

    /**
     * SqlSessionUtils returns the session bound to the current Spring transaction when there is
     * one, otherwise it opens a new one from the template's factory, executor type and exception
     * translator.
     */
    public SqlSession getSqlSession() {
        return SqlSessionUtils.getSqlSession(
                sqlSessionTemplate.getSqlSessionFactory(),
                sqlSessionTemplate.getExecutorType(),
                sqlSessionTemplate.getPersistenceExceptionTranslator());
    }

    /**
     * Pair of getSqlSession: releases a transaction-bound session, or closes one that was opened
     * outside a transaction.
     */
    public void closSqlSession(SqlSession sqlSession) {
        SqlSessionUtils.closeSqlSession(sqlSession, sqlSessionTemplate.getSqlSessionFactory());
    }

    /**
     * Returns false here, so execute stops at the auth step unless a subclass overrides this
     * method.
     */
    protected boolean validateAuth(String userId){
        return false;
    }

    /**
     * The prefix checks are case-sensitive and need a trailing space, so "SELECT * ..." fails
     * while "select * from t where id=1" passes; "update t set a=1" fails for lacking " where ".
     * Types other than the four listed pass unchecked.
     */
    protected boolean validateSql(DbOpExecuteModel model){
        String sql = model.getFinalSql();
        String executeType = model.getExecuteType();
        if("select".equalsIgnoreCase(executeType)){
            if(!sql.startsWith("select ") || !sql.contains(" where ")){
                log.warn("startsWith select");
                return false;
            }
        }else if("insert".equalsIgnoreCase(executeType)){
            if(!sql.startsWith("insert ")){
                log.warn("startsWith insert");
                return false;
            }
        }else if("update".equalsIgnoreCase(executeType)){
            if(!sql.startsWith("update ") || !sql.contains(" where ")){
                log.warn("startsWith update");
                return false;
            }
        }else if("delete".equalsIgnoreCase(executeType)){
            if(!sql.startsWith("delete ") || !sql.contains(" where ")){
                log.warn("startsWith delete");
                return false;
            }
        }
        return true;
    }

    /**
     * mi is decrypted with the current date string as the password, so the payload must be
     * encrypted with the same date string the server produces when the call runs.
     */
    public DbOpExecuteModel execute(String userId, String mi) {
        String currentDate = TimeFormatter.formatCurrentDate();
        String ming = JasyptUtil.decyptPwd(currentDate,mi);
        DbOpExecuteModel model = JSONObject.parseObject(ming,DbOpExecuteModel.class);

        // Checked before the SQL and before any Redis or database access; a refusal returns the
        // decrypted model with only resultMsg changed.
        boolean validateAuth = validateAuth(userId);
        if(!validateAuth){
            model.setResultMsg("未执行（auth）");
            return model;
        }

        boolean validateSql = validateSql(model);
        if(!validateSql){
            model.setResultMsg("未执行（illegal）");
            return model;
        }

        // Timing starts before the Redis lookup, so the logged duration covers the cache read as
        // well as the database work.
        long timeMillisBegin = System.currentTimeMillis();

        SqlSession sqlSession = null;
        Connection connection = null;
        PreparedStatement preparedStatement = null;

        String finalSql = model.getFinalSql();

        // A missing key gives null, and an entry already consumed holds "", so neither matches a
        // non-empty finalSql and both lead to the ID-regeneration branch.
        String redisSql = redisFacade.getCache(KEY_REDIS + model.getExecuteId());
        if(StringUtils.equalsIgnoreCase(redisSql,finalSql)){
            log.info("####### 待执行sql {} -> {}",model.getExecuteId(),redisSql);
        }

        try{
            sqlSession = this.getSqlSession();
            connection = sqlSession.getConnection();

            String executeType = model.getExecuteType();
            if(StringUtils.equalsIgnoreCase(executeType, "select")){
                // Second round: the cached SQL equals this request's SQL, so the query runs and
                // the entry is overwritten with "" so the same ID cannot run it again.
                if(StringUtils.equalsIgnoreCase(redisSql,finalSql)){
                    preparedStatement = connection.prepareStatement(finalSql);
                    ResultSet resultSet = preparedStatement.executeQuery();
                    redisFacade.setCache(KEY_REDIS + model.getExecuteId(),"",10L, TimeUnit.MINUTES);
                    model.setResultMsg("执行select了！！！！！！！！！！！");
                    this.handleQueryResult(resultSet,model);
                    log.info("begin executeSql query result = {} ", JSONObject.toJSONString(model));
                }else{
                    model.setResultMsg("没执行select，重新生成了执行ID ####################################");
                    model.setExecuteId(IdGenerator.generatorId20WithRandom5());

                    redisFacade.setCache(KEY_REDIS + model.getExecuteId(),finalSql,10L, TimeUnit.MINUTES);
                }
            }else if(StringUtils.equalsIgnoreCase(executeType, "insert")){
                if(StringUtils.equalsIgnoreCase(redisSql,finalSql)){
                    preparedStatement = connection.prepareStatement(finalSql);
                    // execute() returns whether the first result is a ResultSet; only the update
                    // branch records an affected-row count.
                    boolean execute = preparedStatement.execute();
                    redisFacade.setCache(KEY_REDIS + model.getExecuteId(),"",10L, TimeUnit.MINUTES);
                    model.setResultMsg("执行insert了！！！！！！！！！！！");
                    log.info("begin executeSql inset result = {} {}", JSONObject.toJSONString(execute),JSONObject.toJSONString(model));
                }else{
                    model.setResultMsg("没执行insert，重新生成了执行ID ####################################");
                    model.setExecuteId(IdGenerator.generatorId20WithRandom5());

                    redisFacade.setCache(KEY_REDIS + model.getExecuteId(),finalSql,10L, TimeUnit.MINUTES);
                }
            }else if(StringUtils.equalsIgnoreCase(executeType, "update")){
                if(StringUtils.equalsIgnoreCase(redisSql,finalSql)){
                    preparedStatement = connection.prepareStatement(finalSql);
                    // executeUpdate returns the affected rows, stored in executeResultRowCount,
                    // e.g. 3 for an update that matched three rows.
                    int executeUpdate = preparedStatement.executeUpdate();
                    redisFacade.setCache(KEY_REDIS + model.getExecuteId(),"",10L, TimeUnit.MINUTES);

                    model.setExecuteResultRowCount(executeUpdate);
                    model.setResultMsg("执行update了！！！！！！！！！！！");

                    log.info("begin executeSql update result = {} {}",JSONObject.toJSONString(executeUpdate),JSONObject.toJSONString(model));
                }else{
                    model.setResultMsg("没执行update，重新生成了执行ID ####################################");
                    model.setExecuteId(IdGenerator.generatorId20WithRandom5());

                    redisFacade.setCache(KEY_REDIS + model.getExecuteId(),finalSql,10L, TimeUnit.MINUTES);
                }
            }else if(StringUtils.equalsIgnoreCase(executeType, "delete")){
                if(StringUtils.equalsIgnoreCase(redisSql,finalSql)){
                    preparedStatement = connection.prepareStatement(finalSql);
                    boolean execute = preparedStatement.execute();
                    redisFacade.setCache(KEY_REDIS + model.getExecuteId(),"",10L, TimeUnit.MINUTES);
                    model.setResultMsg("执行delete了！！！！！！！！！！！");
                    log.info("begin executeSql delete result = {} {}",JSONObject.toJSONString(execute),JSONObject.toJSONString(model));
                }else{
                    model.setResultMsg("没执行delete，重新生成了执行ID ####################################");
                    model.setExecuteId(IdGenerator.generatorId20WithRandom5());

                    redisFacade.setCache(KEY_REDIS + model.getExecuteId(),finalSql,10L, TimeUnit.MINUTES);
                }
            }else{
                model.setResultMsg("executeType = " + executeType);
            }

        }catch (Throwable t){
            log.warn("executeSql  failed {} ",JSONObject.toJSONString(model),t);
        }finally {
            long timeMillisEnd = System.currentTimeMillis();

            // Writes the SQL read before execution back onto the returned model.
            model.setFinalSql(finalSql);
            log.info("end executeSql OceanBaseExecuteSqlModel = {} time-consuming = {}", JSONObject.toJSONString(model),(timeMillisEnd - timeMillisBegin));

            // Statement, connection and session are released in that order, each null-checked
            // because the failure may have happened before it was assigned.
            if(preparedStatement != null){
                try {
                    preparedStatement.close();
                } catch (SQLException e) {
                    log.warn("executeSql close Statement failed {} ",JSONObject.toJSONString(model),e);
                }
            }
            if(connection != null){
                try {
                    connection.close();
                } catch (SQLException e) {
                    log.warn("executeSql close connection failed {} ",JSONObject.toJSONString(model),e);
                }
            }

            if(sqlSession != null){
                this.closSqlSession(sqlSession);
            }
        }

        return model;
    }

    /**
     * Fills executeResultValues with one DbOpRowModel per row and sets executeResultRowCount to
     * the number of rows read.
     */
    private void handleQueryResult(ResultSet result, DbOpExecuteModel model) throws SQLException {
        ResultSetMetaData rsm = result.getMetaData();
        final int columns = rsm.getColumnCount();

        // resolve col headers
        List<String> header = new ArrayList<>(columns);
        // Keyed by column name, so a repeated name keeps only the last column's class name, while
        // header keeps every position.
        Map<String,String> columnTypeClassNames = new HashMap<>();
        for (int i = 1; i <= columns; i++) {
            String columnName = rsm.getColumnName(i);
            header.add(columnName);
            columnTypeClassNames.put(columnName, rsm.getColumnClassName(i));
        }

        // resolve rows
        List<DbOpRowModel> rowDtos = new ArrayList<>();
        // Row indexes start at 1: the first row read gets 1, the third gets 3.
        long rowIndex = 0;
        while (result.next()) {
            rowIndex++;

            DbOpRowModel rowDto = new DbOpRowModel();

            List<DbOpColumnModel> columnDtos = new ArrayList<>(columns);

            for (int i = 1; i <= columns; i++) {
                String columnName = header.get(i - 1);
                // Every value is read with getString regardless of column type; SQL NULL comes
                // back as null.
                String columnValue = result.getString(i);
                DbOpColumnModel columnDto = new DbOpColumnModel(columnName,columnValue);
                columnDtos.add(columnDto);
            }

            rowDto.setRowIndex(rowIndex);
            rowDto.setColumns(columnDtos);
            rowDtos.add(rowDto);
        }
        model.setExecuteResultValues(rowDtos);
        model.setExecuteResultRowCount(rowDtos.size());
    }
}

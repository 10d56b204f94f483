/*
 * Holds one SQL request parsed from JSON and the message, rows, row count and success flag
 * DbOpExecutor writes back.
 */
package com.gitee.pelrera.platform.dbop;

import java.util.List;

import lombok.Data;

@Data
public class DbOpExecuteModel {

    private String executeId;

    private String executeType;

    private String finalSql;

    private String resultMsg = "初始化";
    private int executeResultRowCount;

    private List<DbOpRowModel> executeResultValues;

    private boolean finalStatus;

}

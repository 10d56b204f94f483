/*
 * A mutable bean that carries the outcome of one SQL execution: its id, type, final SQL text, a
 * result message, a row count and the result rows as DbOpRowModel objects. Equality and hashCode
 * cover all six fields, with nulls compared as equal. Because resultMsg starts with a non-null
 * placeholder, two freshly built instances are equal until a field is set.
 */
package com.gitee.pelrera.platform.dbop;

import java.util.List;

public class DbOpExecuteModel {

    private String executeId;
    private String executeType;
    private String finalSql;
    /**
     * The non-null default means resultMsg is null only if a caller explicitly sets it to null.
     */
    private String resultMsg  = "初始化";
    private int    executeResultRowCount;
    /**
     * The setter stores the list reference as given. Changing that list later changes this
     * object's equality and hash, which breaks its use as a key in a hash-based collection.
     */
    private List<DbOpRowModel> executeResultValues;
    
    public String getExecuteId() {
		return executeId;
	}
	public String getExecuteType() {
		return executeType;
	}
	public String getFinalSql() {
		return finalSql;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public int getExecuteResultRowCount() {
		return executeResultRowCount;
	}
	public List<DbOpRowModel> getExecuteResultValues() {
		return executeResultValues;
	}
	public void setExecuteId(String executeId) {
		this.executeId = executeId;
	}
	public void setExecuteType(String executeType) {
		this.executeType = executeType;
	}
	public void setFinalSql(String finalSql) {
		this.finalSql = finalSql;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public void setExecuteResultRowCount(int executeResultRowCount) {
		this.executeResultRowCount = executeResultRowCount;
	}
	public void setExecuteResultValues(List<DbOpRowModel> executeResultValues) {
		this.executeResultValues = executeResultValues;
	}
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof DbOpExecuteModel)) return false;
		final DbOpExecuteModel other = (DbOpExecuteModel) o;
		if (!other.canEqual(this)) return false;
		if (this.getExecuteResultRowCount() != other.getExecuteResultRowCount()) return false;
		final Object this$executeId = this.getExecuteId();
		final Object other$executeId = other.getExecuteId();
		if (this$executeId == null ? other$executeId != null : !this$executeId.equals(other$executeId)) return false;
		final Object this$executeType = this.getExecuteType();
		final Object other$executeType = other.getExecuteType();
		if (this$executeType == null ? other$executeType != null : !this$executeType.equals(other$executeType))
			return false;
		final Object this$finalSql = this.getFinalSql();
		final Object other$finalSql = other.getFinalSql();
		if (this$finalSql == null ? other$finalSql != null : !this$finalSql.equals(other$finalSql)) return false;
		final Object this$resultMsg = this.getResultMsg();
		final Object other$resultMsg = other.getResultMsg();
		if (this$resultMsg == null ? other$resultMsg != null : !this$resultMsg.equals(other$resultMsg)) return false;
		final Object this$executeResultValues = this.getExecuteResultValues();
		final Object other$executeResultValues = other.getExecuteResultValues();
		if (this$executeResultValues == null ? other$executeResultValues != null : !this$executeResultValues.equals(other$executeResultValues))
			return false;
		return true;
	}
	/**
	 * A subclass that adds fields should override this to test for its own type. Otherwise a base
	 * instance and a subclass instance could compare equal in one direction only.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof DbOpExecuteModel;
	}
	@Override
	public int hashCode() {
		// Each field is folded in with multiplier 59, and a null contributes 43. For example, with
		// row count 2 and a null executeId, the first steps give 1*59+2=61, then 61*59+43=3642.
		// Int overflow simply wraps around.
		final int PRIME = 59;
		int result = 1;
		result = result * PRIME + this.getExecuteResultRowCount();
		final Object $executeId = this.getExecuteId();
		result = result * PRIME + ($executeId == null ? 43 : $executeId.hashCode());
		final Object $executeType = this.getExecuteType();
		result = result * PRIME + ($executeType == null ? 43 : $executeType.hashCode());
		final Object $finalSql = this.getFinalSql();
		result = result * PRIME + ($finalSql == null ? 43 : $finalSql.hashCode());
		final Object $resultMsg = this.getResultMsg();
		result = result * PRIME + ($resultMsg == null ? 43 : $resultMsg.hashCode());
		final Object $executeResultValues = this.getExecuteResultValues();
		result = result * PRIME + ($executeResultValues == null ? 43 : $executeResultValues.hashCode());
		return result;
	}
	@Override
	public String toString() {
		// Prints the full SQL text and every row through the list's own toString, so the output
		// can be very long for large results.
		return "DbOpExecuteModel(executeId=" + this.getExecuteId() + ", executeType=" + this.getExecuteType() + ", finalSql=" + this.getFinalSql() + ", resultMsg=" + this.getResultMsg() + ", executeResultRowCount=" + this.getExecuteResultRowCount() + ", executeResultValues=" + this.getExecuteResultValues() + ")";
	}
  
}

/*
 * Response envelope that carries a payload, a success flag, a numeric code, a user message, a
 * developer message and a request number. The static ok and error factories build instances and
 * stamp the request number from the current log trace via MdcUtils, and data() sets the payload
 * and returns the same object so calls can be chained.
 */
package com.gitee.pelrera.platform.model;

import com.gitee.pelrera.utils.base.IResponseCodeMsg;
import com.gitee.pelrera.utils.util.MdcUtils;

public class ApiResult<T> {

	private T data;
	private boolean isSuccess = true;
	/**
	 * These initializers mean a bare new instance reports the SUCCESS code and message; only the
	 * error factories overwrite them.
	 */
	private Integer code = BaseResponseCodeMsg.SUCCESS.getCode();
	private String message = BaseResponseCodeMsg.SUCCESS.getMessage();
	private String developMsg;
	private String requestNo;

	/**
	 * Returns this, so a payload can be chained onto an existing result, e.g. result.data(list).
	 */
	public ApiResult<T> data(T data) {
		this.data = data;
		return this;
	}

	public static ApiResult ok() {
		ApiResult r = new ApiResult();
		r.setSuccess(true);
		r.setRequestNo(MdcUtils.getLogTrace());
		return r;
	}

	/**
	 * Code and message keep their SUCCESS defaults; only the flag, data and request number are
	 * set.
	 */
	public static ApiResult ok(Object data) {
		ApiResult r= new ApiResult();
		r.setSuccess(true);
		r.setData(data);
		r.setRequestNo(MdcUtils.getLogTrace());
		return r;
	}

	public static ApiResult error(IResponseCodeMsg respCodeEnum) {
		ApiResult r= new ApiResult();
		r.setSuccess(false);
		r.setCode(respCodeEnum.getCode());
		r.setMessage(respCodeEnum.getMessage());
		r.setRequestNo(MdcUtils.getLogTrace());
		return r;
	}

	/**
	 * Code and message come straight from the arguments, so null values are stored as given.
	 */
	public static ApiResult error(Integer code, String message, String developMsg) {
		ApiResult r= new ApiResult();
		r.setSuccess(false);
		r.setCode(code);
		r.setMessage(message);
		r.setDevelopMsg(developMsg);
		r.setRequestNo(MdcUtils.getLogTrace());
		return r;
	}

	public static ApiResult error(IResponseCodeMsg respCodeEnum, String developMsg) {
		ApiResult r= new ApiResult();
		r.setSuccess(false);
		r.setCode(respCodeEnum.getCode());
		r.setMessage(respCodeEnum.getMessage());
		r.setDevelopMsg(developMsg);
		r.setRequestNo(MdcUtils.getLogTrace());
		return r;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDevelopMsg() {
		return developMsg;
	}

	public void setDevelopMsg(String developMsg) {
		this.developMsg = developMsg;
	}

	public String getRequestNo() {
		return requestNo;
	}

	public void setRequestNo(String requestNo) {
		this.requestNo = requestNo;
	}

}

/*
 * Turns exceptions thrown out of Spring MVC handlers into ApiResult error bodies through
 * @ExceptionHandler methods. Spring picks the handler whose exception type is closest to the
 * thrown one, so the three project exception types get their own mapping and everything else falls
 * to the catch-all. Each handler logs first and then builds the response, so a failure is recorded
 * even if building the response fails.
 */
package com.gitee.pelrera.platform.base;

import com.gitee.pelrera.platform.model.ApiResult;
import com.gitee.pelrera.platform.model.BaseResponseCodeMsg;
import com.gitee.pelrera.utils.exception.AssertException;
import com.gitee.pelrera.utils.exception.BizException;
import com.gitee.pelrera.utils.exception.SysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseExceptionAdvice {
	private static final Logger log = LoggerFactory.getLogger(BaseExceptionAdvice.class);

	@ExceptionHandler(AssertException.class)
	public ApiResult handleAssertException(AssertException e) {
		// Assertion failures always reply with the fixed ASSERT_FAILED code and never a code from
		// the exception. Only the message and developer message are passed through.
		log.warn("handleAssertException {} {} developMsg = {}", BaseResponseCodeMsg.ASSERT_FAILED.getCode(), e.getMessage(),
		         e.getDevelopMsg());

		return ApiResult.error(BaseResponseCodeMsg.ASSERT_FAILED.getCode(), e.getMessage(), e.getDevelopMsg());
	}

	@ExceptionHandler(value = BizException.class)
	public ApiResult handleBizException(BizException e) {
		log.warn("handleBizException {} {} developMsg = {}", e.getCode(), e.getMessage(), e.getDevelopMsg());
		// Business failures reply with the code-and-message object the exception itself carries
		// plus its developer message. They are logged at warn, not error.
		return ApiResult.error(e.getResponseCodeMsg(), e.getDevelopMsg());
	}

	@ExceptionHandler(SysException.class)
	public ApiResult handleSysException(BizException e) {
		// Builds its reply the same way as the business handler, from the exception's own response
		// code and developer message.
		log.warn("handleSysException {} {} developMsg = {}", e.getCode(), e.getMessage(), e.getDevelopMsg());
		return ApiResult.error(e.getResponseCodeMsg(), e.getDevelopMsg());
	}

	/**
	 * 兜底
	 */
	@ExceptionHandler(value = Exception.class)
	@ResponseBody
	public ApiResult handleException(Exception e) {
		// Anything unmapped is logged at error level with its class, message and cause. The reply
		// is built from BaseResponseCodeMsg.ERROR alone, so no text from the exception reaches the
		// client.
		log.error("handleException {} {} cause = {}", e.getClass(), e.getMessage(), e.getCause());
		return ApiResult.error(BaseResponseCodeMsg.ERROR);
	}

}

/*
 * Wraps a controller call and times it with a StopWatch. Before proceeding, it validates the
 * request URI, checks any BaseForm arguments, fixes their paging values and sets a log trace id in
 * the MDC. If pre-processing fails, an AssertException aborts the call, but any other failure is
 * only logged and the controller still runs. Afterwards the finally block logs success with the
 * JSON result, or failure with the exception, and adds a slow-call line for calls over 500 ms. The
 * finally logging has its own guard, so it can never replace the controller's outcome.
 */
package com.gitee.pelrera.platform.base;

import com.alibaba.fastjson.JSONObject;
import com.gitee.pelrera.platform.utils.EnvHelper;
import com.gitee.pelrera.utils.base.BaseForm;
import com.gitee.pelrera.utils.base.BasePageForm;
import com.gitee.pelrera.utils.base.IBaseForm;
import com.gitee.pelrera.utils.exception.AssertException;
import com.gitee.pelrera.utils.util.AssertUtils;
import com.gitee.pelrera.utils.util.IdGenerator;
import com.gitee.pelrera.utils.util.MdcUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 *记录controller请求日志
 */
public class BaseLogAspect {

    private static final Logger log = LoggerFactory.getLogger(BaseLogAspect.class);

    public Object aroundController(ProceedingJoinPoint point) throws Throwable {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        // These start as null because the finally block reads them. The url stays null if the
        // request lookup fails before it is set.
        Throwable throwable = null;
        String url = null;
        Object proceedResult = null;
        try {

            try {
                // Outside a request-bound thread, getRequestAttributes returns null. The resulting
                // exception is caught below and only logged.
                ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
                HttpServletRequest request = attributes.getRequest();
                this.validateUri(request);
                url = request.getRequestURL().toString();
                this.handleForm(point, url);

            } catch (Throwable t) {
                // Only validation assertions propagate, through the outer catch to the exception
                // advice. Any other pre-processing error must not block the controller.
                if (t instanceof AssertException) {
                    throw t;
                }
                //其他异常仅打印，不阻塞主流程
                log.warn("ControllerAspect begin pre Throwable [保护主流程] ", t);
            }

            // The result is kept in a local so the finally block can log it on success.
            proceedResult = point.proceed();
            return proceedResult;

        } catch (Throwable e) {
            log.warn("【ControllerAspectThrowable】 throwableClassName = {}", e.getClass().getName());
            // The exception is recorded so finally logs the failure branch, then rethrown
            // unchanged so callers and the exception advice still see it.
            throwable = e;

            throw e;
        } finally {
            try {
                stopWatch.stop();
                long timeConsuming = stopWatch.getTotalTimeMillis();
                if (throwable == null) {
                    log.info("【ControllerAspectSuccess】 url = {} timeConsuming = {} \nproceedResult ※※※※※※ = {}", url, timeConsuming, JSONObject.toJSONString(proceedResult));
                } else {
                    log.warn("【ControllerAspectFailed】 url = {} timeConsuming = {}", url, timeConsuming, throwable);
                }
                // The buckets use strict comparisons and exclude each other. For example, 1500 ms
                // logs only long-url-1000, and exactly 2000 ms also falls into long-url-1000.
                if (timeConsuming > 2000) {
                    log.info("long-url-2000 {} {}", url, timeConsuming);
                } else if (timeConsuming > 1000) {
                    log.info("long-url-1000 {} {}", url, timeConsuming);
                } else if (timeConsuming > 500) {
                    log.info("long-url-500 {} {}", url, timeConsuming);
                }
            } catch (Throwable t) {
                //其他异常仅打印，不阻塞主流程
                log.warn("finally [保护主流程] ", t);
            }


        }
    }


    /**
     * Every BaseForm argument must carry a non-blank requestNo, or the assertion throws. Each such
     * form overwrites the MDC trace, so with several forms the last one wins for both the trace
     * and the logged form.
     */
    protected void handleForm(ProceedingJoinPoint point, String url) {
        BaseForm form = null;
        String requestNo = null;
        boolean hasRequestNoField;
        Object[] args = point.getArgs();
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof BaseForm) {
                    form = (BaseForm) arg;
                    requestNo = form.getRequestNo();
                    hasRequestNoField = StringUtils.isNotBlank(requestNo);
                    AssertUtils.assertRestFormLegal(hasRequestNoField, "接口入参缺少参数值 requestNo", url);
                    MdcUtils.setLogTrace(requestNo);
                    this.validatePageForm(form);
                }
            }
        }
        // When no argument supplies a requestNo, a random six-character id becomes the trace so
        // this request's log lines can still be grouped.
        if (StringUtils.isBlank(requestNo)) {
            requestNo = IdGenerator.random6();
            MdcUtils.setLogTrace(requestNo);
        }
        log.info("【ControllerAspectBegin】 requestNo = {} url = {} form = {}", requestNo, url, JSONObject.toJSONString(form));
    }

    /**
     * Overridable by subclasses. An AssertException thrown here aborts the controller call through
     * aroundController.
     */
    protected void validateUri(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        //表示url合法性
        boolean legalUri = true;
        AssertUtils.assertContextParaLegal(legalUri, "接口URL定义不符合规范", "参考URL拦截配置 " + requestURI);
        if (EnvHelper.ISPRD) {
            AssertUtils.assertContextParaLegal(true, "非生产环境接口", requestURI);
        }
    }

    /**
     * Normalizes paging in place before the controller sees the form. For example, pageIndex 0 and
     * pageSize -5 become 1 and 10, while valid values are left as they are.
     */
    protected void validatePageForm(IBaseForm form) {
        if (!(form instanceof BasePageForm)) {
            return;
        }
        BasePageForm basePageForm = (BasePageForm) form;
        if (basePageForm.getPageIndex() < 1) {
            basePageForm.setPageIndex(1L);
        }
        if (basePageForm.getPageSize() < 1) {
            basePageForm.setPageSize(10L);
        }
    }
}

/*
 * Wraps each method declared in a class annotated @RestController in around advice that hands off
 * to the inherited aroundController and returns or rethrows whatever it produces.
 */
package com.gitee.pelrera.example;

import com.gitee.pelrera.platform.base.BaseLogAspect;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ExampleLogAspect extends BaseLogAspect {

    @Around("@within(org.springframework.web.bind.annotation.RestController)")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        return aroundController(point);
    }
}

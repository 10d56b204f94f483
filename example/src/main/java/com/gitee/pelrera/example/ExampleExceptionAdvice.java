/*
 * Registers BaseExceptionAdvice's behavior as controller advice, adding nothing of its own.
 */
package com.gitee.pelrera.example;

import com.gitee.pelrera.platform.base.BaseExceptionAdvice;

import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class ExampleExceptionAdvice extends BaseExceptionAdvice {
}

/*
 * Spring component that copies the app.env property into static fields for code outside the
 * container. ENV holds the raw value, and ISPRD is true when it equals "prd" ignoring case. Both
 * stay null/false until this bean is injected.
 */
package com.gitee.pelrera.platform.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class EnvHelper {
	private static final Logger log = LoggerFactory.getLogger(EnvHelper.class);

	public static String LOCAL = "local";
	public static String DEV = "dev";
	public static String SIT = "sit";
	public static String PT = "pt";
	public static String UAT = "uat";
	public static String PRD = "prd";
	
	public static String ENV;

	public static boolean ISPRD;

	@Value("${app.env}")
	private synchronized void setEnv(String configenv) {
		EnvHelper.ENV = configenv;
	}
	
	@Value("${app.env}")
	private synchronized void setIsPrd(String env) {
		ISPRD =  env.equalsIgnoreCase(PRD);
	}
	
}

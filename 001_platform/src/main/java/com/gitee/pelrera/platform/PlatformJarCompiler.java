/*
 * Holds one public static, non-final build label string that any code can read or reassign.
 */
package com.gitee.pelrera.platform;

public class PlatformJarCompiler {
    /** 
     * 编译完成的时间
     */
	public static String compileTime = "Platform_20240527_1656";
}

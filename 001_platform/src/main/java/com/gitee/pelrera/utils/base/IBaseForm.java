/*
 * Empty marker interface implemented by BaseForm; it declares no methods.
 */
package com.gitee.pelrera.utils.base;

public interface IBaseForm {
}

/*
 * Request form carrying userId plus the mi and sec strings, with generated accessors.
 */
package com.gitee.pelrera.example;

import com.gitee.pelrera.utils.base.BaseForm;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DbOpForm extends BaseForm {

    private String userId;

    private String mi;

    private String sec;
}

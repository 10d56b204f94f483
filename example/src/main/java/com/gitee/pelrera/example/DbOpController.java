/*
 * HTTP POST endpoint at /dbop that reads a request-body form and passes its user id and its mi and
 * sec fields to ExampleDbOpExecutor, wrapping the outcome with ApiResult.ok.
 */
package com.gitee.pelrera.example;

import com.gitee.pelrera.platform.model.ApiResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DbOpController {

    @Autowired
    private ExampleDbOpExecutor executor;

    @PostMapping("/dbop")
    public ApiResult dbop(@RequestBody DbOpForm form) {
        return ApiResult.ok(executor.execute(form.getUserId(), form.getMi(), form.getSec()));
    }
}

/*
 * The internal form of a finished network task: NetworkTask.run builds it from a Response, and
 * SdkContext.finish reads it. The no-argument and code-only constructors leave an empty entity
 * list and a null message.
 */
package com.telvovex.sdk.common.result;

import com.telvovex.sdk.common.http.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one network task: its code (0 is success), message and entities.
 */
public class TaskResult<T> {
    private int code;
    private String message;
    private String description;
    private List<T> data = new ArrayList<T>();
    private long total;

    public TaskResult() {
    }

    public TaskResult(int code) {
        this.code = code;
    }

    public TaskResult(Response<T> response) {
        this.code = response.getCode();
        this.message = response.getMessage();
        this.description = response.getDescription();
        // The Response's list object itself is assigned, so both share it; setCode later changes
        // only this result's code.
        this.data = response.getData();
        this.total = response.getTotal();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    public List<T> getData() {
        return data;
    }

    public long getTotal() {
        return total;
    }
}

/*
 * Handed to a ResponseListener when a call ends. Only the code, and optionally the message, is set
 * by the constructor; description, data, list and total are set afterwards, as SdkContext.finish
 * does. Fields nobody sets stay null or 0.
 */
package com.telvovex.sdk.common.response;

import java.util.List;

/**
 * The answer of one SDK call: a code (0 is success), the server's message and description, and
 * the data, either one entity or a page of them with the total count.
 */
public class ResponseHolder<T> {
    private int code;
    private String message;
    private String description;
    /**
     * data and dataList are set independently. finish puts the first list entry into data, so a
     * caller wanting one entity reads data and a caller reading a page reads dataList.
     */
    private T data;
    private List<T> dataList;
    private long total;

    public ResponseHolder(int code) {
        this.code = code;
    }

    public ResponseHolder(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}

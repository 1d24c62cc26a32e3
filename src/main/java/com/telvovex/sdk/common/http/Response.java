/*
 * Holds one server answer. ok wraps a single item, page wraps a list with a separate total, and
 * fail keeps a nonzero code with a message and description but no entities. TaskResult copies all
 * of these fields.
 */
package com.telvovex.sdk.common.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of one request to the vendor's servers: a code (0 is success), a message and a
 * description, and the entities it carries, with the total count when it is a page.
 */
public class Response<T> {
    private final int code;
    private final String message;
    private String description;
    private List<T> data = new ArrayList<T>();
    private long total;

    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static <T> Response<T> ok(T item) {
        Response<T> response = new Response<T>(0, "ok");
        // A null item gives an empty list and a total of 0, not a list holding null.
        if (item != null) {
            response.data.add(item);
        }
        response.total = response.data.size();
        return response;
    }

    public static <T> Response<T> page(List<T> items, long total) {
        Response<T> response = new Response<T>(0, "ok");
        // The caller's list is stored as given, and the total comes from the caller, so it can
        // exceed items.size() when the list is one page of many.
        response.data = items;
        response.total = total;
        return response;
    }

    public static <T> Response<T> fail(int code, String message, String description) {
        Response<T> response = new Response<T>(code, message);
        response.description = description;
        return response;
    }

    public int getCode() {
        return code;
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

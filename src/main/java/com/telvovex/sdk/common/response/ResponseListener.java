/*
 * The callback through which every SDK flow or request hands its ResponseHolder back to the
 * caller.
 */
package com.telvovex.sdk.common.response;

/**
 * Receives the answer of one SDK call.
 */
public interface ResponseListener<T> {
    void finish(ResponseHolder<T> response);
}

package com.dorrabex.ticket.task;

/**
 * @title   : 回调接口
 * @type    : Callback
 */
public interface Callback<T> {
    void onStart();
    void onResult(T result);
}

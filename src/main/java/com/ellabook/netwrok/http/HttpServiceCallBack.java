/*
 * Callback pair that receives either a typed result or an error code with its message.
 */
package com.ellabook.netwrok.http;

public interface HttpServiceCallBack<T> {
    void onHttpServiceFinished(T result);

    void onHttpServiceError(int code, String msg);
}

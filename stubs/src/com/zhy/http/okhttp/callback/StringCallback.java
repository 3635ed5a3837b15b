/*
 * Stand-in for the okhttp-utils library's StringCallback (not served by any registry): receives a
 * request's body as text, or its error, on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}

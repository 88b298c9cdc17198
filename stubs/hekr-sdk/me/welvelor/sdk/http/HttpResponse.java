// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.http;

import java.util.Map;

/** Answer of a request: onSuccess for a 2xx status, onError otherwise (code 0: no answer, 408: timed out). */
public interface HttpResponse {
    void onSuccess(int code, Map<String, String> headers, byte[] body);

    void onError(int code, Map<String, String> headers, byte[] body);
}
